package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.TravelRechargeReportMapper;
import com.belvenix.order.entity.TravelRechargeReport;

import org.springframework.stereotype.Service;

/**
 * <p>   服务类
 */
@Service
public class TravelRechargeReportBiz extends BaseBiz<TravelRechargeReportMapper, TravelRechargeReport,Long> {
}
