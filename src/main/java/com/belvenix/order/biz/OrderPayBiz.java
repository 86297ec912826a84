/*
 * Sends payment, refund, result-polling and reconciliation-download requests to the payment
 * service and turns its JSON replies into ApiResponse objects. Before the service is called, a
 * payment is checked against the stored pay order, and for order payments also against the order.
 * An empty reply from the service raises a BusinessException. A reply that reports failure is only
 * logged and then returned to the caller, not thrown.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.model.ApiResponse;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.pay.api.PayService;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 订单业务
 * </p>
 *
 */
@Service
public class OrderPayBiz {
    private static final Logger log = LoggerFactory.getLogger(OrderPayBiz.class);

    @Autowired
    protected PayService payService;
    @Autowired
    protected OrderInfoBiz orderBiz;

    @Autowired
    protected PayOrderBiz payOrderBiz;

    /**
     * 支付
     *
     * @param payOrderNo tradeNo 支付订单号(商家)
     * @param userType
     * @param payType       支付类型
     * @param operateId     用户Id
     * @param paySum        支付金额
     * @param extendParamJson 扩展参数json
     * @return
     */
    public ApiResponse doPay(String payOrderNo, String payType, String userType, Long operateId, BigDecimal paySum, String extendParamJson) {
        //验证支付构建参数
        validateBeforePay(payOrderNo, paySum);
        // This call is reached only after validation has passed; the raw reply is a JSON string.
        String responseResult = payService.doPay(payOrderNo,payType,userType,operateId,paySum,extendParamJson);
        if (StrUtil.isEmpty(responseResult))
            throw new BusinessException("支付中心，网络不通!");
        // The reply is parsed as a JSON object and mapped onto ApiResponse. Callers must check
        // getSuccess, because a failed payment still returns normally.
        ApiResponse response = JSONUtil.toBean(JSONUtil.parseObj(responseResult),ApiResponse.class);
        if(response.getSuccess()){
            log.info("{}请求{}支付成功:{}", payOrderNo, payType, paySum);
        }
        else{
            log.error("{}请求{}支付失败:{}", payOrderNo, payType, paySum);
        }
        return response;
    }



    /**
     * 支付前置检查
     * @param payOrderNo
     * @param paySum
     */
    private void validateBeforePay(String payOrderNo, BigDecimal paySum) {
        //校验支付订单信息
        PayOrderDO payOrderDO = payOrderBiz.getByOrderNo(payOrderNo);
        // The checks run in this order: the pay order must exist, it must not already be PAID, and
        // only when its business type is ORDER_PAY is the order itself validated against the
        // amount. Other business types skip the order check.
        AssertUtil.notNull(payOrderDO, payOrderNo + "支付订单不存在!");
        if (payOrderDO.getPayStatus().equals(PayStatusEnum.PAID.getKey())) {
            throw new BusinessException("支付订单已支付!");
        }
        //检查订单状态
        if (payOrderDO.getBusinessType().equals(PayBussinessTypeEnum.ORDER_PAY.getKey()))
            orderBiz.validateBeforePay(payOrderDO, paySum);
    }

    /**
     * 退款，金额不大于0时直接返回成功
     *
     * @param payOrderNo
     * @param payType
     * @param userType
     * @param operateId
     * @param paySum
     * @param extendParamJson
     * @return
     */
    public ApiResponse doRefund(String payOrderNo, String payType, String userType, Long operateId, BigDecimal paySum, String extendParamJson) {

        // compareTo returns 1 only when the amount is above zero, so a zero or negative amount
        // (for example 0.00) returns success without calling the payment service.
        if (paySum.compareTo(BigDecimal.ZERO) != 1)
            return ApiResponse.success();

        String responseResult = payService.doRefund(payOrderNo, payType, userType, operateId, paySum, extendParamJson);
        if (StrUtil.isEmpty(responseResult))
            throw new BusinessException("支付中心，网络不通!");
        ApiResponse response = JSONUtil.toBean(JSONUtil.parseObj(responseResult),ApiResponse.class);
        if(response.getSuccess()){
            log.info("{}请求{}退款成功:{}", payOrderNo, payType, paySum);
        }
        else{
            log.error("{}请求{}退款失败:{}", payOrderNo, payType, paySum);
        }
        return response;
    }

    /**
     * 循环获取支付结果
     * @param payOrderNo   支付订单
     * @param payType   渠道
     * @return
     */
    public ApiResponse loopPayResult(String payOrderNo,String payType){
        // Pure delegation: the service's ApiResponse is returned as is, with no empty-reply check
        // and no logging.
        return payService.loopPayResult(payOrderNo,payType);
    }

    /**
     * 下载支付对账文件
     * @param tradeDate   对账日期
     * @param transType   业务类型refund-退款  pay-支付
     * @param payType  支付渠道
     * @return
     */
    public ApiResponse downloadFile(String tradeDate,String payType,String transType){
        // Passes straight through to the payment service, with the same lack of reply checking as
        // loopPayResult.
        return payService.downloadFile(tradeDate,payType,transType);
    }

}
