/*
 * MyBatis-Plus mapper giving generic CRUD database access for Admin records.
 */
package com.mk.spg.permissionuser.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.mk.spg.permissionuser.bo.Admin;

public interface AdminMapper extends BaseMapper<Admin> {
}
