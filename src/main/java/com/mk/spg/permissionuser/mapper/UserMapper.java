/*
 * MyBatis-Plus mapper giving generic CRUD database access for User records.
 */
package com.mk.spg.permissionuser.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.mk.spg.permissionuser.bo.User;

public interface UserMapper extends BaseMapper<User> {
}
