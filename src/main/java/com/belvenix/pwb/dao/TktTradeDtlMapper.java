/*
 * Data-access interface for TktTradeDtl, inheriting every operation from BaseMapper and declaring
 * none itself.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktTradeDtl;

public interface TktTradeDtlMapper extends BaseMapper<TktTradeDtl> {
}
