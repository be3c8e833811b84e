/*
 * Represents a stored user and builds a new one from a registration query. The one-argument
 * constructor copies the username and draws a 16-character salt. The two-argument one then draws
 * 10-character alphanumeric IDs until the user service finds one unused, and derives the password
 * hash. The hash is AES-CBC encryption of the password, with the salt as key and the user ID as
 * IV, Base64-encoded. A login can therefore recompute it from the stored salt and ID and compare.
 */
package com.mk.spg.permissionuser.bo;

import com.mk.spg.commonutils.bo.BaseEntity;
import com.mk.spg.commonutils.util.StringUtil;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.service.UserService;

import io.swagger.v3.oas.annotations.media.Schema;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <p>功能描述：用户。</p>
 */
@EqualsAndHashCode(callSuper = true)
@Schema(description = "用户")
@Data
@NoArgsConstructor
public class User extends BaseEntity {

    /**
     * 用户ID。
     */
    @Schema(description = "用户ID")
    private String userId;

    /**
     * 用户名。
     */
    @Schema(description = "用户名")
    private String username;

    /**
     * 密码哈希值。
     */
    @Schema(description = "密码哈希值")
    private String passwordHash;

    /**
     * 盐。
     */
    @Schema(description = "盐")
    private String salt;

    /**
     * 构造方法：设置用户名并生成随机盐。
     *
     * @param query 查询数据对象
     */
    public User(UserRegisterLoginQueryBase query) {
        this.username = query.getUsername();
        //生成盐（16字符，即AES-128密钥长度）
        this.salt = StringUtil.generateRandomString(16);
    }

    /**
     * 构造方法：另外生成不重复的用户ID，并计算密码哈希值。
     *
     * @param query       查询数据对象
     * @param userService 用户持久化服务
     */
    public User(UserRegisterLoginQueryBase query, UserService userService) throws InvalidAlgorithmParameterException,
            NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException,
            InvalidKeyException {
        // Must run first: encryptPassword at the end reads this.salt, which only the one-argument
        // constructor sets.
        this(query);
        String userId;
        // Each attempt costs one existence query against the user table, and the loop ends on the
        // first ID no row holds.
        do {
            //生成用户ID
            userId = StringUtil.generateNanoId(true, 10);
        } while (this.checkUserIdExists(userId, userService));
        this.userId = userId;
        // A null password in the query makes getBytes throw NullPointerException inside
        // encryptPassword, so no User is built.
        this.passwordHash = encryptPassword(query.getPassword(), this.salt, userId);
    }

    /**
     * 加密密码：以盐为AES密钥、以用户ID为初始向量，结果为Base64。相同输入得到相同结果。
     *
     * @param password 密码
     * @param salt     盐
     * @param userId   用户ID
     * @return 密码哈希值
     */
    public static String encryptPassword(String password, String salt, String userId)
            throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException,
            NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        // Arrays.copyOf truncates or zero-pads to exactly 16 bytes, an AES-128 key. A 16-character
        // alphanumeric salt is 16 UTF-8 bytes, so it is used as is.
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(salt.getBytes(StandardCharsets.UTF_8), 16), "AES");
        // The IV must also be 16 bytes. A 10-character ASCII user ID gives 10 bytes followed by 6
        // zero bytes.
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(userId.getBytes(StandardCharsets.UTF_8), 16));
        // With PKCS5 padding, the output length is the password's byte length rounded up to the
        // next multiple of 16. For example, "secret" (6 bytes) gives 16 bytes, which Base64 turns
        // into 24 characters.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 检查用户ID是否已经存在。
     *
     * @param userId      用户ID
     * @param userService 用户持久化服务
     * @return 是否存在
     */
    private boolean checkUserIdExists(String userId, UserService userService) {
        // Matches on the userId column only; any row holding that ID counts, whatever its
        // username.
        return userService.lambdaQuery().eq(User::getUserId, userId).exists();
    }
}
