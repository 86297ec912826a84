/*
 * One visitor on an order, with identity and contact data and a verification status. It is linked
 * to the order and detail line by number.
 */
package com.belvenix.order.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 订单游客(联系人)信息
 */
@Data
public class OrderLinkManDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 人员ID */
    private Long id;
    /** 订单号 */
    private String orderNo;
    /** 订单明细号 */
    private String orderDetailNo;
    /** 姓名 */
    private String linkMan;
    /** 电话 */
    private String telephone;
    /** 证件类型 */
    private String idType;
    /** 证件号 */
    private String idNo;
    /** 核销状态 */
    private String checked;
}
