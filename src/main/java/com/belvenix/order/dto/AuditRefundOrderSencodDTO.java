package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;

import java.util.List;

import lombok.Data;

/**
 * 退票审核二次封装DTO
 */
public @Data class AuditRefundOrderSencodDTO {
	
	/** 同步平台 */
	private String syncPlatForm;
	
	/** 退票明细表*/
	private List<OrderRefundDetail> orderRefundDetails;
	
	/** 订单退款基本信息*/
	private OrderRefund orderRefund;
	
	/** 订单信息表*/
	private OrderInfo orderInfo;
	
	/** 审核状态 */
	private String auditFlag;
	
	/** 拒绝理由 */
	private String rejectReason;

}
