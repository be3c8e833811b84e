/*
 * Runs the library with its user and admin features switched off by properties; each nested class
 * gets its own context. With users off, both the guarded user method and registration fail with
 * FORBIDDEN. With both off, no PermissionCheckAop bean exists, so annotated methods run unchecked.
 * They then return three nulls, since no check set the request attributes.
 */
package com.mk.spg.permissionuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mk.spg.permissionuser.aop.PermissionCheckAop;

import java.util.Arrays;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.TestPropertySource;

class DisabledFlagsTest {

    @Nested
    @TestPropertySource(properties = "service.spg.permission-user.user.enabled=false")
    class UserDisabled extends PermissionUserTestBase {

        @Test
        void annotatedAndServiceCallsAreRejected() {
            // No token and no session are given, so the rejection cannot come from a valid login
            // being refused.
            request(null, null);
            assertForbidden(guarded::user);
            assertForbidden(() -> userService.register(query("off-ivy", "pw")));
        }
    }

    @Nested
    @TestPropertySource(properties = {"service.spg.permission-user.user.enabled=false",
            "service.spg.permission-user.admin.enabled=false"})
    class BothDisabled extends PermissionUserTestBase {

        @Autowired
        private ApplicationContext context;

        @Test
        void noAspectSoAnnotatedMethodsRunUnchecked() throws Exception {
            assertTrue(context.getBeansOfType(PermissionCheckAop.class).isEmpty());
            // A request is still bound because the unchecked methods read their attributes from
            // the current request.
            request(null, null);
            assertEquals(Arrays.asList(null, null, null), guarded.user());
            assertEquals(Arrays.asList(null, null, null), guarded.admin());
        }
    }
}
