/*
 * Mapper for ProductPrice rows; it adds nothing to BaseMapper.
 */
package com.belvenix.ratecode.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.ratecode.entity.ProductPrice;

public interface ProductPriceMapper extends BaseMapper<ProductPrice> {
}
