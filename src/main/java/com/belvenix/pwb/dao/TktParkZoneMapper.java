/*
 * Mapper inheriting only the generic BaseMapper statements for TktParkZone entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktParkZone;

public interface TktParkZoneMapper extends BaseMapper<TktParkZone> {
}
