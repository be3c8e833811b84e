package com.mk.spg.permissionuser.service.impl;

import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.mk.spg.commonutils.constraint.ServiceExceptionType;
import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.bo.User;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;
import com.mk.spg.permissionuser.mapper.UserMapper;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.service.UserService;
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
 * Ordinary-user registration, login and logout. The user-enabled flag gates every method, and the
 * user mode picks session or token handling.
 */
@Service
public class UserServiceImpl extends ServiceImpl<UserMapper, User> implements UserService {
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
    public UserServiceImpl(SpgPermissionUserCheckConfig config, ApplicationContext context) {
        this.config = config;
        // TokenUtil is looked up in every mode but session and is null there. Every use of it sits
        // in a branch guarded by the same user-mode value.
        if (!SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getUserMode())) {
            this.tokenUtil = context.getBean(TokenUtil.class);
        } else {
            this.tokenUtil = null;
        }
    }

    /**
     * 检查用户功能是否已启用
     *
     * @throws ServiceException 如果未启用，抛出异常
     */
    private void checkEnabled() throws ServiceException {
        // Every public method calls this first, so the flag is checked before any query or write.
        if (!config.getUserEnabled()) {
            ServiceExceptionType.FORBIDDEN.withMessage("\u7528\u6237\u529f\u80fd\u672a\u542f\u7528");
        }
    }

    /**
     * 用户注册
     *
     * @param query 注册请求参数
     * @return 注册成功的用户对象
     * @throws ServiceException                   服务异常
     * @throws InvalidAlgorithmParameterException 无效算法参数异常
     * @throws NoSuchPaddingException             无此填充异常
     * @throws IllegalBlockSizeException          块大小错误异常
     * @throws NoSuchAlgorithmException           无此算法异常
     * @throws BadPaddingException                填充错误异常
     * @throws InvalidKeyException                无效密钥异常
     */
    @Override
    public User register(UserRegisterLoginQueryBase query) throws ServiceException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        checkEnabled();
        // 数据库查询用户是否已存在
        LambdaQueryChainWrapper<User> wrapper = lambdaQuery().eq(User::getUsername, query.getUsername());
        // The duplicate username check runs before the User is built or saved.
        if (wrapper.exists()) {
            ServiceExceptionType.OPERATION_FAIL.withMessage("\u7528\u6237\u5df2\u5b58\u5728");
        }
        // The User is built from the query with this service passed in. It is saved and the same
        // object is returned.
        User user = new User(query, this);
        save(user);
        return user;
    }

    /**
     * 用户登录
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
        LambdaQueryChainWrapper<User> wrapper = lambdaQuery().eq(User::getUsername, query.getUsername());
        // Existence is checked before one(), so an unknown username gets a distinct message from a
        // wrong password.
        if (!wrapper.exists()) {
            ServiceExceptionType.OPERATION_FAIL.withMessage("\u7528\u6237\u4e0d\u5b58\u5728");
        }
        User user = wrapper.one();
        String newToken = null;
        // 比较密码哈希值是否一致
        if (!user.getPasswordHash().equals(User.encryptPassword(query.getPassword(), user.getSalt(), user.getUserId()))) {
            ServiceExceptionType.OPERATION_FAIL.withMessage("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
        } else {
            // Session mode stores the login in the session and returns no token. Token mode issues
            // one with the user expiry.
            if (SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getUserMode())) {
                // session 模式，登录成功后写入 session
                SessionUtil.userLogin(user.getUsername(), user.getUserId(), UserType.USER, config.getUserAuthExpireSeconds());
            } else {
                // token 模式，登录成功后获取新 token
                newToken = tokenUtil.userLogin(user.getUserId(), UserType.USER, config.getUserAuthExpireSeconds());
            }
        }
        // newToken is null unless token mode issued one.
        return new UserLoginVo(user, newToken);
    }

    /**
     * 用户登出
     *
     * @throws ServiceException 服务异常
     */
    @Override
    public void logout() throws ServiceException {
        checkEnabled();
        // This uses the same mode check as the constructor, which guarantees tokenUtil is set in
        // the else branch.
        if (SpgPermissionUserCheckConfig.MODE_SESSION.equals(config.getUserMode())) {
            SessionUtil.userLogout();
        } else {
            tokenUtil.userLogout();
        }
    }
}
