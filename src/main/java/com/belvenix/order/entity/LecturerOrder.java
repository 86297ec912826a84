/*
 * Maps one row of LECTURER_ORDER, linking an order to a travel, a lecturer, a charge rule and a
 * park, along with its price, verify and refund state, seller and clearing fields. Lombok @Data
 * generates the accessors, equals and hashCode. Because @Data does not include the superclass by
 * default, the inherited id takes no part in equality.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;

/**
 * 讲解员服务订单
 */
@Table(name = "LECTURER_ORDER")
@Data
public class LecturerOrder extends BaseEntity<Long> {

    private static final long serialVersionUID = 6224282789889285122L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "TRAVEL_ID")
    private Long travelId;

    @Column(name = "TRAVEL_NAME")
    private String travelName;

    @Column(name = "LECTURER_ID")
    private Long lecturerId;

    @Column(name = "LECTURER_NAME")
    private String lecturerName;

    @Column(name = "CHARGE_RULE_ID")
    private Long chargeRuleId;

    @Column(name = "PRICE")
    private BigDecimal price;

    @Column(name = "LEFT_AMOUNT")
    private Long leftAmount;

    //核销状态
    @Column(name = "VERIFY_STATUS")
    private Long verifyStatus;

    //退款状态
    @Column(name = "REFUND_STATUS")
    private Long refundStatus;


    //'入园园区id',
    @Column(name = "PARK_ID")
    private Long parkId;

    //'入园园区名称'
    @Column(name = "PARK_NAME")
    private String parkName;

    @Column(name = "POS_CODE")
    private String posCode;

    //销售端
    @Column(name = "SELLER_ID")
    private Long sellerId;

    @Column(name = "SELLER")
    private String seller;

    //清算状态
    @Column(name = "BALANCE_FLAG")
    private String balanceFlag;

    @Column(name = "BALANCE_TIME")
    private Date balanceTime;

    @Override
    public Long getId() {
        return super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }

}
