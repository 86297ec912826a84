/*
 * Turns stored rules into model objects and applies them. getRuleByCode reads the rule header,
 * creates a RuleBuy or a RuleSold according to the rule type, and copies each rule item onto the
 * property with the same name. checkRule uses that model to validate a purchase or a refund
 * described by a RuleCheck and throws BusinessException on any breach. The fee methods load the
 * sold rule the same way and compute a refund charge through charge. Rule items are read from the
 * database again on each call.
 */
package com.belvenix.ratecode.biz;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.ratecode.dao.RuleProductMapper;
import com.belvenix.ratecode.entity.RuleInfo;
import com.belvenix.ratecode.entity.RuleProduct;
import com.belvenix.ratecode.model.RuleBuy;
import com.belvenix.ratecode.model.RuleCheck;
import com.belvenix.ratecode.model.RuleSold;
import com.belvenix.ratecode.model.RuleSoldHolidayRefundCharge;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import tk.mybatis.mapper.entity.Example;

/**
 * 规则：购买规则(RuleBuy)和售后规则(RuleSold)。规则的各项设置存在规则项(RULE_INFO)中，
 * 规则项编码就是规则模型的属性名。
 */
@Service
public class RuleProductBiz extends BaseBiz<RuleProductMapper, RuleProduct, Long> {

    /** 规则类型：购买规则 */
    private static final String RULE_TYPE_BUY = "BUY";
    /** 规则类型：售后规则 */
    private static final String RULE_TYPE_SOLD = "SOLD";
    /** 手续费方式：每件固定金额 */
    private static final String CHARGE_FIXED = "FIXED";
    /** 手续费方式：按退款金额的百分比 */
    private static final String CHARGE_PERCENT = "PERCENT";

    /**
     * Shared Jackson mapper, used only to parse the JSON values of list properties.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    private RuleInfoBiz ruleInfoBiz;

    /**
     * 按规则编码取规则，没有时返回 null
     */
    public RuleProduct getRuleProductByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(RuleProduct.class);
        example.createCriteria().andEqualTo("code", code);
        // Duplicate codes resolve to the row with the highest id.
        example.orderBy("id").desc();
        List<RuleProduct> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按规则编码取规则模型：购买规则为 RuleBuy，售后规则为 RuleSold。规则不存在时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T> T getRuleByCode(String code) {
        RuleProduct product = getRuleProductByCode(code);
        if (product == null) {
            return null;
        }
        Object rule;
        // Any type other than BUY or SOLD is rejected, so callers only get one of the two models.
        if (RULE_TYPE_BUY.equals(product.getRuleType())) {
            rule = new RuleBuy();
        } else if (RULE_TYPE_SOLD.equals(product.getRuleType())) {
            rule = new RuleSold();
        } else {
            throw new BusinessException(String.format("规则%s的类型%s无效", code, product.getRuleType()));
        }
        BeanWrapper wrapper = new BeanWrapperImpl(rule);
        // Items come in ascending id order, so a later item with the same code overwrites an
        // earlier one.
        for (RuleInfo info : ruleInfoBiz.listByRuleProductId(product.getId())) {
            String property = info.getCode();
            // Items whose code is not a writable property, or whose value is blank, are skipped,
            // and that property keeps its default.
            if (StringUtils.isBlank(property) || !wrapper.isWritableProperty(property) || StringUtils.isBlank(info.getValue())) {
                continue;
            }
            try {
                // List properties take a JSON array built with the property's full generic type,
                // so the elements become the declared element class instead of maps.
                if (List.class.isAssignableFrom(wrapper.getPropertyType(property))) {
                    JavaType type = JSON.getTypeFactory().constructType(
                            wrapper.getPropertyTypeDescriptor(property).getResolvableType().getType());
                    wrapper.setPropertyValue(property, JSON.readValue(info.getValue(), type));
                } else {
                    // Other values are trimmed and passed to the wrapper's type conversion; e.g. "
                    // 2 " becomes Integer 2 for minOrder.
                    wrapper.setPropertyValue(property, info.getValue().trim());
                }
            } catch (Exception e) {
                // Any conversion or JSON failure surfaces as a BusinessException that names the
                // rule, the item and the raw value.
                throw new BusinessException(String.format("规则%s的规则项%s的值%s无效", code, property, info.getValue()), e);
            }
        }
        // Unchecked cast: the caller's type must match the model built above, or the caller gets a
        // ClassCastException.
        return (T) rule;
    }

