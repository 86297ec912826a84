/*
 * MyBatis mapper for OrderTicket rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderTicket;

public interface OrderTicketMapper extends BaseMapper<OrderTicket> {

}
