/*
 * Exposes only the inherited BaseMapper operations for OrderSaleReport, adding nothing.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderSaleReport;

public interface OrderSaleReportMapper  extends BaseMapper<OrderSaleReport> {

}
