package com.belvenix.order.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 补差换票记录查询
 */
@Data
public class OrderChangeVo {

    /** 订单号 */
    private String orderNo;
    /** 证件号 */
    private String idCard;
    /** 原票型 */
    private String oldModelName;
    /** 新票型 */
    private String modelName;
    /** 补差金额 */
    private BigDecimal opVal;
    /** 查询开始时间 */
    private String startTime;
    /** 查询结束时间 */
    private String endTime;
}
