package com.belvenix.sys.param.dao;

import com.belvenix.sys.param.entity.SysParam;
import com.belvenix.core.mapper.BaseMapper;

/**
 * Declares no queries of its own; SysParamBiz builds its conditions with Example on top of the
 * generic BaseMapper operations.
 */
public interface SysParamMapper extends BaseMapper<SysParam> {
}
