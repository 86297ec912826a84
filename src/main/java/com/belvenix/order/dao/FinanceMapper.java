/*
 * Declares finance queries over orders. It has per-date lists of transactions, income, recharges
 * and refunds, and BigDecimal totals, some of which take a date, a checked flag or an entity
 * filter bound as entity.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.vo.FinanceTransInfoVo;
import com.belvenix.usercenter.entity.TravelRecharge;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface FinanceMapper  extends BaseMapper<OrderInfo> {

    List<FinanceTransInfoVo> getTransInfo(@Param("date") Date date);
    List<FinanceTransInfoVo> incomeSum(@Param("date") Date date);
    BigDecimal yfSum(@Param("date") Date date ,@Param("checked") String checked);
    List<FinanceTransInfoVo> getTravelRecharge(@Param("date") Date date,@Param("entity") TravelRecharge travelRecharge);
    List<FinanceTransInfoVo> refundSum(@Param("date") Date date);
    /**
     * These three totals take no arguments, so their result depends only on the current table
     * contents.
     */
    BigDecimal orderSum();
    BigDecimal yfjiesu();
    BigDecimal winSale();
    BigDecimal todoRefundSum(@Param("entity") OrderRefund orderRefund);

}
