/*
 * Handles order report records and returns the workflow task history for a registration number
 * through the mapper's listHis query.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderBookReportMapper;
import com.belvenix.order.entity.OrderBookReport;
import com.belvenix.order.vo.UfloHisTaskVo;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 订单报备 业务类
 * </p>
 *
 */
@Service
public class OrderBookReportBiz extends BaseBiz<OrderBookReportMapper, OrderBookReport,Long> {

	/**
	  *@description : 获取历史流程
	  */
	public List<UfloHisTaskVo> listHis(String regNo){
		return mapper.listHis(regNo);
	}
}
