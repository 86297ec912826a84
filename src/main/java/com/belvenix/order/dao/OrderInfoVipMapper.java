/*
 * Exposes only the inherited BaseMapper operations for OrderInfoVip, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderInfoVip;

public interface OrderInfoVipMapper extends BaseMapper<OrderInfoVip> {

}
