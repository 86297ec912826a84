/*
 * Real-name visitor data: name, phone, one certificate, and a main certificate as a separate type
 * and number pair.
 */
package com.belvenix.order.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 实名制游客信息
 */
@Data
public class RealNameDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 姓名 */
    private String name;
    /** 电话 */
    private String phone;
    /** 证件类型 */
    private String cardType;
    /** 证件号 */
    private String idCard;
    /** 主证件类型 */
    private String idType;
    /** 主证件号 */
    private String idNo;
}
