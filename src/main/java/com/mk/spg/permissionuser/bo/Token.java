package com.mk.spg.permissionuser.bo;

import com.mk.spg.commonutils.bo.BaseEntity;
import com.mk.spg.commonutils.util.StringUtil;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;
import com.mk.spg.permissionuser.service.TokenService;
import com.mk.spg.permissionuser.util.UserType;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * <p>功能描述：用户登录产生的Token信息。</p>
 */
@EqualsAndHashCode(callSuper = true)
@Schema(description = "用户Token")
@Data
@NoArgsConstructor
public class Token extends BaseEntity {

    /**
     * 所属用户的ID。
     */
    @Schema(description = "所属用户的ID")
    private String userId;

    /**
     * 所属用户的类别。
     */
    @Schema(description = "所属用户的类型")
    private UserType userType;

    /**
     * Token值。
     */
    @Schema(description = "Token值")
    private String tokenValue;

    /**
     * 超时时间戳。
     */
    @Schema(description = "超时时间戳")
    private Long expireTime;

    /**
     * 构造方法。
     *
     * @param userId       所属用户ID
     * @param userType     用户类别
     * @param expiredTime  过期秒数
     * @param tokenService Token持久化服务
     */
    public Token(String userId, UserType userType, long expiredTime, TokenService tokenService) {
        // The private constructor runs first, so owner, type and expiry are set before a value is
        // generated.
        this(userId, userType, expiredTime);
        String tokenValue;
        // Retries 32-character random strings until the token table holds none equal to it. The
        // field is set only once a free value is found.
        do {
            //生成一个Token
            tokenValue = StringUtil.generateRandomString(32);
        } while (this.checkTokenExists(tokenValue, tokenService));
        this.tokenValue = tokenValue;
    }

    /**
     * 构造方法。
     *
     * @param userId          所属用户ID
     * @param userType        用户类别
     * @param expiredTime     过期秒数
     * @param redisTemplate Redis模板
     */
    public Token(String userId, UserType userType, long expiredTime, RedisTemplate<String, Object> redisTemplate) {
        this(userId, userType, expiredTime);
        String tokenValue;
        // Same loop against Redis. Existence is checked on the prefixed key, not on the bare
        // value.
        do {
            //生成一个Token
            tokenValue = StringUtil.generateRandomString(32);
        } while (this.checkTokenExists(tokenValue, redisTemplate));
        this.tokenValue = tokenValue;
    }

    /**
     * 构造方法。
     *
     * @param userId          所属用户ID
     * @param userType        用户类别
     * @param expiredTimeSecond 过期时间（秒）
     */
    private Token(String userId, UserType userType, long expiredTimeSecond) {
        this.userId = userId;
        this.userType = userType;
        // expireTime is the absolute expiry in epoch seconds, as TokenUtil computes it and compares
        // it.
        this.expireTime = expiredTimeSecond;
    }

    /**
     * 检查Token是否已经存在（于数据库）。
     *
     * @param tokenValue   Token值
     * @param tokenService Token持久化服务
     * @return 是否存在
     */
    private boolean checkTokenExists(String tokenValue, TokenService tokenService) {
        //检索对应Token是否存在
        return tokenService.lambdaQuery().eq(Token::getTokenValue, tokenValue).exists();
    }

    /**
     * 检查Token是否已经存在（于Redis）。
     *
     * @param tokenValue    Token值
     * @param redisTemplate Redis模板
     * @return 是否存在
     */
    private boolean checkTokenExists(String tokenValue, RedisTemplate<String, Object> redisTemplate) {
        //检索对应Token是否存在
        return redisTemplate.hasKey(SpgPermissionUserCheckConfig.TOKEN_REDIS_KEY_PREFIX + tokenValue);
    }
}
