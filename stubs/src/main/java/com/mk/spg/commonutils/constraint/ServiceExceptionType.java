// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.constraint;

import com.mk.spg.commonutils.exception.ServiceException;

/**
 * Kinds of rejection. Both factory methods throw the exception they build, so a bare call
 * statement ends the request.
 */
public enum ServiceExceptionType {
    FORBIDDEN, SYSTEM_ERROR, OPERATION_FAIL;

    public ServiceException newException() throws ServiceException {
        throw new ServiceException(this, name());
    }

    public ServiceException withMessage(String message) throws ServiceException {
        throw new ServiceException(this, message);
    }
}
