/*
 * Maps one row of SING_TRANS. Each row ties an order number and service code to a travel id and
 * name, with a total amount, the amounts left and already verified, and a verify status code.
 * Every accessor is a plain read or write.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "SING_TRANS")
public class SingTrans extends BaseEntity<Long> {
    private static final long serialVersionUID = 2482811342661221787L;


    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "TRAVEL_ID")
    private Long travelId;

    @Column(name = "TRAVEL_NAME")
    private String travelName;

    /**
     * Total, left and already-verified amounts are set one by one. The class does not tie them
     * together, so changing one leaves the others as they were.
     */
    @Column(name = "TOTAL_SUM")
    private BigDecimal totalSum;

    @Column(name = "LEFT_VERIFY")
    private BigDecimal leftVerify;

    @Column(name = "ALREADY_VERIFY")
    private BigDecimal alreadyVerify;

    /**
     * Kept as a Long code; its allowed values are not defined in this class.
     */
    @Column(name = "VERIFY_STATUS")
    private Long verifyStatus;

    
    /**
     * Delegates to BaseEntity; the id is not stored in this class.
     */
    public Long getId() {
        return super.getId();
    }
    public void setId(Long id) {
        super.setId(id);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Long getTravelId() {
        return travelId;
    }

    public void setTravelId(Long travelId) {
        this.travelId = travelId;
    }

    public String getTravelName() {
        return travelName;
    }

    public void setTravelName(String travelName) {
        this.travelName = travelName;
    }

    public BigDecimal getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(BigDecimal totalSum) {
        this.totalSum = totalSum;
    }

    public BigDecimal getLeftVerify() {
        return leftVerify;
    }

    public void setLeftVerify(BigDecimal leftVerify) {
        this.leftVerify = leftVerify;
    }

    public BigDecimal getAlreadyVerify() {
        return alreadyVerify;
    }

    public void setAlreadyVerify(BigDecimal alreadyVerify) {
        this.alreadyVerify = alreadyVerify;
    }

    /**
     * Returns null when no status was set, and unboxing that into a long throws
     * NullPointerException.
     */
    public Long getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(Long verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
