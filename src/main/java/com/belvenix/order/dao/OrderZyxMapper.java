/*
 * MyBatis mapper for OrderZyx rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderZyx;

public interface OrderZyxMapper extends BaseMapper<OrderZyx> {

}
