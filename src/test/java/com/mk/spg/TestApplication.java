package com.mk.spg;

import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.annotion.NeedAdminPermission;
import com.mk.spg.permissionuser.annotion.NeedUserPermission;
import com.mk.spg.permissionuser.util.TokenUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.List;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;

/**
 * A host application as the README has it: it scans com.mk.spg.
 */
@SpringBootApplication(scanBasePackages = "com.mk.spg")
public class TestApplication {

    /**
     * Host methods under the library's annotations; each answers what the check left on the request.
     */
    @Component
    public static class Guarded {

        @NeedUserPermission
        public List<Object> user() throws ServiceException {
            return context();
        }

        @NeedAdminPermission
        public List<Object> admin() throws ServiceException {
            return context();
        }

        private static List<Object> context() throws ServiceException {
            HttpServletRequest request = TokenUtil.getCurrentRequest();
            return Arrays.asList(request.getAttribute(TokenUtil.CONTEXT_USER_ID),
                    request.getAttribute(TokenUtil.CONTEXT_USERNAME), request.getAttribute(TokenUtil.CONTEXT_USER_TYPE));
        }
    }
}
