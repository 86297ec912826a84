/*
 * Declares no methods; CharteredLine queries come from the inherited BaseMapper.
 */
package com.belvenix.product.chartered.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.chartered.entity.CharteredLine;

public interface CharteredLineMapper extends BaseMapper<CharteredLine> {
}
