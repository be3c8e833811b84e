/*
 * Exposes user registration, user and admin login, and user and admin logout as HTTP endpoints
 * that pass the body straight to UserService or AdminService. Two "me" endpoints sit behind the
 * library's permission annotations. They return only what the permission check wrote into request
 * attributes, so their answer depends on the check having run before the method body. Any
 * ServiceException thrown by a handler of this controller becomes a 403 whose body is the
 * exception message.
 */
package com.mk.spg.example;

import com.mk.spg.commonutils.exception.ServiceException;
import com.mk.spg.permissionuser.annotion.NeedAdminPermission;
import com.mk.spg.permissionuser.annotion.NeedUserPermission;
import com.mk.spg.permissionuser.bo.User;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.service.AdminService;
import com.mk.spg.permissionuser.service.UserService;
import com.mk.spg.permissionuser.util.TokenUtil;
import com.mk.spg.permissionuser.vo.UserLoginVo;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The host's endpoints over the library's services and permission annotations.
 */
@RestController
public class ExampleController {

    private final UserService userService;

    private final AdminService adminService;

    public ExampleController(UserService userService, AdminService adminService) {
        this.userService = userService;
        this.adminService = adminService;
    }

    @PostMapping("/user/register")
    public User register(@RequestBody UserRegisterLoginQueryBase query) throws Exception {
        return userService.register(query);
    }

    @PostMapping("/user/login")
    public UserLoginVo userLogin(@RequestBody UserRegisterLoginQueryBase query) throws Exception {
        return userService.login(query);
    }

    /**
     * Logout takes no token or body, so the service has to find whom to log out from the request
     * bound to the current thread.
     */
    @PostMapping("/user/logout")
    public void userLogout() throws ServiceException {
        userService.logout();
    }

    @PostMapping("/admin/login")
    public UserLoginVo adminLogin(@RequestBody UserRegisterLoginQueryBase query) throws Exception {
        return adminService.login(query);
    }

    @PostMapping("/admin/logout")
    public void adminLogout() throws ServiceException {
        adminService.logout();
    }

    /**
     * The annotation makes the permission check run before this body; a rejected check throws
     * ServiceException, which the handler below turns into 403.
     */
    @NeedUserPermission
    @GetMapping("/user/me")
    public Map<String, Object> userMe(HttpServletRequest request) {
        return context(request);
    }

    @NeedAdminPermission
    @GetMapping("/admin/me")
    public Map<String, Object> adminMe(HttpServletRequest request) {
        return context(request);
    }

    /**
     * Catches every ServiceException type, not only FORBIDDEN, so a failed login or a duplicate
     * registration also answers 403. Exceptions of other classes, such as the crypto exceptions
     * login and register declare, are not handled here.
     */
    @ExceptionHandler(ServiceException.class)
    public ResponseEntity<String> rejected(ServiceException e) {
        return ResponseEntity.status(HttpStatus.FORBIDDEN).body(e.getMessage());
    }

    /**
     * What the permission check left on the request (set in token mode).
     */
    private static Map<String, Object> context(HttpServletRequest request) {
        // A HashMap is used because Map.of rejects null values, and any attribute the check did
        // not set reads as null here.
        Map<String, Object> context = new HashMap<>();
        context.put("userId", request.getAttribute(TokenUtil.CONTEXT_USER_ID));
        context.put("username", request.getAttribute(TokenUtil.CONTEXT_USERNAME));
        context.put("userType", request.getAttribute(TokenUtil.CONTEXT_USER_TYPE));
        return context;
    }
}
