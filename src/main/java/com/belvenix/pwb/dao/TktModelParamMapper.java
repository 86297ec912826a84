/*
 * Mapper inheriting only the generic BaseMapper statements for TktModelParam entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktModelParam;

public interface TktModelParamMapper extends BaseMapper<TktModelParam> {
}
