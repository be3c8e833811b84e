/*
 * Holds the permission-check settings and creates the beans built from them. Flags, modes, token
 * storage and expiry seconds come from service.spg.permission-user.* properties. After injection,
 * init may replace the expiry values from the local-config function and fills any expiry that is
 * still null with 21600 seconds. permissionCheckAop registers the check function with the action
 * center and passes this object to the aspect, which reads the getters on each guarded call.
 * redisTemplate serves Redis token storage, whose keys are TOKEN_REDIS_KEY_PREFIX plus the token
 * value.
 */
package com.mk.spg.permissionuser.config;

import com.mk.spg.commonutils.exception.SystemInternalException;
import com.mk.spg.commonutils.util.LocalConfigUtil;
import com.mk.spg.permissionuser.aop.PermissionCheckAop;

import java.util.HashMap;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * <p>功能描述：用户权限配置。</p>
 */
@Configuration
@EnableAspectJAutoProxy
@MapperScan(basePackages = "com.mk.spg.permissionuser.mapper")
public class SpgPermissionUserCheckConfig {

    /**
     * 功能签名。
     */
    public static final String FUNCTION_ID = SpgPermissionUserConfig.SPG_NAME + ":Check";

    /**
     * 本地配置用户登录过期时间的Key。
     */
    public static final String LOCAL_CONFIG_USER_EXPR_TIME = SpgPermissionUserConfig.SPG_NAME + "_user_expr_time";

    /**
     * 本地配置管理员登录过期时间的Key。
     */
    public static final String LOCAL_CONFIG_ADMIN_EXPR_TIME = SpgPermissionUserConfig.SPG_NAME + "_admin_expr_time";

    /**
     * Session模式。
     */
    public static final String MODE_SESSION = "session";

    /**
     * Token模式。
     */
    public static final String MODE_TOKEN = "token";

    /**
     * Token存储至数据库。
     */
    public static final String TOKEN_STORAGE_DATABASE = "database";

    /**
     * Token存储至Redis缓存。
     */
    public static final String TOKEN_STORAGE_REDIS = "redis";

    /**
     * Redis存储Token的平台前缀。
     */
    public static final String TOKEN_REDIS_KEY_PREFIX = "SYSTEM_USER_LOGIN_TOKEN:";

    /**
     * 主配置信息。
     */
    private final SpgPermissionUserConfig mainConfig;

    /**
     * Spring上下文。
     */
    private final ApplicationContext applicationContext;

    /**
     * 是否启用用户功能。
     */
    @Value("${service.spg.permission-user.user.enabled:true}")
    private Boolean userEnabled;

    /**
     * 是否启用管理员功能。
     */
    @Value("${service.spg.permission-user.admin.enabled:true}")
    private Boolean adminEnabled;

    /**
     * 用户检查模式。
     */
    @Value("${service.spg.permission-user.user.mode:token}")
    private String userMode;

    /**
     * 管理员检查模式。
     */
    @Value("${service.spg.permission-user.admin.mode:session}")
    private String adminMode;

    /**
     * Token存储位置。
     */
    @Value("${service.spg.permission-user.token-storage:database}")
    private String tokenStorage;

    /**
     * 用户登录过期时间。单位：秒。
     */
    @Value("${service.spg.permission-user.user.expire-seconds:21600}")
    private Long userAuthExpireSeconds;

    /**
     * 管理员登录过期时间。单位：秒。
     */
    @Value("${service.spg.permission-user.admin.expire-seconds:21600}")
    private Long adminAuthExpireSeconds;

    /**
     * 构造方法。
     *
     * @param mainConfig         主配置信息
     * @param applicationContext Spring上下文
     */
    public SpgPermissionUserCheckConfig(SpgPermissionUserConfig mainConfig, ApplicationContext applicationContext) {
        // Both references are kept for init and the bean methods: mainConfig supplies the action
        // center and signal, and the context supplies beans looked up on demand.
        this.mainConfig = mainConfig;
        this.applicationContext = applicationContext;
    }

