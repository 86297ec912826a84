/*
 * Exposes only the inherited BaseMapper operations for OrderRepast, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderRepast;

public interface OrderRepastMapper extends BaseMapper<OrderRepast> {

}
