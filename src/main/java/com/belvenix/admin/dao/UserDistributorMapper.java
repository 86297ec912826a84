/*
 * Generic mapper for UserDistributor rows; all queries come from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.core.mapper.BaseMapper;

public interface UserDistributorMapper extends BaseMapper<UserDistributor> {
}
