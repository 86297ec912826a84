/*
 * Generic mapper for UserInfo rows; all queries come from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.UserInfo;
import com.belvenix.core.mapper.BaseMapper;

public interface UserInfoMapper extends BaseMapper<UserInfo> {
}
