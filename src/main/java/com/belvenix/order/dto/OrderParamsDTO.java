/*
 * Window ticket-sale order parameters: sale channel, seller and distributor, point of sale,
 * payment type, total amount, presale flag and invoice numbering.
 */
package com.belvenix.order.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 窗口售票下单参数
 */
@Data
public class OrderParamsDTO implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable as long as the declared
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 渠道来源(window) */
    private String orderFlag;
    /** 业态类型 */
    private String busiType;
    /** 支付订单号 */
    private String payOrderNo;
    /** 售票员ID */
    private Long sellerId;
    /** 分销商ID */
    private Long distributorId;
    /** 游客类型 */
    private String touristType;
    /** 账户类型 */
    private String accountType;
    /** 下单渠道 */
    private String wayType;
    /** 企业编码 */
    private String corpCode;
    /** 窗口编码 */
    private String posCode;
    /** 区域编码 */
    private String areaCode;
    /** 支付方式 */
    private String payType;
    /** 订单总金额 */
    private BigDecimal totalSum;
    /** 是否预售 */
    private String isPresell;
    /** 发票前缀 */
    private String invoiceprefix;
    /** 起始发票号 */
    private String firstInvoice;
    /** 备注 */
    private String remark;
}
