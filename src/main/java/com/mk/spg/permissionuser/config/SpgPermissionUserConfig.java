/*
 * Registers this package with the SPG action center. The constructor builds an SpgInternalSignal
 * that names the package, carries its creation time and lists its one function, then loads it at
 * once. The check configuration later passes this signal when it enables functions and issues
 * warnings.
 */
package com.mk.spg.permissionuser.config;

import com.mk.spg.commonutils.spginternal.SpgActionCenter;
import com.mk.spg.commonutils.spginternal.SpgInternalSignal;

import java.util.Date;
import java.util.HashMap;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p>功能描述：用户权限配置。</p>
 */
@Configuration
@ComponentScan(basePackages = "com.mk.spg.permissionuser")
public class SpgPermissionUserConfig {

    /**
     * SPG名称。
     */
    public static final String SPG_NAME = "SPG-PermissionUser";

    /**
     * 配置信号。
     */
    private final SpgInternalSignal signal;

    /**
     * SPG行为中心。
     */
    private final SpgActionCenter actionCenter;

    /**
     * 构造方法。
     *
     * @param actionCenter 行为中心
     */
    public SpgPermissionUserConfig(SpgActionCenter actionCenter) {
        this.actionCenter = actionCenter;
        //初始化SPG配置信号
        HashMap<String, String> functions = new HashMap<>(1);
        // The key is FUNCTION_ID, the same ID the check configuration enables through
        // functionEnable.
        functions.put(SpgPermissionUserCheckConfig.FUNCTION_ID, "Users and Permission Support(including basic APIs)");
        this.signal = new SpgInternalSignal(
                SPG_NAME,
                new Date(),
                functions
        );
        //加载信号
        this.actionCenter.load(this.signal);
    }

    public SpgInternalSignal getSignal() {
        return signal;
    }

    public SpgActionCenter getActionCenter() {
        return actionCenter;
    }
}
