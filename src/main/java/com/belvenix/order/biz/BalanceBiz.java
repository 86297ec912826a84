/*
 * Serves order reconciliation queries: daily balance, check-in and transaction lists, paged lists
 * of settled, unsettled and ticket-checked orders, their summed amounts, and daily revenue,
 * subsidy, session and invoice summaries. Most methods hand their arguments straight to the
 * mapper. The paged lists first collect their filters into Params, widening each date filter to
 * the start or end of its day. They then set a sort column and run a named mapped query through
 * the inherited selectPage. Each non-empty date string goes through DateUtil.parseDate, so it has
 * to parse as a date.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dao.BalanceMapper;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.BalanceOrderInfoVo;
import com.belvenix.order.vo.BalanceOrderTaskVo;
import com.belvenix.order.vo.BalanceOrderVo;
import com.belvenix.order.vo.TransBalanceVo;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 功能： 订单对账记录
 */

@Service
public class BalanceBiz extends BaseBiz<BalanceMapper, OrderInfo,Long> {


    /**
     * This method and the next three pass start and end to the mapper as given, with no parsing or
     * day widening, so the mapped query alone decides what format the strings need and how they
     * bound the range.
     */
    public List<BalanceOrderInfoVo> dayOfOrderInfoBalanceIN(String start, String end) {
        return mapper.dayOfOrderInfoBalanceIN(start,end);
    }

    public List<BalanceOrderTaskVo> dayOfOrderTaskBalanceIN(String start, String end) {
        return mapper.dayOfOrderTaskBalanceIN(start,end);
    }

    public List<BalanceOrderInfoVo> dayOfOrderCheckIN(String start, String end) {
        return mapper.dayOfOrderCheckIN(start,end);
    }

    public List<TransBalanceVo> dayOfTransBlance(String start, String end) {
        return mapper.dayOfTransBlance(start,end);
    }

    /**
     * Builds the filters for the settled-order page. The order number and the trade, pay and
     * account type codes are added even when null. The six date bounds are added only when
     * non-empty: each start is moved to the first moment of its day and each end to the last.
     */
    public DataGrid<BalanceOrderVo> balanceOrderList(String orderNo, String start, String end, String applyStart, String applyEnd, String balanceStart, String balanceEnd, String tradeType, String payType, String accountType, Page page) {
        Params params = Params.create();
        params.add("orderNo",orderNo);
        params.add("tradeType",tradeType);
        params.add("payType",payType);
        params.add("accountType",accountType);
        if (start != null && start.length() > 0) {
            params.add("start",DateUtil.beginOfDay(DateUtil.parseDate(start)));
        }
        if (end != null && end.length() > 0) {
            // Example: start and end given as the same day become that day's 00:00:00.000 and
            // 23:59:59.999, so rows from any time of that day match, not only those at midnight.
            params.add("end",DateUtil.endOfDay(DateUtil.parseDate(end)));
        }
        if (balanceStart != null && balanceStart.length() > 0) {
            params.add("balanceStart",DateUtil.beginOfDay(DateUtil.parseDate(balanceStart)));
        }
        if (balanceEnd != null && balanceEnd.length() > 0) {
            params.add("balanceEnd",DateUtil.endOfDay(DateUtil.parseDate(balanceEnd)));
        }
        if (applyStart != null && applyStart.length() > 0) {
            params.add("applyStart",DateUtil.beginOfDay(DateUtil.parseDate(applyStart)));
        }
        if (applyEnd != null && applyEnd.length() > 0) {
            params.add("applyEnd",DateUtil.endOfDay(DateUtil.parseDate(applyEnd)));
        }
        // Overrides any sort the caller put on page; the column is qualified with a table alias,
        // so it has to match the alias used in the mapped query.
        page.setSort("a.createTime");
        return selectPage(getMethodName(), params, page);
    }


    /**
     * Unsettled-order page with the same day widening as balanceOrderList; sessionType replaces
     * the trade, pay and account filters, and there is no balance-date range.
     */
    public DataGrid<BalanceOrderVo> unBalanceOrderList(String sessionType,String orderNo, String start, String end, String applyStart,String applyEnd, Page page) {
        Params params = Params.create();
        params.add("orderNo",orderNo);
        params.add("sessionType",sessionType);
        if (start != null && start.length() > 0) {
            params.add("start",DateUtil.beginOfDay(DateUtil.parseDate(start)));
        }
        if (end != null && end.length() > 0) {
            params.add("end",DateUtil.endOfDay(DateUtil.parseDate(end)));
        }
        if (applyStart != null && applyStart.length() > 0) {
            params.add("applyStart",DateUtil.beginOfDay(DateUtil.parseDate(applyStart)));
        }
        if (applyEnd != null && applyEnd.length() > 0) {
            params.add("applyEnd",DateUtil.endOfDay(DateUtil.parseDate(applyEnd)));
        }


        // Sorted by the report time under alias c, which the unBalanceOrderList mapped query has
        // to provide.
        page.setSort("c.reportTime");
        return selectPage("unBalanceOrderList", params, page);
    }

