package com.mk.spg.permissionuser.query;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * <p>功能描述：用户注册/登录的查询数据。</p>
 */
@Schema(description = "用户注册/登录查询")
@Data
public class UserRegisterLoginQueryBase {

    /**
     * 用户名。
     */
    @Schema(description = "用户名")
    private String username;

    /**
     * 密码。
     */
    @Schema(description = "密码")
    private String password;
}
