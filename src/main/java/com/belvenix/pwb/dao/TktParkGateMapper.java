/*
 * Mapper inheriting only the generic BaseMapper statements for TktParkGate entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktParkGate;

public interface TktParkGateMapper extends BaseMapper<TktParkGate> {
}
