/*
 * Mapper inheriting only the generic BaseMapper statements for TktCheckStatusLog entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktCheckStatusLog;

public interface TktCheckStatusLogMapper extends BaseMapper<TktCheckStatusLog> {
}
