/*
 * MyBatis mapper for TKT_STOCK_MODEL, with only the generic operations inherited from BaseMapper.
 */
package com.belvenix.product.tktstock.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.tktstock.entity.TktStockModel;

public interface TktStockModelMapper extends BaseMapper<TktStockModel> {
}
