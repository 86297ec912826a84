/*
 * Mapper inheriting only the generic BaseMapper statements for TktDiscountArea entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktDiscountArea;

public interface TktDiscountAreaMapper extends BaseMapper<TktDiscountArea> {
}
