/*
 * Adds one query that passes a business id to the mapper's listHis and returns the history task
 * rows it finds as UfloHisTaskVo objects.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderCheckReportMapper;
import com.belvenix.order.entity.OrderCheckReport;
import com.belvenix.order.vo.UfloHisTaskVo;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrderCheckReportBiz extends BaseBiz<OrderCheckReportMapper, OrderCheckReport, Long> {

	public List<UfloHisTaskVo> listHis(String businessId) {
		return mapper.listHis(businessId);
	}
}
