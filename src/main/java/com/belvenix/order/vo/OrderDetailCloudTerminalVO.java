/*
 * Carries one ticket detail row for cloud-terminal checking. Every field except the BigDecimal
 * amount is a String, and Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.belvenix.order.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 云终端检票明细
 */
@Data
public class OrderDetailCloudTerminalVO implements Serializable {

    /**
     * Fixed serialization version; keep it unchanged while serialized copies must stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 明细ID */
    private String id;
    /** 条码 */
    private String barcode;
    /** 票型名称 */
    private String rateName;
    /** 人数 */
    private String amount;
    /** 使用人数 */
    private String useTime;
    /** 使用状态 */
    private String useflag;
    /** 有效开始时间 */
    private String startDate;
    /** 有效结束时间 */
    private String endDate;
    /** 金额 */
    private BigDecimal paySum;
}
