/*
 * Mapper inheriting only the generic BaseMapper statements for TktStoStockCount entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktStoStockCount;

public interface TktStoStockCountMapper extends BaseMapper<TktStoStockCount> {
}
