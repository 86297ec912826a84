/*
 * Generic mapper for SysDataFilter rows; all queries come from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.SysDataFilter;
import com.belvenix.core.mapper.BaseMapper;

public interface SysDataFilterMapper extends BaseMapper<SysDataFilter> {
}
