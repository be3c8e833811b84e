/*
 * Service contract for ordinary user accounts: generic MyBatis-Plus operations over User plus
 * register, login and logout.
 */
package com.mk.spg.permissionuser.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.bo.User;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.vo.UserLoginVo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface UserService extends IService<User> {
    /**
     * Returns the created User entity, not a login result, so registering does not log the caller
     * in.
     */
    User register(UserRegisterLoginQueryBase query) throws ServiceException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException;

    /**
     * Shares its query type with register, and returns a UserLoginVo instead of the entity.
     */
    UserLoginVo login(UserRegisterLoginQueryBase query) throws ServiceException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException;

    /**
     * Takes no argument and acts on the current login state.
     */
    void logout() throws ServiceException;
}
