/*
 * Data-access interface for TktUnlimitUseDate, inheriting every operation from BaseMapper and
 * declaring none itself.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktUnlimitUseDate;

public interface TktUnlimitUseDateMapper extends BaseMapper<TktUnlimitUseDate> {
}
