/*
 * Guards methods marked with the user or admin permission annotations. Before the target runs, the
 * matching advice reads the enable flag and check mode from the shared
 * SpgPermissionUserCheckConfig. It then calls SessionUtil or the TokenUtil bean for the matching
 * UserType. The TokenUtil bean is looked up once, at construction.
 */
package com.mk.spg.permissionuser.aop;

import com.mk.spg.commonutils.constraint.ServiceExceptionType;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;
import com.mk.spg.permissionuser.util.SessionUtil;
import com.mk.spg.permissionuser.util.TokenUtil;
import com.mk.spg.permissionuser.util.UserType;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.Order;

/**
 * <p>功能描述：权限验证AOP。</p>
 */
@Aspect
@Order(1)
public class PermissionCheckAop {

    /**
     * 配置信息。
     */
    private final SpgPermissionUserCheckConfig config;

    /**
     * 用户Token工具类。
     */
    private final TokenUtil tokenUtil;

    /**
     * 构造方法。
     *
     * @param config             配置信息
     * @param applicationContext 上下文
     */
    public PermissionCheckAop(SpgPermissionUserCheckConfig config, ApplicationContext applicationContext) {
        this.config = config;
        //检查模式
        if (SpgPermissionUserCheckConfig.MODE_TOKEN.equals(config.getUserMode())
                || SpgPermissionUserCheckConfig.MODE_TOKEN.equals(config.getAdminMode())) {
            // Looked up only when at least one side is in token mode, so the token branches below
            // always see a non-null tokenUtil. With both sides in session mode, no TokenUtil bean
            // is needed.
            tokenUtil = applicationContext.getBean(TokenUtil.class);
        } else {
            tokenUtil = null;
        }
    }

    @Pointcut("@annotation(com.mk.spg.permissionuser.annotion.NeedUserPermission)")
    private void userPointCut() {
    }

    @Pointcut("@annotation(com.mk.spg.permissionuser.annotion.NeedAdminPermission)")
    private void adminPointCut() {
    }

    /**
     * 用户权限验证方法。
     *
     * @param pjp 切入点
     * @return 目标方法的返回值
     * @throws Throwable 抛出目标方法中抛出的异常
     */
    @Around("userPointCut()")
    public Object checkUserPermission(ProceedingJoinPoint pjp) throws Throwable {
        // The flag must be exactly Boolean.TRUE; FALSE or null goes to the else branch and rejects
        // the call with FORBIDDEN before the target runs.
        if (Boolean.TRUE.equals(config.getUserEnabled())) {
            if (SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getUserMode())) {
                SessionUtil.checkPermission(UserType.USER);
            }
            if (SpgPermissionUserCheckConfig.MODE_TOKEN.equals(config.getUserMode())) {
                tokenUtil.checkPermission(UserType.USER);
            }
        } else {
            throw ServiceExceptionType.FORBIDDEN.newException();
        }
        // Reached only after the check call for the configured mode has returned normally;
        // exceptions from the target itself pass through unchanged.
        return pjp.proceed();
    }

    /**
     * 管理员权限验证方法。
     *
     * @param pjp 切入点
     * @return 目标方法的返回值
     * @throws Throwable 抛出目标方法中抛出的异常
     */
    @Around("adminPointCut()")
    public Object checkAdminPermission(ProceedingJoinPoint pjp) throws Throwable {
        // Same sequence as the user check, but driven by the admin flag and mode, and checking
        // UserType.ADMIN.
        if (Boolean.TRUE.equals(config.getAdminEnabled())) {
            if (SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getAdminMode())) {
                SessionUtil.checkPermission(UserType.ADMIN);
            }
            if (SpgPermissionUserCheckConfig.MODE_TOKEN.equals(config.getAdminMode())) {
                tokenUtil.checkPermission(UserType.ADMIN);
            }
        } else {
            throw ServiceExceptionType.FORBIDDEN.newException();
        }
        return pjp.proceed();
    }
}
