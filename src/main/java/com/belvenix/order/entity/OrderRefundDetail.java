/*
 * Holds one refund line as a record whose fields are bound by @Column to columns of
 * ORDER_REFUND_DETAIL, with the id kept in BaseEntity. Lombok @Data generates the getters,
 * setters, equals, hashCode and toString. @Accessors(chain = true) makes each generated setter
 * return the instance, so calls can be strung together.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * equals and hashCode cover only the fields declared here and ignore BaseEntity's state, so two
 * records with different ids but equal values compare equal. BigDecimal fields also compare by
 * scale, so a refundPrice of 1.0 against 1.00 makes two records unequal.
 */
@Table(name = "ORDER_REFUND_DETAIL")
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class OrderRefundDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 3585268202905492571L;
    @Column(name = "ORDER_NO")
    private String orderNo;
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    @Column(name = "REFUND_NO")
    private String refundNo;
    @Column(name = "ORDER_REFUND_ID")
    private Long orderRefundId;
    @Column(name = "REFUND_PRICE")
    private BigDecimal refundPrice;
    @Column(name = "REFUND_SUM")
    private BigDecimal refundSum;
    @Column(name = "REASON")
    private String reason;
    @Column(name = "REFUND_NUM")
    private Long refundNum;
    @Column(name = "INFO")
    private String info;
    @Column(name = "RATE_ID")
    private Long rateId;
    @Column(name = "RATE_NAME")
    private String rateName;
    @Column(name = "LINK_MANS")
    private String linkMans;
    @Column(name = "STATUS")
    private String status;
    @Column(name="REFUND_EXTERNAL_NO")
    private String refundExternalNo;
    @Column(name="RETREAT_CODE")
    private String retreatCode;
    
    
    public OrderRefundDetail() {
    }
    
    /**
     * Fills the nine core refund fields. rateId, rateName, linkMans, status, refundExternalNo and
     * retreatCode stay null until they are set.
     */
    public OrderRefundDetail(
            String orderNo,
            String orderDetailNo,
            String refundNo,
            Long orderRefundId,
            BigDecimal refundPrice,
            BigDecimal refundSum,
            String reason,
            Long refundNum,
            String info) {
        this.orderNo = orderNo ;
        this.orderDetailNo = orderDetailNo ;
        this.refundNo = refundNo;
        this.orderRefundId = orderRefundId;
        this.refundPrice = refundPrice;
        this.refundSum = refundSum;
        this.reason = reason;
        this.refundNum = refundNum;
        this.info = info;
    }
    
    /**
     * Only delegates, because the id is held by BaseEntity.
     */
    public Long getId() {
        return super.getId() ;
    }
    public void setId(Long id) {
        super.setId(id) ;
    }

    // Unlike the other setters, these two are not chainable
    public void setRateId(Long rateId) {
        this.rateId = rateId;
    }

    public void setRateName(String rateName) {
        this.rateName = rateName;
    }
}
