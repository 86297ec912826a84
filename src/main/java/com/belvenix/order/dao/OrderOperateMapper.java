/*
 * Extends BaseMapper for OrderOperate with three overdue-order list queries that take no
 * arguments, so their time limits live in the statements.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderOperate;

import java.util.List;

public interface OrderOperateMapper extends BaseMapper<OrderOperate> {
	/**
	 * 查询支付超时的订单
	 *
	 * @return
	 */
	List<OrderOperate> listPayOverdue();
    /**
     * 查询支付超时的订单
     *
     * @return
     */
    List<OrderOperate> listBtPayOverdue();
	/**
	 * 查询检票超时的订单
	 *
	 * @return
	 */
	List<OrderOperate> listCheckOverdue();
}
