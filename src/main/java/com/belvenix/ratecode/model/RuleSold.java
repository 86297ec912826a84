package com.belvenix.ratecode.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 售后规则(退票、改签、核销期限)，各属性来自规则项(RULE_INFO)中同名的编码；
 * holidayRefundCharges 的规则项值是 JSON 数组
 */
@Data
public class RuleSold implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否可退 T/F，为空视为可退 */
    private String isRetreat;
    /** 游玩日前几天(含当天 23:59:59)之前可退，为空不限 */
    private Integer retreatDays;
    /** 退票是否需要审核 T/F */
    private String isRetreatAudit;
    /** 改签是否需要审核 T/F */
    private String isChangeAudit;
    /** 是否过期自动核销 T/F */
    private String isOverDueCheck;
    /** 核销期限类型：绝对日期或相对天数 */
    private String checkPeriodType;
    /** 绝对核销日期 */
    private String checkAbsoluteDate;
    /** 游玩日后的相对核销天数 */
    private Integer checkRelativeDay;
    /** 相对核销时刻 HH:mm */
    private String checkRelativeTime;
    /** 退票手续费方式 FIXED 每件固定金额，PERCENT 按退款金额的百分比 */
    private String refundChargeType;
    /** 退票手续费金额或百分比 */
    private BigDecimal refundChargeValue;
    /** 节假日退票手续费档位 */
    private List<RuleSoldHolidayRefundCharge> holidayRefundCharges;
}
