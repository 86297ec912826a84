/*
 * One price-difference ticket exchange in ORDER_CHANGE_LOG. It links the original order (orderId)
 * to the top-up order (newOrderId) and records who made the exchange at which window. It keeps the
 * old and new ticket model as pairs of code, name and price, plus the amount paid and how it was
 * paid. Nothing here computes opVal from the two prices; whoever fills the record supplies it.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 补差换票记录
 */
@Table(name = "ORDER_CHANGE_LOG")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderChangeLog extends BaseEntity<Long> {

    /**
     * Column names such as OLD_PIRCE and OP_PIRCE are spelled this way in the table, and the
     * fields follow them.
     */
    private static final long serialVersionUID = 1L;

    /** 原订单ID */
    @Column(name = "ORDER_ID")
    private Long orderId;
    /** 补差订单ID */
    @Column(name = "NEW_ORDER_ID")
    private Long newOrderId;
    /** 窗口编码 */
    @Column(name = "POS_CODE")
    private String posCode;
    /** 售票员ID */
    @Column(name = "SELLER_ID")
    private Long sellerId;
    /** 售票员 */
    @Column(name = "SELLER")
    private String seller;
    /** 游客证件号 */
    @Column(name = "ID_CARD")
    private String idCard;
    /** 原票型编码 */
    @Column(name = "OLD_MODEL_CODE")
    private String oldModelCode;
    /** 原票型名称 */
    @Column(name = "OLD_MODEL_NAME")
    private String oldModelName;
    /** 原票价 */
    @Column(name = "OLD_PIRCE")
    private BigDecimal oldPirce;
    /** 更换票型编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;
    /** 更换票型名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;
    /** 更换票价 */
    @Column(name = "OP_PIRCE")
    private BigDecimal opPirce;
    /** 补差金额 */
    @Column(name = "OP_VAL")
    private BigDecimal opVal;
    /** 支付方式 */
    @Column(name = "OPERATE_TYPE")
    private String operateType;
    /** 描述 */
    @Column(name = "CONTENT")
    private String content;
    /** 备注 */
    @Column(name = "REMARK")
    private String remark;
}
