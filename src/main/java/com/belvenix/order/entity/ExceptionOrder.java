/*
 * Maps one row of the EXCEPTION_ORDER table: an order's number and string id, its pay, refund, fee
 * and check amounts, and a free-text remark. Lombok generates the accessors, and the id accessors
 * only pass through to BaseEntity with the key type fixed as Long.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Table(name = "EXCEPTION_ORDER")
@Getter
@Setter
public class ExceptionOrder extends BaseEntity<Long> {

    private static final long serialVersionUID = 6251537973325883966L;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "ORDER_ID")
    private String orderId;

    /**
     * Amounts use BigDecimal, so they keep their exact decimal values.
     */
    @Column(name = "PAY_SUM")
    private BigDecimal paySum;

    @Column(name = "REFUND_SUM")
    private BigDecimal refundSum;

    @Column(name = "FEE_SUM")
    private BigDecimal feeSum;

    @Column(name = "CHECK_SUM")
    private BigDecimal checkSum;

    @Column(name = "REMARK")
    private String remark;

    @Override
    public Long getId() {
        return super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }
}
