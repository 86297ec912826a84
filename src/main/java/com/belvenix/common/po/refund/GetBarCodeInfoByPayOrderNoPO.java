/*
 * Barcode row looked up by payment order number for refunds; Lombok @Data generates the accessors,
 * so the field uesedFlag gives getUesedFlag and setUesedFlag.
 */
package com.belvenix.common.po.refund;

import lombok.Data;

import java.io.Serializable;

/**
 * 按支付订单号查询的条码信息（退款用）。
 */
@Data
public class GetBarCodeInfoByPayOrderNoPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 支付订单号 */
    private String payOrderNo;

    /** 订单号 */
    private String orderNo;

    /** 条码 */
    private String barcode;

    /** 条码是否已使用（T/F） */
    private String uesedFlag;

    /** 条码是否已打印（T/F） */
    private String printFlag;
}
