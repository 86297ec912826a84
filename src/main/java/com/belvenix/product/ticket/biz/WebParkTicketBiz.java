package com.belvenix.product.ticket.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.ticket.dao.WebParkTicketMapper;
import com.belvenix.product.ticket.entity.WebParkTicket;

/**
 * 网上发布的门票
 */
@Service
public class WebParkTicketBiz extends BaseWebProductBiz<WebParkTicketMapper, WebParkTicket> {

}
