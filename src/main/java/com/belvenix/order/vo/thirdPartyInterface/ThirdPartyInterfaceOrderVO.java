/*
 * Plain Serializable holder for one third-party order with no logic of its own; Lombok @Data
 * generates accessors, equals, hashCode and toString from every field, so a new field also changes
 * equality and output.
 */
package com.belvenix.order.vo.thirdPartyInterface;

import java.io.Serializable;

import lombok.Data;

/**
 * 第三方订单
 */
@Data
public class ThirdPartyInterfaceOrderVO implements Serializable {

    /**
     * Boxed Long, so it can stay null until a value is set.
     */
    private Long id;

    private String tradeId;

    private String ticketModel;

    private String ticketModelName;

    /**
     * Held as a String while paySum is a Double, so comparing the two needs parsing first.
     */
    private String parkPrice;

    /**
     * Kept as text rather than a number.
     */
    private String userCount;

    /**
     * 实收金额
     */
    private Double paySum;

    /**
     * 收费时间
     */
    private String tradeDate;

    /**
     * 制单时间
     */
    private String makeTime;

    /**
     * 停车场编号
     */
    private String parkCode;

    /**
     * 停车场名称
     */
    private String parkFullName;

    /**
     * 操作员编号
     */
    private String operatorCode;

    /**
     * 操作员名称
     */
    private String operatorName;

    /**
     * 支付状态
     */
    private String status;

    /**
     * 支付状态名称
     */
    private String statusName;

    /**
     * 支付方式
     *
     */
    private String payTypeCode;

    /**
     * 支付方式名称
     */
    private String payTypeName;

    /**
     * 收费终端编号
     */
    private String posCode;

    /**
     * 收费终端名称
     */
    private String posName;

    /**
     * 入场记录条码
     */
    private String barCode;

    /**
     * 业务条码
     */
    private String moveBillNo;

    /**
     * 客户名称
     */
    private String clientfullname;

}
