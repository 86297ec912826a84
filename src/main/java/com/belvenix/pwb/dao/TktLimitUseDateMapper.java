/*
 * Mapper inheriting only the generic BaseMapper statements for TktLimitUseDate entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktLimitUseDate;

public interface TktLimitUseDateMapper extends BaseMapper<TktLimitUseDate> {
}
