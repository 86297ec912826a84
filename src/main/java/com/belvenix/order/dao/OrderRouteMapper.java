/*
 * Exposes only the inherited BaseMapper operations for OrderRoute, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderRoute;

public interface OrderRouteMapper extends BaseMapper<OrderRoute> {

}
