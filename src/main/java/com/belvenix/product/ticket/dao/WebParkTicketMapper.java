/*
 * MyBatis mapper for WEB_PARK_TICKET, with only the generic operations inherited from BaseMapper.
 */
package com.belvenix.product.ticket.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.ticket.entity.WebParkTicket;

public interface WebParkTicketMapper extends BaseMapper<WebParkTicket> {
}
