/*
 * Stand-in for the ski card system. It keeps the balance of each ski card in memory and credits
 * the recharges it is handed (card number, pay type, user type, operator, amount).
 */
package com.belvenix.ski;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.belvenix.core.exception.BusinessException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 滑雪卡系统
 */
@Service
public class SkiCardService {

    private static final Logger log = LoggerFactory.getLogger(SkiCardService.class);

    /** 卡号 -> 余额 */
    private final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();

    /**
     * 给滑雪卡充值，返回充值后的余额
     */
    public BigDecimal doRecharge(String cardSnr, String payType, String userType, Long operateId, BigDecimal paySum) {
        if (StringUtils.isBlank(cardSnr)) {
            throw new BusinessException("滑雪卡号不能为空");
        }
        if (paySum == null || paySum.compareTo(BigDecimal.ZERO) <= 0) {
            throw new BusinessException("充值金额无效:" + paySum);
        }
        BigDecimal balance = balances.merge(cardSnr, paySum, BigDecimal::add);
        log.info("[滑雪卡替身] 卡{}充值{}（{}，用户类型{}，操作人{}），余额{}", cardSnr, paySum, payType, userType, operateId, balance);
        return balance;
    }
}
