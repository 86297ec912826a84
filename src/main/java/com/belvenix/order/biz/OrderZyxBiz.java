/*
 * Spring service that adds no logic to the generic BaseBiz operations on OrderZyx rows.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderZyxMapper;
import com.belvenix.order.entity.OrderZyx;

import org.springframework.stereotype.Service;

@Service
public class OrderZyxBiz extends BaseBiz<OrderZyxMapper, OrderZyx, Long> {
}
