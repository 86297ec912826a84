/*
 * Looks up scenic-spot ticket orders by order number, order detail id or order detail number. Each
 * lookup builds an OrderTicket with only that one field set and passes it as an example to the
 * inherited BaseBiz query helpers. The detail-id lookup fails loudly when nothing matches; the
 * other two return whatever selectOne gives.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderTicketMapper;
import com.belvenix.order.entity.OrderTicket;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrderTicketBiz extends BaseBiz<OrderTicketMapper, OrderTicket, Long> {

	public OrderTicket getByOrderNo(String orderNo) {
		OrderTicket orderTicket = new OrderTicket();
		orderTicket.setOrderNo(orderNo);
		return selectOne(orderTicket);
	}

	/**
	 * Lists every match and keeps only the first. A null or empty result throws BusinessException,
	 * so callers never receive null here.
	 */
	public OrderTicket getByDetailId(Long orderDetailId) {
		OrderTicket orderTicket = new OrderTicket();
		orderTicket.setOrderDetailId(orderDetailId);
		List<OrderTicket> list = this.list(orderTicket);
		if (null == list || list.size() < 1) {
			throw new BusinessException("景区订单不存在");
		}
		return list.get(0);
	}

	public OrderTicket getByOrderDetailNo(String orderDetailNo) {
		OrderTicket orderTicket = new OrderTicket();
		orderTicket.setOrderDetailNo(orderDetailNo);
		return selectOne(orderTicket);
	}
}
