/*
 * Exposes only the inherited BaseMapper operations for OrderEndorse, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderEndorse;

public interface OrderEndorseMapper extends BaseMapper<OrderEndorse> {

}
