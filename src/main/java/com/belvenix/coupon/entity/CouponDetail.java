/*
 * Coupon row in COUPON_DETAIL, mapped column by column, with Lombok generating the accessors.
 * CouponDetailBiz reads its limits when redeeming it and writes useFlag, orderNo and useTime.
 * Because callSuper is false, equals and hashCode use only the fields declared here. Two coupons
 * with different ids but identical columns therefore compare equal.
 */
package com.belvenix.coupon.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 优惠券
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "COUPON_DETAIL")
public class CouponDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 券号 */
    @Column(name = "COUPON_CODE")
    private String couponCode;

    /** 校验码 */
    @Column(name = "CHECK_CODE")
    private String checkCode;

    /** 所属会员ID */
    @Column(name = "LEAGUER_ID")
    private Long leaguerId;

    /** 适用产品类型，为空表示不限 */
    @Column(name = "PRODUCT_TYPE")
    private String productType;

    /** 适用产品编码，为空表示不限 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 最低订单金额 */
    @Column(name = "MIN_SUM")
    private BigDecimal minSum;

    /** 面值 */
    @Column(name = "FACE_VALUE")
    private BigDecimal faceValue;

    /** 生效时间 */
    @Column(name = "BEGIN_TIME")
    private Date beginTime;

    /** 失效时间 */
    @Column(name = "END_TIME")
    private Date endTime;

    /** 已使用标志 T/F */
    @Column(name = "USE_FLAG")
    private String useFlag;

    /** 使用的订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;

    /** 使用时间 */
    @Column(name = "USE_TIME")
    private Date useTime;
}
