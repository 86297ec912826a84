/*
 * Generic mapper for UserSupplier rows; all queries come from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.core.mapper.BaseMapper;

public interface UserSupplierMapper extends BaseMapper<UserSupplier> {
}
