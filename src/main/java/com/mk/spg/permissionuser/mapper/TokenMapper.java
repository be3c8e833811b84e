/*
 * MyBatis-Plus mapper giving generic CRUD database access for Token records.
 */
package com.mk.spg.permissionuser.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.mk.spg.permissionuser.bo.Token;

public interface TokenMapper extends BaseMapper<Token> {
}
