/*
 * A real-name visitor. In one-person-one-ticket sales the visitor carries a barcode. Serializable
 * because it is cached with the order parameters.
 */
package com.belvenix.order.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 实名游客(一人一票时带条码)，随下单参数缓存到redis
 */
@Data
public class LinkManDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 姓名 */
    private String name;
    /** 电话 */
    private String tel;
    /** 证件类型 */
    private String cardType;
    /** 证件号 */
    private String cardNo;
    /** 票型编码 */
    private String modelCode;
    /** 条码 */
    private String barCode;
    /** 是否实名游客 */
    private Boolean linkManflag;
    /** 条码是否已使用 */
    private Boolean insertflag;
}
