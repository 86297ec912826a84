/*
 * Row in THIRD_PARTY_INTERFACE_ORDER mapping a single column of its own, the order number;
 * equals/hashCode compare only that number.
 */
package com.belvenix.order.entity.thirdPartyInterface;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 第三方接口订单
 */
@Table(name = "THIRD_PARTY_INTERFACE_ORDER")
@Data
@EqualsAndHashCode(callSuper = false)
public class ThirdPartyInterfaceOrder extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
}