    /**
     *@param : [orderNo, sessionType, start, end, applyStart, applyEnd, page]
     *@return : com.belvenix.core.model.DataGrid<com.belvenix.order.vo.BalanceOrderVo>
     *@description : 闸机已验票和人工已结算
     */
    public DataGrid<BalanceOrderVo> ticketCheckedOrderList(String orderNo,String sessionType, String start, String end,String applyStart,String applyEnd, Page page) {

        Params params = Params.create();
        params.add("orderNo",orderNo);
        params.add("sessionType",sessionType);
		// The order-date bounds go in under startTime and endTime, not start and end as in the
		// other lists, so the ticketCheckedOrderList query has to read those keys.
		if (start != null && start.length() > 0) {
            params.add("startTime",DateUtil.beginOfDay(DateUtil.parseDate(start)));
        }
        if (end != null && end.length() > 0) {
            params.add("endTime",DateUtil.endOfDay(DateUtil.parseDate(end)));
        }
        if (applyStart != null && applyStart.length() > 0) {
            params.add("applyStart",DateUtil.beginOfDay(DateUtil.parseDate(applyStart)));
        }
        if (applyEnd != null && applyEnd.length() > 0) {
            params.add("applyEnd",DateUtil.endOfDay(DateUtil.parseDate(applyEnd)));
        }
        // No sort is set here, so the page keeps whatever sort the caller gave it.
        DataGrid<BalanceOrderVo> dataGrid = selectPage("ticketCheckedOrderList", params, page);
		List<BalanceOrderVo> rows = dataGrid.getRows();

		// A null or empty page is returned untouched.
		if(null == rows || rows.size() == 0){
			return dataGrid;
		}else {

		    for (BalanceOrderVo row : rows) {

		        // A checker that is null, empty or whitespace (StrUtil.isBlank) is filled with the
		        // label 闸机 (gate). The rows are changed in place, so the returned grid carries the
		        // filled values.
		        if(StrUtil.isBlank(row.getCheckPeople())){
		            row.setCheckPeople("闸机");
                }

            }
		}

		return dataGrid;
    }

    /**
     *@param : [orderNo, start, end, applyStart, applyEnd, balanceStart, balanceEnd, tradeType, payType, accountType, page]
     *@return : java.math.BigDecimal
     *@description : 获取账户明细的结算列表汇总金额
     */
    public BigDecimal selectSumAount(String orderNo, String start, String end, String applyStart,String applyEnd, String balanceStart, String balanceEnd, String tradeType, String payType, String accountType, Page page) {
        // Every filter goes to the mapper as a raw string, with no day widening, unlike
        // balanceOrderList; the mapped sum alone decides how the date strings bound the range.
        return mapper.selectSumAount(orderNo,start,end,applyStart,applyEnd,balanceStart,balanceEnd,tradeType, payType,accountType, page);
    }

    /**
     *@param : [orderNo, start, end, applyStart, applyEnd, balanceStart, balanceEnd, tradeType, payType, accountType, page]
     *@return : java.math.BigDecimal
     *@description : 获取账户结算列表
     */
    public BigDecimal selectBalanceSumAount(String orderNo, String start, String end, String applyStart,String applyEnd, String balanceStart, String balanceEnd, String tradeType, String payType, String accountType, Page page) {

        // Same raw pass-through as selectSumAount, but to the settled-balance sum query.
        return mapper.selectBalanceSumAount(orderNo,start,end,applyStart,applyEnd,balanceStart,balanceEnd,tradeType, payType, accountType, page);
    }

    /**
    *@description :　获取账户和闸机 待结算列表
    */
    public BigDecimal selectUnSumAount(String sessionType,String orderNo, String start, String end,String  applyStart,String applyEnd, Page page) {
        // Only start and end are widened here, and they are passed on as DateTime.toString() text,
        // not as Date objects; applyStart and applyEnd stay exactly as given. Example: an end day
        // becomes that day's 23:59:59 in hutool's default yyyy-MM-dd HH:mm:ss text, so the
        // milliseconds are dropped.
        if(start!=null&&start.length()>0){
            DateTime dateTime = DateUtil.beginOfDay(DateUtil.parseDate(start));
            start=dateTime.toString();
        }
        if(end!=null&&end.length()>0){
            DateTime dateTime = DateUtil.endOfDay(DateUtil.parseDate(end));
            end=dateTime.toString();
        }
        return mapper.selectUnBalanceSumAount(sessionType,orderNo,start,end,applyStart,applyEnd,page);
    }

