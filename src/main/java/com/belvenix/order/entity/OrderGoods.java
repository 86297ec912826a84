/*
 * Maps one row of ORDER_GOODS, the shipping record of a goods order line. The row links to its
 * detail row by both ORDER_DETAIL_ID and ORDER_DETAIL_NO, and to the whole order by ORDER_NO.
 * Lombok generates the accessors, and equals/hashCode leave out BaseEntity state, so two rows with
 * the same column values compare equal. Spring binding reads deliverTime from text in the form
 * yyyy-MM-dd HH:mm:ss.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 商品订单配送信息
 */
@Table(name = "ORDER_GOODS")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderGoods extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单明细ID */
    @Column(name = "ORDER_DETAIL_ID")
    private Long orderDetailId;
    /** 订单明细号 */
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 配送方式(配送/自提) */
    @Column(name = "SEND_TYPE")
    private String sendType;
    /** 邮费 */
    @Column(name = "POSTAGE")
    private BigDecimal postage;
    /** 发货状态 */
    @Column(name = "STATUS")
    private String status;
    /** 快递公司 */
    @Column(name = "EXPRESS_TYPE")
    private String expressType;
    /** 快递单号 */
    @Column(name = "EXPRESS_NO")
    private String expressNo;
    /** 发货时间 */
    @Column(name = "DELIVER_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date deliverTime;
}
