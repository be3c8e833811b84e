/*
 * Keeps login state in the servlet HttpSession of the request bound to the current thread.
 * userLogin stores the username, user id, UserType and an expiry time under the SESSION_ keys and
 * sets the container's inactivity timeout. checkPermission reads the type and expiry back, and
 * userLogout invalidates the session.
 */
package com.mk.spg.permissionuser.util;

import com.mk.spg.commonutils.constraint.ServiceExceptionType;
import com.mk.spg.commonutils.exception.ServiceException;

import jakarta.servlet.http.HttpSession;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import lombok.val;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SessionUtil {
    public static final String SESSION_USERNAME = "SPG-PermissionUser_session_username";
    public static final String SESSION_USER_ID = "SPG-PermissionUser_session_user_id";
    public static final String SESSION_USER_TYPE = "SPG-PermissionUser_session_user_type";
    public static final String SESSION_EXPIRE_TIME = "SPG-PermissionUser_session_expire_time";

    private SessionUtil() { }

    /**
     * getSession() is called without an argument, so a session is created if the request has none
     * yet.
     */
    public static HttpSession getSession() throws ServiceException {
        val requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (Objects.isNull(requestAttributes)) {
            ServiceExceptionType.SYSTEM_ERROR.withMessage("SPG-PermissionUser：获取Session失败");
        }
        // Outside a request the attributes are null, and this call throws NullPointerException
        // before any session is touched.
        Objects.requireNonNull(requestAttributes);
        return requestAttributes.getRequest().getSession();
    }

    /**
     * 用户登录，向Session中设置用户信息和过期时间。
     * @param username 用户名。
     * @param userId 用户Id。
     * @param userType 用户类型。
     * @param expireTimeOffsetInSeconds 过期时间偏移量（秒）。例如传入3600，就会在Session中设置1小时后过期。
     */
    public static void userLogin(@NotNull String username, @NotNull String userId, @NotNull UserType userType, long expireTimeOffsetInSeconds) throws ServiceException {
        val session = SessionUtil.getSession();
        session.setAttribute(SESSION_USERNAME, username);
        session.setAttribute(SESSION_USER_ID, userId);
        session.setAttribute(SESSION_USER_TYPE, userType);
        // The expiry is stored as epoch milliseconds: an offset of 3600 stores the current time
        // plus 3,600,000. It uses the offset before the cap below is applied.
        session.setAttribute(SESSION_EXPIRE_TIME, System.currentTimeMillis() + expireTimeOffsetInSeconds * 1000L);
        // setMaxInactiveInterval takes an int, so larger offsets are capped. Without the cap,
        // 3,000,000,000 would cast to a negative value, which the servlet API treats as never
        // timing out.
        if (expireTimeOffsetInSeconds > Integer.MAX_VALUE) {
            expireTimeOffsetInSeconds = Integer.MAX_VALUE;
        }
        session.setMaxInactiveInterval((int) expireTimeOffsetInSeconds);
    }

    /**
     * 用户注销登录，使当前Session失效。
     */
    public static void userLogout() throws ServiceException {
        val session = SessionUtil.getSession();
        session.invalidate();
    }

    /**
     * 校验当前Session是否有权限
     * @param userType 用户类型。
     */
    public static void checkPermission(@NotNull UserType userType) throws ServiceException {
        val session = SessionUtil.getSession();
        val userTypeSession = (UserType) session.getAttribute(SESSION_USER_TYPE);
        if (Objects.isNull(userTypeSession)) {
            ServiceExceptionType.FORBIDDEN.newException();
        }

        if (!userType.equals(userTypeSession)) {
            ServiceExceptionType.FORBIDDEN.newException();
        }
        // A session that has a user type but no expiry attribute makes the Long unboxing throw
        // NullPointerException. Once the stored instant is reached, the whole session is
        // invalidated.
        if (System.currentTimeMillis() >= (Long) session.getAttribute(SESSION_EXPIRE_TIME)) {
            session.invalidate();
            ServiceExceptionType.FORBIDDEN.newException();
        }
    }
}
