/*
 * Gives MyBatis access to OrderChangeLog rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderChangeLog;

public interface OrderChangeLogMapper extends BaseMapper<OrderChangeLog> {
}
