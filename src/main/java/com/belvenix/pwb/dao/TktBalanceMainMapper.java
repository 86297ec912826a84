/*
 * Mapper inheriting only the generic BaseMapper statements for TktBalanceMain entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktBalanceMain;

public interface TktBalanceMainMapper extends BaseMapper<TktBalanceMain> {
}