    /**
     * 权限检查切面。
     *
     * @return AOP实例
     */
    @Bean
    public PermissionCheckAop permissionCheckAop() {
        //至少有一方需要开启功能
        if (!(Boolean.FALSE.equals(userEnabled) && Boolean.FALSE.equals(adminEnabled))) {
            //功能开启
            mainConfig.getActionCenter().functionEnable(FUNCTION_ID, mainConfig.getSignal(), new HashMap<>(0));
            // Reached unless both flags are exactly FALSE, and a null flag counts as enabled here.
            // For example, user=false with admin=true still creates the aspect, which then rejects
            // user-annotated calls with FORBIDDEN.
            return new PermissionCheckAop(this, applicationContext);
        }
        // With both sides disabled, the function is not registered with the action center and this
        // bean method returns null.
        return null;
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        // Keys are written as plain strings, so a token "abc" is stored under
        // "SYSTEM_USER_LOGIN_TOKEN:abc"; values go through RedisObjectSerializer.
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new RedisObjectSerializer());
        return template;
    }

    @PostConstruct
    public void init() {
        //获取本地配置
        if (this.mainConfig.getActionCenter().isFunctionEnabled("SPG-CommonUtils", "SPG-CommonUtils:LocalConfig")) {
            // Fetched only when the action center reports the SPG-CommonUtils local-config
            // function as enabled; otherwise the properties alone decide.
            LocalConfigUtil localConfigUtil = this.applicationContext.getBean(LocalConfigUtil.class);
            try {
                // If the option is absent, the value from the properties is kept. A stored option
                // must be a Long for the cast to succeed.
                userAuthExpireSeconds = localConfigUtil.hasOption(LOCAL_CONFIG_USER_EXPR_TIME) ?
                        (Long) localConfigUtil.getLocalConfig(LOCAL_CONFIG_USER_EXPR_TIME) :
                        userAuthExpireSeconds;
                adminAuthExpireSeconds = localConfigUtil.hasOption(LOCAL_CONFIG_ADMIN_EXPR_TIME) ?
                        (Long) localConfigUtil.getLocalConfig(LOCAL_CONFIG_ADMIN_EXPR_TIME) :
                        adminAuthExpireSeconds;
            } catch (SystemInternalException e) {
                // A SystemInternalException from local config is logged and reported as a warning.
                // Any value already assigned before it stays, and the null checks below still
                // apply.
                e.printStackTrace();
                this.mainConfig.getActionCenter().warn("本地配置功能出现错误，若要配置用户登录过期时间，请确保本地配置功能可用。", this.mainConfig.getSignal(), FUNCTION_ID);
            }
        }
        //配置检查
        if (Objects.isNull(userAuthExpireSeconds)) {
            // Reached when the expiry is still null after the properties and local config; 21600
            // seconds is six hours, the same as the property default.
            userAuthExpireSeconds = 21600L;
            this.mainConfig.getActionCenter().warn("用户登录过期时间使用默认值：6小时", this.mainConfig.getSignal(), FUNCTION_ID);
        }
        if (Objects.isNull(adminAuthExpireSeconds)) {
            adminAuthExpireSeconds = 21600L;
            this.mainConfig.getActionCenter().warn("管理员登录过期时间使用默认值：6小时", this.mainConfig.getSignal(), FUNCTION_ID);
        }
    }

    public SpgPermissionUserConfig getMainConfig() {
        return mainConfig;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public Boolean getUserEnabled() {
        return userEnabled;
    }

    public Boolean getAdminEnabled() {
        return adminEnabled;
    }

    /**
     * Compared with MODE_SESSION and MODE_TOKEN using equals, so the value must match "session" or
     * "token" exactly, including case.
     */
    public String getUserMode() {
        return userMode;
    }

    public String getAdminMode() {
        return adminMode;
    }

    public String getTokenStorage() {
        return tokenStorage;
    }

    /**
     * Non-null once init has completed, because of the fallback assignments there.
     */
    public Long getUserAuthExpireSeconds() {
        return userAuthExpireSeconds;
    }

    public Long getAdminAuthExpireSeconds() {
        return adminAuthExpireSeconds;
    }
}
