/*
 * Adds one query that passes a filter entity and a way-type string straight to the mapper's
 * getOrderCheckLogs and returns its rows.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderCheckLogMapper;
import com.belvenix.order.entity.OrderCheckLog;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrderCheckLogBiz extends BaseBiz<OrderCheckLogMapper, OrderCheckLog,Long> {

	public List<OrderCheckLog> getOrderCheckLogs(OrderCheckLog entity, String wayType) {
		return mapper.getOrderCheckLogs(entity,wayType);
	}
	
}
