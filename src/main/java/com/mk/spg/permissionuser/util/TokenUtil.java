/*
 * Issues, checks and revokes login tokens sent in the X-Token request header. Tokens are stored
 * either as database rows through TokenService or as Redis values keyed by TOKEN_REDIS_KEY_PREFIX
 * plus the token value, and the configured storage is read again on every call. userLogin creates
 * a token. checkPermission reads the header, validates it through checkPermissionViaTokenValue,
 * and then setContext resolves the username and puts the user id, username and type into request
 * attributes for later code in the same request. Each call consults only the configured store, so
 * tokens saved under one setting are not seen under the other.
 */
package com.mk.spg.permissionuser.util;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.mk.spg.commonutils.constraint.ServiceExceptionType;
import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.commonutils.util.StringUtil;
import com.mk.spg.permissionuser.bo.Admin;
import com.mk.spg.permissionuser.bo.Token;
import com.mk.spg.permissionuser.bo.User;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;
import com.mk.spg.permissionuser.mapper.AdminMapper;
import com.mk.spg.permissionuser.mapper.UserMapper;
import com.mk.spg.permissionuser.service.TokenService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotNull;

import java.time.Duration;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@RequiredArgsConstructor
public class TokenUtil {
    /**
     * These request attribute names are filled by setContext after a successful check, for code
     * handling the same request.
     */
    public static final String CONTEXT_USER_ID = "SPG-PermissionUser_context_user_id";
    public static final String CONTEXT_USERNAME = "SPG-PermissionUser_context_username";
    public static final String CONTEXT_USER_TYPE = "SPG-PermissionUser_context_user_type";

    /**
     * In Redis mode the username cache key is this prefix plus the user id, kept for 15 minutes.
     */
    public static final String REDIS_USERNAME_CACHE_KEY_PREFIX = "SPG-PermissionUser_redis_username_cache:";

    /**
     * Only TOKEN_STORAGE_DATABASE selects database storage; any other value, null included,
     * selects Redis.
     */
    private final SpgPermissionUserCheckConfig checkConfig;
    private final TokenService tokenService;
    private final UserMapper userMapper;
    private final AdminMapper adminMapper;
    private final RedisTemplate<String, Object> redisTemplate;

    private String getTokenFromCurrentRequest() throws ServiceException {
        val requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (Objects.isNull(requestAttributes)) {
            ServiceExceptionType.SYSTEM_ERROR.withMessage("SPG-PermissionUser：获取Session失败");
        }
        Objects.requireNonNull(requestAttributes);
        // Returns null when the request has no X-Token header.
        return requestAttributes.getRequest().getHeader("X-Token");
    }

    /**
     * 用户登录，生成Token并保存到数据库或Redis中。
     * @param userId 用户Id。
     * @param userType 用户类型。
     * @param expireTimeOffsetInSeconds 过期时间偏移量（秒）。例如传入3600，Token就会在1小时后过期。
     * @return 用户Token的值
     */
    public String userLogin(@NotNull String userId, @NotNull UserType userType, long expireTimeOffsetInSeconds) {
        Token token;
        // The expiry is absolute epoch seconds: an offset of 3600 at second 1,000,000 gives
        // 1,003,600. In database mode this value is compared later. In Redis mode the key's TTL of
        // the same offset removes the entry, and no expiry comparison is made on read.
        if (SpgPermissionUserCheckConfig.TOKEN_STORAGE_DATABASE.equals(checkConfig.getTokenStorage())) {
            token = new Token(userId, userType, System.currentTimeMillis() / 1000L + expireTimeOffsetInSeconds, tokenService);
            tokenService.save(token);
        } else {
            token = new Token(userId, userType, System.currentTimeMillis() / 1000L + expireTimeOffsetInSeconds, redisTemplate);
            redisTemplate.opsForValue().set(SpgPermissionUserCheckConfig.TOKEN_REDIS_KEY_PREFIX + token.getTokenValue(), token, Duration.ofSeconds(expireTimeOffsetInSeconds));
        }
        return token.getTokenValue();
    }

    /**
     * 用户注销登录。
     */
    public void userLogout() throws ServiceException {
        val tokenValue = this.getTokenFromCurrentRequest();
        userLogoutViaTokenValue(tokenValue);
    }

    /**
     * 由TokenValue用户注销登录。
     */
    public void userLogoutViaTokenValue(String tokenValue) {
        // Deletes the matching rows or the matching key; a value that matches nothing deletes
        // nothing, and no permission check comes first.
        if (SpgPermissionUserCheckConfig.TOKEN_STORAGE_DATABASE.equals(checkConfig.getTokenStorage())) {
            val wrapper = tokenService.lambdaQuery().eq(Token::getTokenValue, tokenValue);
            tokenService.remove(wrapper.getWrapper());
        } else {
            redisTemplate.delete(SpgPermissionUserCheckConfig.TOKEN_REDIS_KEY_PREFIX + tokenValue);
        }
    }

