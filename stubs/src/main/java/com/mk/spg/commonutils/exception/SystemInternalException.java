// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.exception;

/**
 * A fault inside the shared utilities, such as a local option that cannot be read.
 */
public class SystemInternalException extends Exception {

    public SystemInternalException(String message) {
        super(message);
    }
}
