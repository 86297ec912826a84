/*
 * Maps a CAPITAL_ACCOUNT_DETAIL row: one operation on a capital account, with the amount moved and
 * the balances after it. CapitalAccountBiz finds a record by serialNo, reads opValue as the
 * recharge amount, and after crediting copies the account balance into leftValue. payStatus is the
 * flag that CapitalAccountDetailMapper.markPaid sets to 'T', so each recharge is credited only
 * once. Lombok @Data supplies the accessors, and equals and hashCode leave out the BaseEntity
 * fields.
 */
package com.belvenix.admin.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资金账户流水
 */
@Table(name = "CAPITAL_ACCOUNT_DETAIL")
@Data
@EqualsAndHashCode(callSuper = false)
public class CapitalAccountDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 资金账户ID */
    @Column(name = "CAPITAL_ACCOUNT_ID")
    private Long capitalAccountId;

    /** 资金账户名称 */
    @Column(name = "CAPITAL_ACCOUNT_NAME")
    private String capitalAccountName;

    /** 操作人ID */
    @Column(name = "OPERNATOR_ID")
    private Long opernatorId;

    /** 操作人 */
    @Column(name = "OPERNATOR_NAME")
    private String opernatorName;

    /** 操作类型 */
    @Column(name = "OP_TYPE")
    private String opType;

    /** 操作金额 */
    @Column(name = "OP_VALUE")
    private BigDecimal opValue;

    /** 支付单号 */
    @Column(name = "PAY_ORDER_NO")
    private String payOrderNo;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;

    /** 流水号 */
    @Column(name = "SERIAL_NO")
    private String serialNo;

    /** 账户类型 */
    @Column(name = "ACCOUNT_TYPE")
    private String accountType;

    /** 操作后备用金余额 */
    @Column(name = "LEFT_VALUE")
    private BigDecimal leftValue;

    /** 操作后信用可用额度 */
    @Column(name = "CREDIT_LEFT_VALUE")
    private BigDecimal creditLeftValue;

    /** 操作后剩余积分 */
    @Column(name = "POINT_LEFT_VALUE")
    private BigDecimal pointLeftValue;

    /** 备注 */
    @Column(name = "REMARK")
    private String remark;

    /** 充值是否已入账：T/F */
    @Column(name = "PAY_STATUS")
    private String payStatus;

}
