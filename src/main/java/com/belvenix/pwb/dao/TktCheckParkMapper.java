/*
 * Mapper inheriting only the generic BaseMapper statements for TktCheckPark entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktCheckPark;

public interface TktCheckParkMapper extends BaseMapper<TktCheckPark> {
}
