/*
 * Maps one row of PAY_ORDER to an object whose accessors Lombok generates, with setters that
 * return the object so calls chain. Setting the pay type also fills payTypeView through
 * PayTypeViewEnum.getKey, so the two columns stay in step unless the view is set afterwards.
 */
package com.belvenix.order.entity;

import com.belvenix.common.enums.pay.PayTypeViewEnum;
import com.belvenix.core.entity.BaseEntity;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Table(name = "PAY_ORDER")
public class PayOrderDO extends BaseEntity<Long> {

    @Column(name = "PAY_ORDER_NO")
    private String payOrderNo;

    @Column(name = "USER_TYPE")
    private String userType;

    @Column(name = "USER_DISTRIBUTOR_ID")
    private Long userDistributorId;

    @Column(name = "BUSINESS_TYPE")
    private String businessType;

    @Column(name = "EXTERNAL_ORDER_NO")
    private String externalOrderNo;

    @Column(name = "PAY_TYPE")
    private String payType;

    @Column(name = "PAY_TYPE_VIEW")
    private String payTypeView;

    @Column(name = "PAY_STATUS")
    private String payStatus;

    @Column(name = "PAY_TIME")
    private Date payTime;

    @Column(name = "PAY_SUM")
    private BigDecimal paySum;

    @Column(name = "POINT_SUM")
    private BigDecimal pointSum;

    @Column(name = "ORDER_DESCRIPTION")
    private String orderDescription;

    @Column(name = "ORDER_INFO_JSON")
    private String orderInfoJson;

    @Column(name = "POS_CODE")
    private String posCode;

    /**
     * Also derives the display pay type from the given pay type.
     */
    public PayOrderDO setPayType(String payType) {
        this.payType = payType;
        // A null or empty pay type leaves payTypeView as it was rather than clearing it.
        if (StrUtil.isNotEmpty(payType)){
            payTypeView = PayTypeViewEnum.getKey(payType);
        }
        return this;
    }

    /**
     * Because it is written by hand, Lombok generates no setter here. It returns void, so it ends
     * a chain, and calling it after setPayType replaces the derived value.
     */
    public void setPayTypeView(String payTypeView) {
        this.payTypeView = payTypeView;
    }
}
