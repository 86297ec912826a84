package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleSold;

import lombok.Data;

/**
 * 改签接收第二个参数DTO
 */
public @Data class EndorseOrderSecondDTO {

	/** 订单信息*/
	private OrderInfo orderInfo;
	
	/** 订单明细*/
	private OrderDetail orderDetail;
	
	/** 产品实体*/
	private Ratecode ratecode;
	
	/** 规则*/
	private RuleSold ruleSold;
	
	/** 改签DTO*/
	private EndorseOrderDTO endorseOrderDTO;

	
}
