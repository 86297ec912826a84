/*
 * Maps a TRAVEL_DEPOSIT row holding a travel agency's deposit balance, linked by travel id;
 * TravelDepositDetail rows carry individual operations for the same travel id.
 */
package com.belvenix.usercenter.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社保证金
 */
@Table(name = "TRAVEL_DEPOSIT")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelDeposit extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 旅行社ID */
    @Column(name = "TRAVEL_ID")
    private Long travelId;

    /** 保证金余额 */
    @Column(name = "DEPOSIT_VALUE")
    private BigDecimal depositValue;

}
