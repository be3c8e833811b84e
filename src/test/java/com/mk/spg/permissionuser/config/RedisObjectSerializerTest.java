/*
 * Round-trips a Token carrying user ID, user type, token value and expiry through
 * RedisObjectSerializer and expects an equal object back. It also expects that serializing and
 * then deserializing null gives null. The serializer is built directly, without a Spring context.
 */
package com.mk.spg.permissionuser.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mk.spg.permissionuser.bo.Token;
import com.mk.spg.permissionuser.util.UserType;

import org.junit.jupiter.api.Test;

class RedisObjectSerializerTest {

    private final RedisObjectSerializer serializer = new RedisObjectSerializer();

    @Test
    void objectAndNullRoundTrip() {
        Token token = new Token();
        token.setUserId("u1");
        token.setUserType(UserType.ADMIN);
        token.setTokenValue("value");
        token.setExpireTime(42L);

        assertEquals(token, serializer.deserialize(serializer.serialize(token)));
        assertNull(serializer.deserialize(serializer.serialize(null)));
    }
}
