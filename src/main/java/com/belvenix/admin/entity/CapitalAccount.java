/*
 * Maps a CAPITAL_ACCOUNT row: the reserve balance, credit amounts and points of one account.
 * CapitalAccountMapper.addLeftValue increments LEFT_VALUE, and CapitalAccountBiz reads it back
 * after a recharge. Lombok @Data generates the accessors, and equals and hashCode leave out the
 * BaseEntity fields.
 */
package com.belvenix.admin.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资金账户
 */
@Table(name = "CAPITAL_ACCOUNT")
@Data
@EqualsAndHashCode(callSuper = false)
public class CapitalAccount extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 账户名称 */
    @Column(name = "NAME")
    private String name;

    /** 备用金余额 */
    @Column(name = "LEFT_VALUE")
    private BigDecimal leftValue;

    /** 信用可用额度 */
    @Column(name = "CREDIT_LEFT_VALUE")
    private BigDecimal creditLeftValue;

    /** 信用已用额度 */
    @Column(name = "CREDIT_PAY_VALUE")
    private BigDecimal creditPayValue;

    /** 积分总数 */
    @Column(name = "POINT_TOTAL")
    private BigDecimal pointTotal;

    /** 剩余积分 */
    @Column(name = "POINT_LEFT")
    private BigDecimal pointLeft;

}
