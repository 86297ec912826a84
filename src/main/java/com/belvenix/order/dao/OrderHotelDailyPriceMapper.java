/*
 * Exposes only the inherited BaseMapper operations for OrderHotelDailyPrice, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderHotelDailyPrice;

public interface OrderHotelDailyPriceMapper  extends BaseMapper<OrderHotelDailyPrice> {

}
