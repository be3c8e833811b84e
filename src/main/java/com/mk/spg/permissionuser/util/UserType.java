/*
 * Two roles, compared by equality in both permission checks; ADMIN also selects the admin table
 * for lookups.
 */
package com.mk.spg.permissionuser.util;

public enum UserType {
    ADMIN, USER
}
