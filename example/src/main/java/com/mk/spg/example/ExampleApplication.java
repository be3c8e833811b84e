/*
 * Starts a Spring Boot host that scans every com.mk.spg package and makes sure an admin of the
 * configured name exists once the context is up. The runner builds a registration query from the
 * example.admin.username and example.admin.password properties. It passes that query to the Admin
 * constructor that takes the service, then saves the result. When a row with that username already
 * exists it does nothing, so restarting the host does not add a second admin.
 */
package com.mk.spg.example;

import com.mk.spg.permissionuser.bo.Admin;
import com.mk.spg.permissionuser.query.UserRegisterLoginQueryBase;
import com.mk.spg.permissionuser.service.AdminService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * A host application of SPG-PermissionUser over MariaDB and Redis.
 */
@SpringBootApplication(scanBasePackages = "com.mk.spg")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Makes the first admin when the admin table has no row of the configured name.
     */
    @Bean
    ApplicationRunner firstAdmin(AdminService adminService, @Value("${example.admin.username}") String username,
                                 @Value("${example.admin.password}") String password) {
        return args -> {
            // The check is by username only, so changing example.admin.password after the first
            // start leaves the stored admin's password as it was.
            if (!adminService.lambdaQuery().eq(Admin::getUsername, username).exists()) {
                UserRegisterLoginQueryBase query = new UserRegisterLoginQueryBase();
                query.setUsername(username);
                query.setPassword(password);
                adminService.save(new Admin(query, adminService));
            }
        };
    }
}
