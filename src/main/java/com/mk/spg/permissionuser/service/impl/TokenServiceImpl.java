/*
 * Spring-managed MyBatis-Plus service that gives generic CRUD for Token records through
 * TokenMapper.
 */
package com.mk.spg.permissionuser.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.mk.spg.permissionuser.bo.Token;
import com.mk.spg.permissionuser.mapper.TokenMapper;
import com.mk.spg.permissionuser.service.TokenService;

import org.springframework.stereotype.Service;

/**
 * Adds no methods of its own; everything comes from ServiceImpl.
 */
@Service
public class TokenServiceImpl extends ServiceImpl<TokenMapper, Token> implements TokenService {

}