    /**
     * 按校验参数校验规则并返回规则模型。checkType 为 SOLD_RETREAT 时校验售后规则是否允许退票，返回 RuleSold；
     * 否则校验购买规则的数量和游玩日期，返回 RuleBuy。规则编码为空时不做限制，返回空的规则模型；
     * 规则编码不存在或类型不符时抛出异常。
     */
    @SuppressWarnings("unchecked")
    public <T> T checkRule(RuleCheck ruleCheck) {
        if (ruleCheck == null) {
            throw new BusinessException("规则校验参数为空");
        }
        // Only checkType decides which check runs and which model type is required.
        boolean sold = RuleCheck.SOLD_RETREAT.equals(ruleCheck.getCheckType());
        String name = StringUtils.defaultIfBlank(ruleCheck.getRateName(), ruleCheck.getRateCode());
        Object rule;
        if (StringUtils.isBlank(ruleCheck.getRuleCode())) {
            // With no rule code, an empty model passes every limit, so only the travel date check
            // of a purchase can fail.
            rule = sold ? new RuleSold() : new RuleBuy();
        } else {
            rule = getRuleByCode(ruleCheck.getRuleCode());
            if (rule == null) {
                throw new BusinessException(String.format("%s的规则%s不存在", name, ruleCheck.getRuleCode()));
            }
        }
        if (sold) {
            // A rule of the wrong type is an error even though it exists.
            if (!(rule instanceof RuleSold)) {
                throw new BusinessException(String.format("%s的规则%s不是售后规则", name, ruleCheck.getRuleCode()));
            }
            checkRetreat((RuleSold) rule, ruleCheck, name);
        } else {
            if (!(rule instanceof RuleBuy)) {
                throw new BusinessException(String.format("%s的规则%s不是购买规则", name, ruleCheck.getRuleCode()));
            }
            checkBuy((RuleBuy) rule, ruleCheck, name);
        }
        return (T) rule;
    }

    /**
     * 按售后规则的退票手续费计算手续费：FIXED 为每件金额乘以件数，PERCENT 为退款金额乘以百分比。
     * 手续费不超过退款金额；没有售后规则或未设手续费时为 0。
     */
    public BigDecimal getRefundChargeFee(RuleCheck ruleCheck, BigDecimal refundSum, Long refundNum) {
        // Zero when there is no rule code or when the rule is a buy rule.
        RuleSold ruleSold = soldRule(ruleCheck);
        if (ruleSold == null) {
            return BigDecimal.ZERO;
        }
        return charge(ruleSold.getRefundChargeType(), ruleSold.getRefundChargeValue(), refundSum, refundNum);
    }

    /**
     * 节假日退票手续费：按退票时距游玩日(ruleCheck.travelDate)的天数，取 beforeDays 不大于该天数的最高一档，
     * 不到最低一档时按最低一档；没有节假日档位时同 getRefundChargeFee。
     */
    public BigDecimal getHolidayRefundChargeFee(RuleCheck ruleCheck, BigDecimal refundSum, Long refundNum) {
        RuleSold ruleSold = soldRule(ruleCheck);
        if (ruleSold == null) {
            return BigDecimal.ZERO;
        }
        List<RuleSoldHolidayRefundCharge> charges = ruleSold.getHolidayRefundCharges();
        if (charges == null || charges.isEmpty() || ruleCheck.getTravelDate() == null) {
            return getRefundChargeFee(ruleCheck, refundSum, refundNum);
        }
        // Whole days between today's midnight and the travel day's midnight; e.g. the 10th to the
        // 13th gives 3, and a past travel date gives a negative number.
        long daysLeft = daysBetween(new Date(), ruleCheck.getTravelDate());
        RuleSoldHolidayRefundCharge matched = null;
        RuleSoldHolidayRefundCharge lowest = null;
        for (RuleSoldHolidayRefundCharge charge : charges) {
            int beforeDays = charge.getBeforeDays() == null ? 0 : charge.getBeforeDays();
            // Picks the band with the largest beforeDays not above daysLeft, keeping the first one
            // on ties, and also tracks the smallest band. Example: bands 1, 3 and 7 with 5 days
            // left pick band 3; with 0 days left none match and band 1 is used.
            if (beforeDays <= daysLeft && (matched == null || beforeDays > beforeDays(matched))) {
                matched = charge;
            }
            if (lowest == null || beforeDays < beforeDays(lowest)) {
                lowest = charge;
            }
        }
        RuleSoldHolidayRefundCharge used = matched != null ? matched : lowest;
        // used is never null here, because the list was checked to be non-empty.
        return charge(used.getChargeType(), used.getChargeValue(), refundSum, refundNum);
    }

