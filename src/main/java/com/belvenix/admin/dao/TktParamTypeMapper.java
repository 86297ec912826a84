/*
 * Generic mapper for TktParamType rows; all queries come from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.TktParamType;
import com.belvenix.core.mapper.BaseMapper;

public interface TktParamTypeMapper extends BaseMapper<TktParamType> {
}
