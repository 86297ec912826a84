package com.belvenix.product.skipark.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.skipark.dao.WebSkiParkTicketMapper;
import com.belvenix.product.skipark.entity.WebSkiParkTicket;

/**
 * 网上发布的滑雪票
 */
@Service
public class WebSkiParkTicketBiz extends BaseWebProductBiz<WebSkiParkTicketMapper, WebSkiParkTicket> {

}
