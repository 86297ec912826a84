/*
 * Exposes only the inherited BaseMapper operations for OrderOptLog, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderOptLog;

public interface OrderOptLogMapper  extends BaseMapper<OrderOptLog> {

}
