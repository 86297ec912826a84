/*
 * MyBatis mapper for WEB_SKI_PARK_TICKET, with only the generic operations inherited from
 * BaseMapper.
 */
package com.belvenix.product.skipark.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.skipark.entity.WebSkiParkTicket;

public interface WebSkiParkTicketMapper extends BaseMapper<WebSkiParkTicket> {
}
