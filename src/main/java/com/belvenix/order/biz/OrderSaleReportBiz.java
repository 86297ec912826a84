package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderSaleReportMapper;
import com.belvenix.order.entity.OrderSaleReport;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 销售统计
 * </p>
 *
 */
@Service
public class OrderSaleReportBiz extends BaseBiz<OrderSaleReportMapper, OrderSaleReport, Long> {


}
