// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.util;

import com.mk.spg.commonutils.exception.SystemInternalException;

import java.util.HashMap;
import java.util.Map;

/**
 * Local options, held in memory as they were given.
 */
public class LocalConfigUtil {

    private final Map<String, Object> options;

    public LocalConfigUtil(Map<String, Object> options) {
        this.options = new HashMap<>(options);
    }

    public boolean hasOption(String key) {
        return options.containsKey(key);
    }

    public Object getLocalConfig(String key) throws SystemInternalException {
        if (!options.containsKey(key)) {
            throw new SystemInternalException("No local option " + key);
        }
        return options.get(key);
    }
}
