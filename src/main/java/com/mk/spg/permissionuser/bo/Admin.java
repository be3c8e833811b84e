/*
 * Builds a new administrator from registration input. After the User fields are filled from the
 * query, it draws random ten-character IDs until one has no stored row through AdminService. It
 * then derives the password hash from the password, the salt and that ID.
 */
package com.mk.spg.permissionuser.bo;

import com.mk.spg.commonutils.util.StringUtil;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.service.AdminService;

import io.swagger.v3.oas.annotations.media.Schema;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <p>功能描述：系统管理员。</p>
 */
@Schema(description = "系统管理员")
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class Admin extends User {

    /**
     * 构造方法
     *
     * @param query        查询数据对象
     * @param adminService 管理员持久化服务
     */
    public Admin(UserRegisterLoginQueryBase query, AdminService adminService) throws InvalidAlgorithmParameterException,
            NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException,
            InvalidKeyException {
        super(query);
        String userId;
        // Each retry costs one existence query; the loop ends at the first ID that has no matching
        // row.
        do {
            //生成用户ID
            userId = StringUtil.generateNanoId(true, 10);
        } while (this.checkUserIdExists(userId, adminService));
        this.setUserId(userId);
        // Must come after the ID loop, because the chosen ID is an input to encryptPassword along
        // with the plain password and getSalt().
        this.setPasswordHash(User.encryptPassword(query.getPassword(), getSalt(), userId));
    }

    /**
     * 检查用户ID是否已经存在。
     *
     * @param userId       用户ID
     * @param adminService 管理员持久化服务
     * @return 是否存在
     */
    private boolean checkUserIdExists(String userId, AdminService adminService) {
        //检索对应用户ID是否存在
        // exists() only asks whether a matching row is present; it does not load the row.
        return adminService.lambdaQuery().eq(User::getUserId, userId).exists();
    }
}
