/*
 * Mapper for RuleInfo rows; it adds nothing to BaseMapper.
 */
package com.belvenix.ratecode.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.ratecode.entity.RuleInfo;

public interface RuleInfoMapper extends BaseMapper<RuleInfo> {
}