    private RuleSold soldRule(RuleCheck ruleCheck) {
        // A null check input or a blank rule code means there is no sold rule.
        if (ruleCheck == null || StringUtils.isBlank(ruleCheck.getRuleCode())) {
            return null;
        }
        Object rule = getRuleByCode(ruleCheck.getRuleCode());
        // A buy rule gives null, which the callers turn into a zero fee.
        return rule instanceof RuleSold ? (RuleSold) rule : null;
    }

    private void checkBuy(RuleBuy ruleBuy, RuleCheck ruleCheck, String name) {
        Integer amount = ruleCheck.getAmount();
        if (amount != null) {
            // Limits are inclusive: with minOrder 2 and maxOrder 5, amounts 2 to 5 pass, and a
            // null amount skips both checks.
            if (ruleBuy.getMinOrder() != null && amount < ruleBuy.getMinOrder()) {
                throw new BusinessException(String.format("%s最少购买%d", name, ruleBuy.getMinOrder()));
            }
            if (ruleBuy.getMaxOrder() != null && amount > ruleBuy.getMaxOrder()) {
                throw new BusinessException(String.format("%s最多购买%d", name, ruleBuy.getMaxOrder()));
            }
        }
        if (ruleCheck.getTravelDate() != null
                && ruleCheck.getTravelDate().before(DateUtils.truncate(new Date(), Calendar.DATE))) {
            throw new BusinessException(String.format("%s的游玩日期不能早于今天", name));
        }
    }

    private void checkRetreat(RuleSold ruleSold, RuleCheck ruleCheck, String name) {
        // Only an explicit FALSE forbids refunds; a null or any other value allows them.
        if (EnumBool.FALSE.value.equals(ruleSold.getIsRetreat())) {
            throw new BusinessException(String.format("%s不允许退票", name));
        }
        if (ruleSold.getRetreatDays() != null && ruleCheck.getTravelDate() != null) {
            // lastDay is the travel day minus retreatDays, and refunds are allowed while the
            // current time is before the midnight after lastDay. Example: travel on the 13th with
            // retreatDays 2 allows refunds through the end of the 11th.
            Date lastDay = DateUtils.addDays(DateUtils.truncate(ruleCheck.getTravelDate(), Calendar.DATE), -ruleSold.getRetreatDays());
            if (!new Date().before(DateUtils.addDays(lastDay, 1))) {
                throw new BusinessException(String.format("%s须在%s之前退票", name,
                        DateFormatUtils.format(lastDay, "yyyy-MM-dd") + " 23:59:59"));
            }
        }
    }

    /**
     * Computes a fee from one charge setting; a null value or a blank type means no fee.
     */
    private static BigDecimal charge(String chargeType, BigDecimal chargeValue, BigDecimal refundSum, Long refundNum) {
        if (chargeValue == null || StringUtils.isBlank(chargeType)) {
            return BigDecimal.ZERO;
        }
        BigDecimal fee;
        if (CHARGE_FIXED.equals(chargeType)) {
            // A null count is taken as one item.
            fee = chargeValue.multiply(BigDecimal.valueOf(refundNum == null ? 1L : refundNum));
        } else if (CHARGE_PERCENT.equals(chargeType)) {
            // Percent of the refund sum, rounded half up to 2 decimals; e.g. 150.00 at 10 gives
            // 15.00. A null refund sum gives 0.
            fee = (refundSum == null ? BigDecimal.ZERO : refundSum).multiply(chargeValue)
                    .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        } else {
            throw new BusinessException(String.format("退票手续费方式%s无效", chargeType));
        }
        // The fee is capped at the refund sum: FIXED 20 for 3 items gives 60, which is cut to 50
        // when 50 is refunded. A negative result then becomes 0.
        if (refundSum != null && fee.compareTo(refundSum) > 0) {
            fee = refundSum;
        }
        return fee.max(BigDecimal.ZERO);
    }

    /**
     * A null beforeDays counts as 0, matching the loop above.
     */
    private static int beforeDays(RuleSoldHolidayRefundCharge charge) {
        return charge.getBeforeDays() == null ? 0 : charge.getBeforeDays();
    }

    private static long daysBetween(Date from, Date to) {
        // Both dates are truncated to midnight first, and toDays drops any remainder.
        long millis = DateUtils.truncate(to, Calendar.DATE).getTime() - DateUtils.truncate(from, Calendar.DATE).getTime();
        return TimeUnit.MILLISECONDS.toDays(millis);
    }
}
