// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.bo;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of persisted entities: the numeric key. Subclasses' equals and hashCode build on these.
 */
public class BaseEntity implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(id, ((BaseEntity) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
