/*
 * Visitor data for a refund request, mirroring the person fields of OrderDetailModel. It holds
 * ids, product and certificate details, but no prices or dates.
 */
package com.belvenix.order.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 地心退单游客信息(由OrderDetailModel拷贝)
 */
@Data
public class OrderDetailModelDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 人员ID */
    private Long id;
    /** 订单号 */
    private String orderNo;
    /** 子订单号 */
    private String orderDetailNo;
    /** 产品编码 */
    private String modelCode;
    /** 产品名称 */
    private String modelName;
    /** 姓名 */
    private String linkMan;
    /** 电话 */
    private String telephone;
    /** 证件类型 */
    private String idcardType;
    /** 证件号 */
    private String idcardNo;
    /** 主证件类型 */
    private String mainIdcardType;
    /** 主证件号 */
    private String mainIdcard;
}
