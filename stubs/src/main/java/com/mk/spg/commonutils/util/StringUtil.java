// Stand-in for SPG-CommonUtils: written from the calls SPG-PermissionUser makes.
package com.mk.spg.commonutils.util;

import com.aventrix.jnanoid.jnanoid.NanoIdUtils;

import java.security.SecureRandom;

/**
 * Random identifiers and string checks.
 */
public final class StringUtil {

    private static final char[] ALPHANUMERIC =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtil() { }

    /**
     * @param alphanumericOnly true: letters and digits only; false: NanoID's default alphabet
     * @param size             length
     */
    public static String generateNanoId(boolean alphanumericOnly, int size) {
        char[] alphabet = alphanumericOnly ? ALPHANUMERIC : NanoIdUtils.DEFAULT_ALPHABET;
        return NanoIdUtils.randomNanoId(RANDOM, alphabet, size);
    }

    public static String generateRandomString(int length) {
        return generateNanoId(true, length);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
