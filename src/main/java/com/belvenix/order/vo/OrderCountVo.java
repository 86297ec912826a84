/*
 * Holds seven order and ticket tallies, all as Strings; Lombok @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.belvenix.order.vo;

import lombok.Data;

@Data
public class OrderCountVo {
	
	/** 订单总数 */
	private String orderTotal;
	
	/** 已核销订单数 */
	private String checkOrderTotal;
	
	/** 已核销门票数 */
	private String checkTicket;
	
	/** 已核销门票金额 */
	private String checkTicketMoney;
	
	/** 未核销订单数 */
	private String noCheckOrderTotal;
	
	/** 待核销门票数 */
	private String noCheckTicket;
	
	/** 退款订单数 */
	private String refundOrder;
}
