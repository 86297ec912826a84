/*
 * Generic mapper for UserDetail rows; all queries come from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.UserDetail;
import com.belvenix.core.mapper.BaseMapper;

public interface UserDetailMapper extends BaseMapper<UserDetail> {
}
