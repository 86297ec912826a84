/*
 * Mapper for Ratecode rows; it adds nothing to BaseMapper.
 */
package com.belvenix.ratecode.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.ratecode.entity.Ratecode;

public interface RatecodeMapper extends BaseMapper<Ratecode> {
}
