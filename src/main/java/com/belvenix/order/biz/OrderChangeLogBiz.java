package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderChangeLogMapper;
import com.belvenix.order.entity.OrderChangeLog;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 订单变更日志 业务类
 * </p>
 *
 */
@Service
public class OrderChangeLogBiz extends BaseBiz<OrderChangeLogMapper, OrderChangeLog,Long> {
	
}
