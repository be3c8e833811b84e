package com.mk.spg.permissionuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.bo.User;

import org.junit.jupiter.api.Test;

/**
 * Default settings: users in token mode with tokens in the database, admins in session mode.
 */
class UserTokenDatabaseTest extends PermissionUserTestBase {

    @Test
    void registerStoresEncryptedPasswordAndRefusesDuplicateName() throws Exception {
        User registered = userService.register(query("reg-alice", "secret"));

        User stored = userService.lambdaQuery().eq(User::getUsername, "reg-alice").one();
        assertEquals(registered.getUserId(), stored.getUserId());
        assertEquals(User.encryptPassword("secret", stored.getSalt(), stored.getUserId()), stored.getPasswordHash());
        assertThrows(ServiceException.class, () -> userService.register(query("reg-alice", "other")));
    }
}