    /**
     * 校验当前请求的Token是否有权限，并向请求中设置用户信息。
     * @param userType 用户类型。
     * @return Token对象
     */
    public Token checkPermission(@NotNull UserType userType) throws ServiceException {
        val token = this.getTokenFromCurrentRequest();
        val tokenObj = checkPermissionViaTokenValue(userType, token);
        // setContext runs only for a non-null Token, so the request attributes stay unset when the
        // Redis lookup finds no entry.
        if (tokenObj != null) {
            setContext(tokenObj.getUserId(), userType);
        }
        return tokenObj;
    }

    /**
     * 由TokenValue校验是否有权限。
     * @param userType 用户类型。
     * @return Token对象
     */
    public Token checkPermissionViaTokenValue(@NotNull UserType userType, String token) throws ServiceException {
        if (StringUtil.isEmpty(token)) {
            ServiceExceptionType.FORBIDDEN.newException();
        }
        Token tokenObj;
        if (SpgPermissionUserCheckConfig.TOKEN_STORAGE_DATABASE.equals(checkConfig.getTokenStorage())) {
            // In database mode, an existence query runs first, then one() fetches the row, then
            // the user type and expiry are compared.
            val wrapper = tokenService.lambdaQuery().eq(Token::getTokenValue, token);
            if (!wrapper.exists()) {
                ServiceExceptionType.FORBIDDEN.newException();
            }
            tokenObj = wrapper.one();
            if (!tokenObj.getUserType().equals(userType)) {
                ServiceExceptionType.FORBIDDEN.newException();
            }
            // The expiry was stored in seconds and is scaled to milliseconds here. With expireTime
            // 1,003,600 the token lapses from millisecond 1,003,600,000 onward, and its row is
            // then deleted by id.
            if (System.currentTimeMillis() >= tokenObj.getExpireTime() * 1000L) {
                tokenService.removeById(tokenObj.getId());
                ServiceExceptionType.FORBIDDEN.newException();
            }
        } else {
            // Redis drops entries when their TTL ends, so a missing key covers both unknown and
            // expired tokens. The null guard on the type comparison keeps a missing entry from
            // reaching getUserType.
            tokenObj = (Token) redisTemplate.opsForValue().get(SpgPermissionUserCheckConfig.TOKEN_REDIS_KEY_PREFIX + token);
            if (Objects.isNull(tokenObj)) {
                ServiceExceptionType.FORBIDDEN.newException();
            }
            if (tokenObj != null && !tokenObj.getUserType().equals(userType)) {
                ServiceExceptionType.FORBIDDEN.newException();
            }
        }
        return tokenObj;
    }

    /**
     * 获取当前Request。
     * @return 当前Request。
     */
    public static HttpServletRequest getCurrentRequest() throws ServiceException {
        // Same thread-bound lookup as getTokenFromCurrentRequest, but it returns the request
        // itself and is static, so it can be used without the bean.
        val requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (Objects.isNull(requestAttributes)) {
            ServiceExceptionType.SYSTEM_ERROR.withMessage("SPG-PermissionUser：获取Request失败");
        }
        Objects.requireNonNull(requestAttributes);
        return requestAttributes.getRequest();
    }

    private User getUserByUserIdViaDatabase(String userId, UserType userType) throws ServiceException {
        // Admins are looked up in the admin table, users in the user table. When several share a
        // user_id, the first one returned is used.
        List<? extends User> users = UserType.ADMIN.equals(userType)
                ? adminMapper.selectList(new QueryWrapper<Admin>().eq("user_id", userId))
                : userMapper.selectList(new QueryWrapper<User>().eq("user_id", userId));
        if (users.isEmpty()) {
            ServiceExceptionType.FORBIDDEN.withMessage("用户不存在");
        }

        return users.get(0);
    }

    private void setContext(String userId, UserType userType) throws ServiceException {
        String username;
        if (SpgPermissionUserCheckConfig.TOKEN_STORAGE_DATABASE.equals(checkConfig.getTokenStorage())) {
            // Database mode queries the admin or user table on every check, with no caching.
            username = getUserByUserIdViaDatabase(userId, userType).getUsername();
        } else {
            // The cache is keyed by user id alone, so an admin and a user with the same id share
            // one entry. A renamed user keeps the old name in context for up to 15 minutes.
            if (Boolean.TRUE.equals(redisTemplate.hasKey(REDIS_USERNAME_CACHE_KEY_PREFIX + userId))) {
                username = (String) redisTemplate.opsForValue().get(REDIS_USERNAME_CACHE_KEY_PREFIX + userId);
            } else {
                username = getUserByUserIdViaDatabase(userId, userType).getUsername();
                redisTemplate.opsForValue().set(REDIS_USERNAME_CACHE_KEY_PREFIX + userId, username, Duration.ofMinutes(15L));
            }
        }

        // Unlike getRequestAttributes, currentRequestAttributes throws IllegalStateException
        // rather than returning null when no request is bound.
        val currentRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        val request = currentRequestAttributes.getRequest();
        request.setAttribute(CONTEXT_USER_ID, userId);
        request.setAttribute(CONTEXT_USERNAME, username);
        request.setAttribute(CONTEXT_USER_TYPE, userType);
    }
}
