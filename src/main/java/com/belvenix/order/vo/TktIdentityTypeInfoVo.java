/*
 * Pairs a ticket barcode with an ID number and face-binding data. The binding flag is a String,
 * while the binding count is a Long.
 */
package com.belvenix.order.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 订单身份特征(条码-证件)信息
 */
@Data
public class TktIdentityTypeInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 条码 */
    private String barCode;
    /** 证件号 */
    private String cardNum;
    /** 类型 */
    private String tempType;
    /** 是否已绑定人脸 */
    private String isBindFace;
    /** 人脸绑定次数 */
    private Long bindFaceNum;
}
