package com.belvenix.sys.area.dao;

import com.belvenix.sys.area.entity.Area;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Declares no queries of its own; AreaBiz works through the generic operations inherited from
 * BaseMapper.
 */
public interface AreaMapper extends BaseMapper<Area> {
}
