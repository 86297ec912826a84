/*
 * Contact details given when placing an order. Serializable so it can be stored or transferred as
 * a whole.
 */
package com.belvenix.order.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 下单联系人信息
 */
@Data
public class LinManDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 联系人姓名 */
    private String linkMan;
    /** 联系电话 */
    private String telephone;
    /** 证件类型 */
    private String cardType;
    /** 证件号 */
    private String idNo;
    /** 联系地址 */
    private String linkAddr;
    /** 备注 */
    private String remark;
}
