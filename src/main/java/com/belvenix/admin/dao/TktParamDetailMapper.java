/*
 * Generic mapper for TktParamDetail rows; all queries come from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.TktParamDetail;
import com.belvenix.core.mapper.BaseMapper;

public interface TktParamDetailMapper extends BaseMapper<TktParamDetail> {
}
