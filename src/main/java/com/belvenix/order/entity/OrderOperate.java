/*
 * A scheduled order action in ORDER_OPERATE: the order number, an action type code and the time
 * the action falls due, plus an optional remark.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 订单定时操作记录(到点执行支付超时、检票超时等处理)
 */
@Table(name = "ORDER_OPERATE")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderOperate extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 操作类型 */
    @Column(name = "OPERATE_TYPE")
    private String operateType;
    /** 执行时间 */
    @Column(name = "OPERATE_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date operateTime;
    /** 备注 */
    @Column(name = "REMARK")
    private String remark;

    /**
     * No-argument form for frameworks that create the row first and then fill it through setters.
     */
    public OrderOperate() {
    }

    /**
     * Fills the three fields a scheduled action needs; remark and any BaseEntity fields stay unset
     * until set separately.
     */
    public OrderOperate(String orderNo, String operateType, Date operateTime) {
        this.orderNo = orderNo;
        this.operateType = operateType;
        this.operateTime = operateTime;
    }
}
