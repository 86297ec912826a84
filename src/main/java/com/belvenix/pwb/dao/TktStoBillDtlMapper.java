/*
 * Mapper inheriting only the generic BaseMapper statements for TktStoBillDtl entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktStoBillDtl;

public interface TktStoBillDtlMapper extends BaseMapper<TktStoBillDtl> {
}
