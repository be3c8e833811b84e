/*
 * Runs the library in two nested contexts that both put admins in token mode. One stores tokens in
 * Redis; the other keeps users in session mode. Each test logs in, then binds a new request
 * carrying the token or the shared session. It expects the guarded method to return the ID, name
 * and type the check left on the request. Once logout has removed the token or ended the session,
 * it expects FORBIDDEN.
 */
package com.mk.spg.permissionuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mk.spg.permissionuser.bo.Admin;
import com.mk.spg.permissionuser.bo.User;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;
import com.mk.spg.permissionuser.util.UserType;

import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;

/**
 * Admins in token mode, beside users with tokens in Redis or users in session mode.
 */
class TokenModesTest {

    @Nested
    @TestPropertySource(properties = {"service.spg.permission-user.token-storage=redis",
            "service.spg.permission-user.admin.mode=token"})
    class RedisStorage extends PermissionUserTestBase {

        @Autowired
        private RedisTemplate<String, Object> redisTemplate;

        @Test
        void userTokenIsRedisKeyUntilLogout() throws Exception {
            User user = userService.register(query("redis-frank", "pw"));
            String token = userService.login(query("redis-frank", "pw")).token();
            // The Redis key is the fixed prefix followed by the raw token value, so the test can
            // look up exactly what login stored.
            String key = SpgPermissionUserCheckConfig.TOKEN_REDIS_KEY_PREFIX + token;
            assertTrue(redisTemplate.hasKey(key));
            request(token, null);
            assertEquals(List.of(user.getUserId(), "redis-frank", UserType.USER), guarded.user());

            // Logout finds the token in the request bound at the line above the guarded call,
            // which is still bound here.
            userService.logout();
            assertFalse(redisTemplate.hasKey(key));
            // A fresh request with the old token shows the check itself now fails, not only that
            // the key is gone.
            request(token, null);
            assertForbidden(guarded::user);
        }

        @Test
        void adminTokenReachesAdminMethodAndUserTokenDoesNot() throws Exception {
            Admin admin = newAdmin("redis-admin", "pw");
            request(adminService.login(query("redis-admin", "pw")).token(), null);
            assertEquals(List.of(admin.getUserId(), "redis-admin", UserType.ADMIN), guarded.admin());

            userService.register(query("redis-gina", "pw"));
            // A valid user token is refused on the admin method, so the check compares user type
            // and not just token validity.
            request(userService.login(query("redis-gina", "pw")).token(), null);
            assertForbidden(guarded::admin);
        }
    }

    @Nested
    @TestPropertySource(properties = {"service.spg.permission-user.user.mode=session",
            "service.spg.permission-user.admin.mode=token"})
    class UserSession extends PermissionUserTestBase {

        @Test
        void userSessionPassesCheckUntilLogout() throws Exception {
            userService.register(query("sess-hank", "pw"));
            MockHttpSession session = new MockHttpSession();
            // The session is bound before login so session mode has somewhere to keep the login.
            // No token is returned in that mode.
            request(null, session);
            assertNull(userService.login(query("sess-hank", "pw")).token());
            request(null, session);
            // Passes only because this new request carries the same session object the login used.
            guarded.user();

            userService.logout();
            request(null, session);
            assertForbidden(guarded::user);
        }

        @Test
        void adminTokenPassesCheckUntilLogout() throws Exception {
            Admin admin = newAdmin("tok-admin", "pw");
            String token = adminService.login(query("tok-admin", "pw")).token();
            request(token, null);
            assertEquals(List.of(admin.getUserId(), "tok-admin", UserType.ADMIN), guarded.admin());

            // Admin logout reads the token from the request bound just before the guarded call
            // above.
            adminService.logout();
            request(token, null);
            assertForbidden(guarded::admin);
        }
    }
}
