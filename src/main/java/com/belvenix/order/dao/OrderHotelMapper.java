/*
 * Exposes only the inherited BaseMapper operations for OrderHotel, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderHotel;

public interface OrderHotelMapper  extends BaseMapper<OrderHotel> {

}
