package com.belvenix.admin.biz;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.UserInfoMapper;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.core.biz.BaseBiz;

/**
 * 用户账户
 */
@Service
public class UserInfoBiz extends BaseBiz<UserInfoMapper, UserInfo, Long> {
}
