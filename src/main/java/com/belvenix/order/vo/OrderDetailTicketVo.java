/*
 * Input for an order operation; @NotNull rejects a null orderNo or posMac when bean validation is
 * applied, though empty strings pass.
 */
package com.belvenix.order.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class OrderDetailTicketVo{

    @NotNull(message = "订单ID不能为空")
    private String orderNo;
    @NotNull(message = "窗口Mac不能为空")
    private String posMac;
    private String remark;
    //支付流水号
    private String payOrderNo;
    //部分退的订单详情的id（多个时用非法字符隔开）
    private String orderDetails;
}
