/*
 * Mapper for RuleProduct rows; it adds nothing to BaseMapper.
 */
package com.belvenix.ratecode.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.ratecode.entity.RuleProduct;

public interface RuleProductMapper extends BaseMapper<RuleProduct> {
}
