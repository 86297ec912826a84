/*
 * Data-access interface for TktTradeDiv, inheriting every operation from BaseMapper and declaring
 * none itself.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktTradeDiv;

public interface TktTradeDivMapper extends BaseMapper<TktTradeDiv> {
}
