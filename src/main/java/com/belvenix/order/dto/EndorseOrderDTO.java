package com.belvenix.order.dto;

import java.util.Date;

import lombok.Data;

/**
 * 改签DTO
 */
public @Data class EndorseOrderDTO {

	/** 需要改签的订单明细ID **/
	private Long orderDetailId;
	
	/** 改签开始日期 **/
	private Date endorseStartDate;
	
	/** 改签结束日期 **/
	private Date endorseEndDate;
	
	/** 业务类型 **/
	private String busType;
	
	/** sessionID **/
	private Long sessionId;
}
