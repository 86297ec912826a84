package com.belvenix.order.dto;

import lombok.Data;

/**
 * 退票审核DTO
 */
public @Data class AuditRefundOrderDTO {
	
	/** 退票ID **/
	private Long refundId;
	
	/** 业务类型 **/
	private String busType;
	
	/** 审核状态 **/
	private String auditFlag;
	
	/** 拒绝理由 **/
	private String rejectReason;
	
	
}
