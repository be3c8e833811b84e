package com.mk.spg.permissionuser.vo;

import com.mk.spg.permissionuser.bo.User;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 用户/管理员登录返回结果。
 */
@Schema(description = "用户/管理员登录返回结果")
public record UserLoginVo(
        @Schema(description = "用户对象")
        User user,
        @Schema(description = "Token（若有的话）")
        String token) { }
