/*
 * MyBatis-Plus service contract for Token records, adding no methods beyond the generic ones.
 */
package com.mk.spg.permissionuser.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.mk.spg.permissionuser.bo.Token;

public interface TokenService extends IService<Token> {
}
