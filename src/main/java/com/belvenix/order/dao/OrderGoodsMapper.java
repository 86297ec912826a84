package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderGoods;

/**
 *   文创商品订单mapper
 */
public interface OrderGoodsMapper extends BaseMapper<OrderGoods> {
}
