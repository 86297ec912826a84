/*
 * Mapper inheriting only the generic BaseMapper statements for TktPos entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktPos;

public interface TktPosMapper extends BaseMapper<TktPos> {
}
