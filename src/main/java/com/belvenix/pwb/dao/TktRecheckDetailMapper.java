/*
 * Mapper inheriting only the generic BaseMapper statements for TktRecheckDetail entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktRecheckDetail;

public interface TktRecheckDetailMapper extends BaseMapper<TktRecheckDetail> {
}
