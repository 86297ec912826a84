/*
 * Maps a TRAVEL_RECHARGE row recording one recharge for a travel agency: its travel id, the amount
 * recharged and the payment method used.
 */
package com.belvenix.usercenter.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社充值
 */
@Table(name = "TRAVEL_RECHARGE")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelRecharge extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 旅行社ID */
    @Column(name = "TRAVEL_ID")
    private Long travelId;

    /** 充值金额 */
    @Column(name = "RECHARGE_VALUE")
    private BigDecimal rechargeValue;

    /** 支付方式 */
    @Column(name = "PAY_TYPE")
    private String payType;

}
