/*
 * MyBatis mapper for ORDER_SKI_TICKET, with only the generic operations inherited from BaseMapper.
 */
package com.belvenix.product.skipark.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.skipark.entity.OrderSkiTicket;

public interface OrderSkiTicketMapper extends BaseMapper<OrderSkiTicket> {
}
