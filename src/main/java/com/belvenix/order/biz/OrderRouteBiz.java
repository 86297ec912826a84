/*
 * Exposes the inherited BaseBiz operations for order route records, adding nothing.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderRouteMapper;
import com.belvenix.order.entity.OrderRoute;

import org.springframework.stereotype.Service;

@Service
public class OrderRouteBiz extends BaseBiz<OrderRouteMapper, OrderRoute, Long> {
}
