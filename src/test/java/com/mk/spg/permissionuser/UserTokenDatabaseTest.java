/*
 * Runs the library under default modes with a 2-second user expiry. Users are in token mode with
 * tokens stored in a database table; admins are in session mode. Tests check registration, login,
 * the permission check, logout and expiry, reading the token table directly through TokenService
 * by token value. The expiry test sleeps past the 2-second limit.
 */
package com.mk.spg.permissionuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.bo.Admin;
import com.mk.spg.permissionuser.bo.Token;
import com.mk.spg.permissionuser.bo.User;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;
import com.mk.spg.permissionuser.service.TokenService;
import com.mk.spg.permissionuser.util.TokenUtil;
import com.mk.spg.permissionuser.util.UserType;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;

/**
 * Default settings: users in token mode with tokens in the database, admins in session mode; a short
 * user expiry.
 */
@TestPropertySource(properties = "service.spg.permission-user.user.expire-seconds=2")
class UserTokenDatabaseTest extends PermissionUserTestBase {

    @Autowired
    private TokenService tokenService;

    @Autowired
    private TokenUtil tokenUtil;

    @Autowired
    private SpgPermissionUserCheckConfig config;

    /**
     * True while a row with this exact token value is stored, whatever its user or expiry.
     */
    private boolean tokenRowExists(String token) {
        return tokenService.lambdaQuery().eq(Token::getTokenValue, token).exists();
    }

    @Test
    void registerStoresEncryptedPasswordAndRefusesDuplicateName() throws Exception {
        User registered = userService.register(query("reg-alice", "secret"));

        User stored = userService.lambdaQuery().eq(User::getUsername, "reg-alice").one();
        assertEquals(registered.getUserId(), stored.getUserId());
        // Recomputing the hash from the stored salt and ID must reproduce the stored value, which
        // is what lets a login verify by the same call.
        assertEquals(User.encryptPassword("secret", stored.getSalt(), stored.getUserId()), stored.getPasswordHash());
        // A second registration with the same name but a different password is still refused, so
        // uniqueness is by username alone.
        assertThrows(ServiceException.class, () -> userService.register(query("reg-alice", "other")));
    }

    @Test
    void userLoginPassesCheckUntilLogout() throws Exception {
        User user = userService.register(query("tok-bob", "pw"));
        // An unknown name and a wrong password raise two different messages, so the caller can
        // tell the cases apart.
        assertEquals("\u7528\u6237\u4e0d\u5b58\u5728",
                assertThrows(ServiceException.class, () -> userService.login(query("tok-nobody", "pw"))).getMessage());
        assertEquals("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef",
                assertThrows(ServiceException.class, () -> userService.login(query("tok-bob", "bad"))).getMessage());

        // Login writes a token row. Logout below deletes it, reading the token from the request
        // bound before the guarded call.
        String token = userService.login(query("tok-bob", "pw")).token();
        assertTrue(tokenRowExists(token));
        request(token, null);
        assertEquals(List.of(user.getUserId(), "tok-bob", UserType.USER), guarded.user());

        userService.logout();
        assertFalse(tokenRowExists(token));
        request(token, null);
        assertForbidden(guarded::user);
    }

    @Test
    void checkRefusesMissingAndUnknownTokens() {
        // A request with no X-Token header and one with a value never issued are both refused with
        // FORBIDDEN.
        request(null, null);
        assertForbidden(guarded::user);
        request("no-such-token", null);
        assertForbidden(guarded::user);
    }

    @Test
    void tokenValueCallsNeedNoRequest() throws Exception {
        User user = userService.register(query("val-dave", "pw"));
        String token = userService.login(query("val-dave", "pw")).token();

        // No request is bound in this test, since the base resets it after each test; these calls
        // take the token value directly. The same token is refused for ADMIN because it was issued
        // to a user.
        assertEquals(user.getUserId(), tokenUtil.checkPermissionViaTokenValue(UserType.USER, token).getUserId());
        assertForbidden(() -> tokenUtil.checkPermissionViaTokenValue(UserType.ADMIN, token));
        tokenUtil.userLogoutViaTokenValue(token);
        assertForbidden(() -> tokenUtil.checkPermissionViaTokenValue(UserType.USER, token));
    }

    @Test
    void databaseTokenExpiresAfterUserExpirySeconds() throws Exception {
        // LocalConfig is off here, so the expiry comes from the properties.
        assertEquals(2L, config.getUserAuthExpireSeconds());
        userService.register(query("exp-erin", "pw"));
        String token = userService.login(query("exp-erin", "pw")).token();
        request(token, null);
        guarded.user();

        // 2100 ms is 100 ms past the 2-second expiry. The check then refuses the token, and by the
        // following assertion its row is gone too.
        Thread.sleep(2100L);
        request(token, null);
        assertForbidden(guarded::user);
        assertFalse(tokenRowExists(token));
    }

    @Test
    void adminMadeWithConstructorLogsIn() throws Exception {
        Admin admin = newAdmin("adm-root", "pw");
        // Admins are in session mode here, so a session must be bound before login.
        request(null, new MockHttpSession());

        assertThrows(ServiceException.class, () -> adminService.login(query("adm-root", "bad")));
        assertEquals(admin.getUserId(), adminService.login(query("adm-root", "pw")).user().getUserId());
    }

    @Test
    void adminSessionLogoutEndsTheSession() throws Exception {
        newAdmin("adm-sess", "pw");
        MockHttpSession session = new MockHttpSession();
        // Login stores into this session; the next request reuses the same object, as a following
        // HTTP call would.
        request(null, session);
        adminService.login(query("adm-sess", "pw"));
        request(null, session);
        guarded.admin();

        adminService.logout();
        request(null, session);
        assertForbidden(guarded::admin);
    }
}
