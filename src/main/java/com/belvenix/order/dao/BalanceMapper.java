/*
 * Declares MyBatis queries for balancing reports over order data. There are daily lists bounded by
 * two time strings, and amount totals or row lists filtered by order number, time windows and
 * trade, pay, account or session type. There are also single-day summaries keyed by one start
 * string. Each @Param name is the name the bound statement uses to read that argument.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.core.model.Page;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.BalanceOrderInfoVo;
import com.belvenix.order.vo.BalanceOrderTaskVo;
import com.belvenix.order.vo.BalanceOrderVo;
import com.belvenix.order.vo.TransBalanceVo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BalanceMapper extends BaseMapper<OrderInfo> {
    /**
     * Takes the window as two strings bound as startTime and endTime. The three daily lists below
     * use the same pair of names.
     */
    List<BalanceOrderInfoVo> dayOfOrderInfoBalanceIN(@Param("startTime") String startTime, @Param("endTime") String endTime);

    List<BalanceOrderTaskVo> dayOfOrderTaskBalanceIN(@Param("startTime") String startTime, @Param("endTime") String endTime);

    List<BalanceOrderInfoVo> dayOfOrderCheckIN(@Param("startTime") String startTime, @Param("endTime") String endTime);

    List<TransBalanceVo> dayOfTransBlance(@Param("startTime") String startTime, @Param("endTime") String endTime);

    BigDecimal selectSumAount(@Param("orderNo") String orderNo, @Param("start") String start, @Param("end") String end, @Param("applyStart") String applyStart, @Param("applyEnd") String applyEnd, @Param("balanceStart") String balanceStart, @Param("balanceEnd") String balanceEnd, @Param("tradeType") String tradeType, @Param("payType") String payType, @Param("accountType") String accountType, Page page);

    /**
     * Takes the same parameters in the same order as selectSumAount.
     */
    BigDecimal selectBalanceSumAount(@Param("orderNo") String orderNo, @Param("start") String start, @Param("end") String end, @Param("applyStart") String applyStart, @Param("applyEnd") String applyEnd, @Param("balanceStart") String balanceStart, @Param("balanceEnd") String balanceEnd, @Param("tradeType") String tradeType, @Param("payType") String payType, @Param("accountType") String accountType, Page page);

    /**
     * Filters by session type instead of trade, pay and account type, and has no balance-time
     * window.
     */
    BigDecimal selectUnBalanceSumAount(@Param("sessionType") String sessionType, @Param("orderNo") String orderNo, @Param("start") String start, @Param("end") String end, @Param("applyStart") String applyStart, @Param("applyEnd") String applyEnd, Page page);

    BigDecimal selectBalanceOrderSumAount(@Param("sessionType") String sessionType, @Param("orderNo") String orderNo, @Param("start") String start, @Param("end") String end, @Param("applyStart") String applyStart, @Param("applyEnd") String applyEnd, Page page);

    /**
     * Returns the matching rows rather than a single total, using the same six filters and Page as
     * the two sums above.
     */
    List<BalanceOrderVo> selectSumTotal(@Param("sessionType") String sessionType, @Param("orderNo") String orderNo, @Param("start") String start, @Param("end") String end, @Param("applyStart") String applyStart, @Param("applyEnd") String applyEnd, Page page);

    Map<String, Object> revenueConfluence(String start);

    Map<String, String> sessionDaySum(String start);

    Map<String, Object> sessionDayYY(String start);

    Map<String, Object> sessionDayXC(String start);

    /**
     * Returns a bare Object, so callers must cast it to whatever type the statement yields.
     */
    Object zzjsp(String start);

    Object zzjcp(String start);

    /**
     * Returns one map per result row.
     */
    List<Map<String, String>> checkSum(String start);

    Object checkSumAmount(String start);

    Object invoiceSummary(String start);

    Map<String, Object> compensation(String start);
}
