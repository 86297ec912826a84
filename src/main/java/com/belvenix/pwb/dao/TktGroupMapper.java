/*
 * Mapper inheriting only the generic BaseMapper statements for TktGroup entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktGroup;

public interface TktGroupMapper extends BaseMapper<TktGroup> {
}
