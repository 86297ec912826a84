/*
 * MyBatis mapper over TktOrderLog rows that declares the reporting and settlement queries for
 * ticket trades. These cover order log listings, individual and team sales statistics as maps,
 * per-seller sums between sign-in and sign-out, per-order detail sums, close counts with matching
 * rows, receipt lookups and day-sale data. Many methods share a sellerId and a sign-in/sign-out
 * window, so their results describe one seller session and can be combined into one balance.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.dto.PayBalanceDto;
import com.belvenix.order.dto.RefundBalanceDto;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.vo.OrderDetailSumVo;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.TktOrderLogVo;
import com.belvenix.order.vo.esb.EsbCloseCountVo;
import com.belvenix.pwb.dto.SettlementPO;
import com.belvenix.pwb.vo.WinTransInfoVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface TktOrderLogMapper extends BaseMapper<TktOrderLog> {

    /**
     * All seven filters are Strings, including operatorId; the statement receives each one under
     * the name shown.
     */
    List<TktOrderLogVo> listApiOrderLogs(@Param("posCode") String posCode,
                                         @Param("operatorId")String operatorId,
                                         @Param("operatorName")String operatorName,
                                         @Param("staTransTime")String staTransTime,
                                         @Param("endTransTime")String endTransTime,
                                         @Param("balanceFlag")String balanceFlag,
                                         @Param("tradeType")String tradeType);


    /** 统计 散客  进件统计  */
    List<Map<String, Object>> listPTktSalesStatistics(@Param("begDate") String begDate, @Param("endDate") String endDate, @Param("corpCode") String corpCode);

    /** 统计 团队  进件统计 */
    List<Map<String, Object>> listTTktSalesStatistics(@Param("begDate") String begDate, @Param("endDate") String endDate, @Param("corpCode") String corpCode);


    void batchUpdateTktOrderLog(Map<String, Object> map);

    //根据 收支类型 停车场代码 操作员 时间段 查 门票详情
    List<WinTransInfoVo> getTicketTransInfos(@Param("tradeType") String tradeType,@Param("parkCode") String parkCode,@Param("seller") String seller,
                                             @Param("startDate") String startDate,@Param("endDate") String endDate);

    /**
     * Single-object result: MyBatis returns null when no row matches and throws when more than one
     * does, so the statement must aggregate to one row. The same holds for getPreSum and
     * getVipSum.
     */
    PayBalanceDto getPayCashDto(@Param("sellerId") Long sellerId, @Param("signInDate") String signInDate, @Param("signOutDate") String signOutDate);

    PayBalanceDto getPreSum(@Param("sellerId") Long sellerId, @Param("signInDate") String signInDate, @Param("signOutDate") String signOutDate);

    /**
     * Unlike the other seller-window sums, this returns a list, with one PayBalanceDto per row the
     * statement yields.
     */
    List<PayBalanceDto> getBxSum(@Param("sellerId") Long sellerId, @Param("signInDate") String signInDate, @Param("signOutDate") String signOutDate);

    PayBalanceDto getVipSum(@Param("sellerId") Long sellerId, @Param("signInDate") String signInDate, @Param("signOutDate") String signOutDate);

    /**
     * The filter entity is named tktOrderLog, so the statement reads its fields through that
     * prefix alongside the two window dates.
     */
    List<TktOrderLog> listSell(@Param("tktOrderLog") TktOrderLog tktOrderLog, @Param("signInDate") String signInDate, @Param("signOutDate") String signOutDate);

    //查询整个寄存箱操作信息
    List<TktOrderLogVo> selectModelAndCount(@Param("id") String id);

    /**
     * 查询出退款信息
     */
    RefundBalanceDto getRefundDto(@Param("sellerId") Long sellerId, @Param("signInTime") String signInTime, @Param("signOutTime") String signOutTime);

    /**
     * 查询条件：安检人，步骤（de_set不为空），结算（当条件时查询所有结算，否则查询null），时间（时间不为空时根据检票时间进行查询）
     */
    List<TktOrderLog> listByEntity(@Param("entity") TktOrderLog entity);

    /**
     * 查询安检员的补票数量
     */
    int queryGuiderAmount(@Param("sellerId") Long sellerId, @Param("signInDate") String signInDate, @Param("signOutDate") String signOutDate);

    //查询本次结算源票数
    OrderDetailSumVo getBalance(@Param("entity")OrderDetailVo entity);

    /**
     * Takes a bare order id, unlike the neighbouring sums, which read an OrderDetailVo named
     * entity.
     */
    OrderDetailSumVo getOrderChcekSum(@Param("orderId") Long orderId);

    OrderDetailSumVo getOrderGuideAmount(@Param("entity") OrderDetailVo entity);

    OrderDetailSumVo getOrderGuideNum(@Param("entity") OrderDetailVo entity);

    /**
     * The three Map-returning sums give the result's column names as keys. They return null when
     * no row matches, so callers must check for null before reading keys.
     */
    Map<String,Object> getOrderFeeSum(@Param("entity") OrderDetailVo entity);

    Map<String,Object> getOrderPreSum(@Param("entity") OrderDetailVo entity);

    Map<String,Object> getOrderDetailNum(@Param("entity") OrderDetailVo entity);

    /**
     * The boxed Integer lets a null count reach the caller. It pairs with getCloseData, which
     * takes the same bean filter.
     */
    Integer getCloseCount(@Param("bean") BaseReq bean);

    List<EsbCloseCountVo> getCloseData(@Param("bean") BaseReq bean);

    /**
     * 查出入园小票需要的信息
     */
    List<TktOrderLog> getLimitLog(@Param("entity") TktOrderLog entity,@Param("limit") int limit);

    /**
     * sellerId is a String here and in getMain, while the sign-in window sums take a Long.
     */
    List<TktOrderLog> selectDaySale(@Param("startTime") String startTime, @Param("endTime") String endTime,@Param("sellerId") String sellerId);


    /**
     * 查询微信退票对应销售数据
     */
    SettlementPO getMain(@Param("startTime") String startTime,@Param("endTime") String endTime,@Param("sellerId") String sellerId);
}
