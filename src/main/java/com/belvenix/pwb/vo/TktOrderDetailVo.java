/*
 * A serializable order-detail view that carries both the numeric ids and the string numbers of the
 * order and its detail, plus rate name, amount, refund amount, price and barcode.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单明细
 */
@Data
public class TktOrderDetailVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;
    private String orderNo;
    private Long orderDetailId;
    private String orderDetailNo;
    private String rateName;
    private Long amount;
    private Long refundAmount;
    private BigDecimal price;
    private String barcode;
}
