/*
 * Service contract for admin accounts: generic MyBatis-Plus operations over Admin plus login and
 * logout.
 */
package com.mk.spg.permissionuser.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.bo.Admin;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.vo.UserLoginVo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface AdminService extends IService<Admin> {
    /**
     * Takes credentials in the same query type used for user registration and login, and passes
     * the Java cryptography exceptions up to the caller unhandled.
     */
    UserLoginVo login(UserRegisterLoginQueryBase query) throws ServiceException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException;

    /**
     * Takes no argument, so it ends whatever login state the implementation holds rather than one
     * named identity.
     */
    void logout() throws ServiceException;
}
