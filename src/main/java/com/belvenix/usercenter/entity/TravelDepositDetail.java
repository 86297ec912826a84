/*
 * Maps a TRAVEL_DEPOSIT_DETAIL row: one deposit operation for a travel agency, with its operation
 * type, amount and the order number it relates to. TravelDepositDetailBiz offers only the
 * inherited BaseBiz operations on it.
 */
package com.belvenix.usercenter.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社保证金明细
 */
@Table(name = "TRAVEL_DEPOSIT_DETAIL")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelDepositDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 旅行社ID */
    @Column(name = "TRAVEL_ID")
    private Long travelId;

    /** 操作类型 */
    @Column(name = "OP_TYPE")
    private String opType;

    /** 操作金额 */
    @Column(name = "OP_VALUE")
    private BigDecimal opValue;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;

}
