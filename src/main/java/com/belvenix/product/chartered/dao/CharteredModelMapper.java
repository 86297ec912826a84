/*
 * Declares no methods; CharteredModel queries come from the inherited BaseMapper.
 */
package com.belvenix.product.chartered.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.chartered.entity.CharteredModel;

public interface CharteredModelMapper extends BaseMapper<CharteredModel> {
}