    /**
    *@description : 账户和闸机 结算列表
    */
    public BigDecimal selectUnBalanceOrderSumAount(String sessionType,String orderNo, String start, String end,String applyStart,String applyEnd,Page page) {

        // Same widening of start and end to text as in selectUnSumAount, here feeding the
        // settled-order sum.
        if(start!=null&&start.length()>0){
            DateTime dateTime = DateUtil.beginOfDay(DateUtil.parseDate(start));
            start=dateTime.toString();
        }
        if(end!=null&&end.length()>0){
            DateTime dateTime = DateUtil.endOfDay(DateUtil.parseDate(end));
            end=dateTime.toString();
        }
        return mapper.selectBalanceOrderSumAount(sessionType,orderNo,start,end,applyStart,applyEnd,page);
    }

    /**
     * Widens start and end to text like selectUnSumAount and returns the matching rows as a list;
     * page goes to the mapper along with the filters.
     */
    public List<BalanceOrderVo> selectSumTotal(String sessionType, String orderNo, String start, String end,String applyStart,String applyEnd, Page page) {

        if(start!=null&&start.length()>0){
            DateTime dateTime = DateUtil.beginOfDay(DateUtil.parseDate(start));
            start=dateTime.toString();
        }
        if(end!=null&&end.length()>0){
            DateTime dateTime = DateUtil.endOfDay(DateUtil.parseDate(end));
            end=dateTime.toString();
        }
        return mapper.selectSumTotal(sessionType,orderNo,start,end,applyStart,applyEnd, page);
    }

    /**
     * Paged run of the selectSumTotal mapped query, filtered only by session type and the widened
     * order-date range. The bounds go in as Date values in Params, not the text that
     * selectSumTotal(...) above sends.
     */
    public DataGrid<BalanceOrderVo> unBalancerTicektDeTailList(String sessionType, String start, String end, Page page) {
        Params params = Params.create();
        params.add("sessionType",sessionType);
        if (start != null && start.length() > 0) {
            params.add("start",DateUtil.beginOfDay(DateUtil.parseDate(start)));
        }
        if (end != null && end.length() > 0) {
            params.add("end",DateUtil.endOfDay(DateUtil.parseDate(end)));
        }
        // Overrides any caller sort with the pay time under alias t1.
        page.setSort("t1.payTime");
        return selectPage("selectSumTotal", params, page);

    }

    /*
     * @param : [dateTime]
     * @return : java.util.Map
     * @description :  统计营收
     */
    public Map<String,Object> revenueSummary(String dateTime) {
        // The mapper statement used here is revenueConfluence, not revenueSummary.
        return mapper.revenueConfluence(dateTime);
    }

    /*
     * @param : [dateTime]
     * @return : java.util.Map
     * @description : 查询统计客平和补贴金额
     */
    public Map<String,Object> compensation(String dateTime) {
        return mapper.compensation(dateTime);
    }

    /*
     * @param : [dateTime]
     * @return : java.util.Map
     * @description :  查询订单数量和城轨订单未结算数
     */
    public Map<String,String> sessionDaySum(String dateTime) {
        // This method and those below hand dateTime to the mapper unchanged and return its result
        // as is, with no checking or conversion.
        return mapper.sessionDaySum(dateTime);
    }

    public Map<String,Object> sessionDayYY(String dateTime) {
        return mapper.sessionDayYY(dateTime);
    }

    public Map<String,Object> sessionDayXC(String dateTime) {
        return mapper.sessionDayXC(dateTime);
    }

    public Object zzjsp(String dateTime) {
        return mapper.zzjsp(dateTime);
    }

    public Object zzjcp(String dateTime) {
        return mapper.zzjcp(dateTime);
    }

    /**
     * Returns one map per result row, unlike the single-map summaries above.
     */
    public List<Map<String,String>> checkSum(String dateTime) {
        return mapper.checkSum(dateTime);
    }

    public Object checkSumAmount(String dateTime) {
        return mapper.checkSumAmount(dateTime);
    }

    public Object invoiceSummary(String dateTime) {
        return mapper.invoiceSummary(dateTime);
    }
}
