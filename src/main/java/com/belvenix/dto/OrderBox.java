/*
 * One body for two report messages: verification fills checkTime and checkAmount, rebooking fills
 * startDate and endDate, and unused fields stay null.
 */
package com.belvenix.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 报表消息体：核销（明细号、核销时间、核销数量）或改签（明细号、新的游玩起止日期）
 */
@Data
public class OrderBox implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 订单明细号 */
    private String orderDetailNo;
    /** 游玩开始日期 */
    private Date startDate;
    /** 游玩结束日期 */
    private Date endDate;
    /** 核销时间 */
    private Date checkTime;
    /** 核销数量 */
    private Long checkAmount;
}
