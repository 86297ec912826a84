package com.belvenix.order.dto;

import lombok.Data;

/**
 * 跟踪、改签审核DTO
 */
public @Data class AuditEndorseOrderDTO {
	
	/** 改签ID **/
	private Long endorseId;
	
	/** 审核状态 **/
	private String auditStatus;
	
	/** 业务类型 **/
	private String busType;

}
