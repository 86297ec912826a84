/*
 * Ticket collection query by ID card, order number, phone or other codes, where the page number
 * and page size must be non-null.
 */
package com.belvenix.order.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class TakeTicketOrderVo  {
    /** 身份证号码 */
    String idCardNo;

    /** 订单号 */
    String orderNo;

    String checkCode;

    /** 电话号码 */
    String phone;

    /** 当前页　 */
    @NotNull(message = "当前页")
    Integer currPage;

    /** 每页数据 */
    @NotNull(message = "每页数量")
    Integer pageSize;

    String auxiliaryCode;

}
