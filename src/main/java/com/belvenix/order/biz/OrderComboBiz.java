/*
 * Finds an order combo by order number, setting only that field on a condition entity and
 * returning the single match from selectOne.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderComboMapper;
import com.belvenix.order.entity.OrderCombo;

import org.springframework.stereotype.Service;

@Service
public class OrderComboBiz extends BaseBiz<OrderComboMapper, OrderCombo,Long> {

	public OrderCombo getByOrderNo(String orderNo)
	{
		OrderCombo orderCombo = new OrderCombo();
		orderCombo.setOrderNo(orderNo);
		
		return this.selectOne(orderCombo);
	}
	

}
