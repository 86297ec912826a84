/*
 * Input to RuleProductBiz. ruleCode selects the rule, and a checkType of SOLD_RETREAT selects the
 * refund check while any other value selects the purchase check. amount and travelDate feed the
 * quantity, date and refund deadline checks, and rateName, or rateCode when the name is blank,
 * labels error messages.
 */
package com.belvenix.ratecode.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 规则校验参数：按渠道码的购买规则或售后规则校验一次购买、退票
 */
@Data
public class RuleCheck implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 售后规则的退票校验 */
    public static final String SOLD_RETREAT = "SOLD_RETREAT";

    /** 规则编码 */
    private String ruleCode;
    /** 渠道码 */
    private String rateCode;
    /** 购买人手机号 */
    private String mobile;
    /** 购买人证件号 */
    private String idcard;
    /** 购买数量 */
    private Integer amount;
    /** 游玩日期 */
    private Date travelDate;
    /** 校验类型：SOLD_RETREAT 为退票校验，为空时是购买校验 */
    private String checkType;
    /** 渠道码名称，用于提示 */
    private String rateName;
    /** 实名制游客证件号，逗号分隔 */
    private String realNameidcards;

    /**
     * Declared explicitly, because declaring the other constructor removes the default one.
     */
    public RuleCheck() {
    }

    /**
     * Sets every field except realNameidcards, which stays null until its setter is called.
     */
    public RuleCheck(String ruleCode, String rateCode, String mobile, String idcard, Integer amount, Date travelDate,
            String checkType, String rateName) {
        this.ruleCode = ruleCode;
        this.rateCode = rateCode;
        this.mobile = mobile;
        this.idcard = idcard;
        this.amount = amount;
        this.travelDate = travelDate;
        this.checkType = checkType;
        this.rateName = rateName;
    }
}
