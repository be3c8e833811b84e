// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.exception;

import com.mk.spg.commonutils.constraint.ServiceExceptionType;

/**
 * A request the service rejects, with the kind of rejection and its message.
 */
public class ServiceException extends Exception {

    private final ServiceExceptionType type;

    public ServiceException(ServiceExceptionType type, String message) {
        super(message);
        this.type = type;
    }

    public ServiceExceptionType getType() {
        return type;
    }
}
