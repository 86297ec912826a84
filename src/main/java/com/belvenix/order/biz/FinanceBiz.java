package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.FinanceMapper;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.vo.FinanceTransInfoVo;
import com.belvenix.usercenter.entity.TravelRecharge;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 功能： 财务报表
 */

@Service
public class FinanceBiz extends BaseBiz<FinanceMapper, OrderInfo,Long> {


    /**
     * @param : [date]
     * @return : java.util.List
     * @description : 城轨行程单  未结算金额 获取第三方支付信息
     */
    public List<FinanceTransInfoVo> getTransInfo(Date date) {
        // Each method here forwards its arguments to the mapper unchanged. Methods that take no
        // date leave any day limit to the query itself.
        return mapper.getTransInfo(date);
    }

    /**
     * @param : [date]
     * @return : java.util.List
     * @description : 行程单  获取第三方支付信息
     */
    public List<FinanceTransInfoVo> incomeSum(Date date) {
        return mapper.incomeSum(date);
    }

    /**
     * @param : [date, checked]
     * @return : java.math.BigDecimal
     * @description : 行程单  获赠,折扣,优惠消耗价值统计
     */
    public BigDecimal yfSum(Date date, String checked) {
        return mapper.yfSum(date,checked);
    }

    /**
     * @param : [date, travelRecharge]
     * @return : java.util.List
     * @description : 业务员充值
     */
    public List<FinanceTransInfoVo> getTravelRecharge(Date date, TravelRecharge travelRecharge) {
        return mapper.getTravelRecharge(date,travelRecharge);
    }

    /**
     * @param : [date]
     * @return : java.util.List
     * @description : 删单退款合计
     */
    public List<FinanceTransInfoVo> refundSum(Date date) {
        return mapper.refundSum(date);
    }

    /**
     * @param : []
     * @return : java.math.BigDecimal
     * @description : 订单系统  当日总金额
     */
    public BigDecimal orderSum() {
        return mapper.orderSum();
    }


    /**
     * @param : []
     * @return : java.math.BigDecimal
     * @description : 结算系统  当日总金额
     */
    public BigDecimal yfjiesu() {
        return mapper.yfjiesu();
    }


    /**
     * @param : []
     * @return : java.math.BigDecimal
     * @description : 结算系统  当日总金额
     */
    public BigDecimal winSale() {
        return mapper.winSale();
    }

    /**
    *@description :  待处理退款金额
    */
    public BigDecimal todoRefundSum(OrderRefund orderRefund) {
        return mapper.todoRefundSum(orderRefund);
    }

}
