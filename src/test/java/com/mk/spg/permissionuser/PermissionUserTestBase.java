/*
 * Shared base for tests that need the full library context. It injects the two services and the
 * guarded bean, and offers helpers to build queries, bind a fake request, create admins and assert
 * FORBIDDEN rejections. The library finds the request through RequestContextHolder, so tests call
 * request(...) before each guarded call, login or logout that reads it. That binding stays on the
 * thread after a test unless cleared, hence the reset after each one.
 */
package com.mk.spg.permissionuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mk.spg.TestApplication;
import com.mk.spg.commonutils.constraint.ServiceExceptionType;
import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.bo.Admin;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.service.AdminService;
import com.mk.spg.permissionuser.service.UserService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The library in a host's context over H2; requests are bound to the thread as a servlet container
 * binds them.
 */
@SpringBootTest
abstract class PermissionUserTestBase {

    @Autowired
    protected UserService userService;

    @Autowired
    protected AdminService adminService;

    @Autowired
    protected TestApplication.Guarded guarded;

    @AfterEach
    void unbindRequest() {
        // Without this, a later test on the same thread would still see the last request's token
        // or session.
        RequestContextHolder.resetRequestAttributes();
    }

    protected static UserRegisterLoginQueryBase query(String username, String password) {
        UserRegisterLoginQueryBase query = new UserRegisterLoginQueryBase();
        query.setUsername(username);
        query.setPassword(password);
        return query;
    }

    /**
     * Starts a new request carrying the token in X-Token (if any) and the session (if any).
     */
    protected static void request(String token, MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (token != null) {
            request.addHeader("X-Token", token);
        }
        // Passing the same MockHttpSession to several requests is how a test keeps one session
        // across calls.
        request.setSession(session);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    /**
     * Makes an admin the way a host does: the public constructor, then save.
     */
    protected Admin newAdmin(String username, String password) throws Exception {
        Admin admin = new Admin(query(username, password), adminService);
        adminService.save(admin);
        return admin;
    }

    protected static void assertForbidden(Executable call) {
        // assertThrows fails when nothing or another exception class is thrown. The type check
        // then rejects ServiceExceptions of other kinds, such as OPERATION_FAIL.
        ServiceException e = assertThrows(ServiceException.class, call);
        assertEquals(ServiceExceptionType.FORBIDDEN, e.getType());
    }
}
