/*
 * Checks that the user token expiry is read from a LocalConfig option when the LocalConfig
 * function is enabled. The admin expiry, which has no such option, falls back to the properties.
 * The nested configuration supplies an action center in which the function is already loaded and
 * enabled. It also supplies a LocalConfigUtil holding only the user option at 60. The properties
 * say 5 for users and 7 for admins, so 60 and 7 are expected.
 */
package com.mk.spg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mk.spg.commonutils.spginternal.SpgActionCenter;
import com.mk.spg.commonutils.spginternal.SpgInternalSignal;
import com.mk.spg.commonutils.util.LocalConfigUtil;
import com.mk.spg.permissionuser.config.SpgPermissionUserCheckConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * Outside com.mk.spg.permissionuser, so that the library's own component scan does not take this
 * test's configuration into the other contexts.
 */
@SpringBootTest(properties = {"service.spg.permission-user.user.expire-seconds=5",
        "service.spg.permission-user.admin.expire-seconds=7"})
class LocalConfigExpiryTest {

    /**
     * SPG-CommonUtils with its LocalConfig function enabled, as a host that uses it has it.
     */
    @TestConfiguration
    static class LocalConfigEnabled {

        @Bean
        @Primary
        SpgActionCenter localConfigActionCenter() {
            SpgActionCenter actionCenter = new SpgActionCenter();
            HashMap<String, String> functions = new HashMap<>();
            functions.put("SPG-CommonUtils:LocalConfig", "Local configuration");
            SpgInternalSignal signal = new SpgInternalSignal("SPG-CommonUtils", new Date(), functions);
            actionCenter.load(signal);
            actionCenter.functionEnable("SPG-CommonUtils:LocalConfig", signal, new HashMap<>());
            return actionCenter;
        }

        @Bean
        LocalConfigUtil localConfigUtil() {
            // Only the user key is given, so the admin expiry must come from its property. The
            // value 60 differs from both property values, which lets the assertions tell which
            // source was used.
            return new LocalConfigUtil(Map.of(SpgPermissionUserCheckConfig.LOCAL_CONFIG_USER_EXPR_TIME, 60L));
        }
    }

    @Autowired
    private SpgPermissionUserCheckConfig config;

    @Test
    void expirySecondsComeFromLocalConfigElseFromProperties() {
        assertEquals(60L, config.getUserAuthExpireSeconds());
        assertEquals(7L, config.getAdminAuthExpireSeconds());
    }
}
