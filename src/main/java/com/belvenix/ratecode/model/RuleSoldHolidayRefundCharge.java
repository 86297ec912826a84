package com.belvenix.ratecode.model;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 节假日退票手续费档位：游玩日前 beforeDays 天及以上退票时按本档收取
 */
@Data
public class RuleSoldHolidayRefundCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 距游玩日的天数下限 */
    private Integer beforeDays;
    /** 收费方式 FIXED 每件固定金额，PERCENT 按退款金额的百分比 */
    private String chargeType;
    /** 收费金额或百分比 */
    private BigDecimal chargeValue;
}
