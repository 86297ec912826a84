/*
 * MyBatis mapper for TravelRechargeReport rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.TravelRechargeReport;

public interface TravelRechargeReportMapper extends BaseMapper<TravelRechargeReport> {

}
