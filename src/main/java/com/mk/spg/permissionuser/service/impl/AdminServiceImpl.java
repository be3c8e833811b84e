package com.mk.spg.permissionuser.service.impl;

import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.mk.spg.commonutils.constraint.ServiceExceptionType;
import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.bo.Admin;
import com.mk.spg.permissionuser.bo.User;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;
import com.mk.spg.permissionuser.mapper.AdminMapper;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.service.AdminService;
import com.mk.spg.permissionuser.util.SessionUtil;
import com.mk.spg.permissionuser.util.TokenUtil;
import com.mk.spg.permissionuser.util.UserType;
import com.mk.spg.permissionuser.vo.UserLoginVo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Admin login and logout, gated by the admin-enabled flag and switched between session and token
 * handling by configuration.
 */
@Service
public class AdminServiceImpl extends ServiceImpl<AdminMapper, Admin> implements AdminService {
    /**
     * 配置实例
     */
    private final SpgPermissionUserCheckConfig config;

    /**
     * Token 工具
     */
    private final TokenUtil tokenUtil;

    /**
     * 构造函数，注入依赖
     *
     * @param config  配置实例
     * @param context 应用上下文
     */
    public AdminServiceImpl(SpgPermissionUserCheckConfig config, ApplicationContext context) {
        this.config = config;
        // TokenUtil is fetched from the context in every admin mode but session. In session mode
        // it stays null, so any code that uses it must sit behind the same mode check.
        if (!SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getAdminMode())) {
            this.tokenUtil = context.getBean(TokenUtil.class);
        } else {
            this.tokenUtil = null;
        }
    }

    /**
     * 检查管理员功能是否已启用
     *
     * @throws ServiceException 如果未启用，抛出异常
     */
    private void checkEnabled() throws ServiceException {
        // Both public methods call this first, so the flag is checked before any database access.
        if (!config.getAdminEnabled()) {
            ServiceExceptionType.FORBIDDEN.withMessage("\u7ba1\u7406\u5458\u529f\u80fd\u672a\u542f\u7528");
        }
    }

    /**
     * 管理员登录
     *
     * @param query 登录请求参数
     * @return 登录结果
     * @throws ServiceException                   服务异常
     * @throws InvalidAlgorithmParameterException 无效算法参数异常
     * @throws NoSuchPaddingException             无此填充异常
     * @throws IllegalBlockSizeException          块大小错误异常
     * @throws NoSuchAlgorithmException           无此算法异常
     * @throws BadPaddingException                填充错误异常
     * @throws InvalidKeyException                无效密钥异常
     */
    @Override
    public UserLoginVo login(UserRegisterLoginQueryBase query) throws ServiceException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        checkEnabled();

        // 数据库查询用户是否存在
        LambdaQueryChainWrapper<Admin> wrapper = lambdaQuery().eq(User::getUsername, query.getUsername());
        // Existence is checked before one(), so an unknown username gets its own message, separate
        // from a wrong password.
        if (!wrapper.exists()) {
            ServiceExceptionType.OPERATION_FAIL.withMessage("\u7528\u6237\u4e0d\u5b58\u5728");
        }
        Admin admin = wrapper.one();
        String newToken = null;
        // 比较密码哈希值是否一致
        if (!admin.getPasswordHash().equals(User.encryptPassword(query.getPassword(), admin.getSalt(), admin.getUserId()))) {
            ServiceExceptionType.OPERATION_FAIL.withMessage("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
        } else {
            // Session mode records the login in the session and leaves newToken null. Otherwise a
            // fresh token is issued with the admin expiry.
            if (SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getAdminMode())) {
                // session 模式，登录成功后写入 session
                SessionUtil.userLogin(admin.getUsername(), admin.getUserId(), UserType.ADMIN, config.getAdminAuthExpireSeconds());
            } else {
                // token 模式，登录成功后获取新 token
                newToken = tokenUtil.userLogin(admin.getUserId(), UserType.ADMIN, config.getAdminAuthExpireSeconds());
            }
        }
        // The token is null unless token mode issued one.
        return new UserLoginVo(admin, newToken);
    }

    /**
     * 管理员登出
     *
     * @throws ServiceException 服务异常
     */
    @Override
    public void logout() throws ServiceException {
        checkEnabled();
        // This uses the same admin mode key as the constructor, so tokenUtil is non-null whenever
        // the else branch runs.
        if (SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getAdminMode())) {
            SessionUtil.userLogout();
        } else {
            tokenUtil.userLogout();
        }
    }
}
