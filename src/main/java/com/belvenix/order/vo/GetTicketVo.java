/*
 * Request to collect an order's tickets; order number, ticket-holder ID JSON and window MAC are
 * required when validated.
 */
package com.belvenix.order.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class GetTicketVo {
	@NotNull(message = "订单ID不能为空")
	private String orderNo;
	@NotNull(message = "确认的出票人实名制证件不能为空")
	private String linkMansJson;
	@NotNull(message = "窗口Mac不能为空")
	private String posMac;//下单的MAC地址
	private String remark;

	private String payOrderNo;
	
}
