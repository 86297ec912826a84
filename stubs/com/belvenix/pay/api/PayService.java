/*
 * Stand-in for the pay centre (outside billing service): the interface the order code calls.
 * The implementation in this folder, PayServiceStub, never reports a payment or refund as done.
 */
package com.belvenix.pay.api;

import java.math.BigDecimal;

import com.belvenix.common.model.ApiResponse;

/**
 * 支付中心接口
 */
public interface PayService {

    /** 发起支付，返回 ApiResponse 的 JSON 文本 */
    String doPay(String payOrderNo, String payType, String userType, Long operateId, BigDecimal paySum, String extendParamJson);

    /** 发起退款，返回 ApiResponse 的 JSON 文本 */
    String doRefund(String payOrderNo, String payType, String userType, Long operateId, BigDecimal refundSum, String extendParamJson);

    /** 轮询支付结果 */
    ApiResponse loopPayResult(String payOrderNo, String payType);

    /** 下载对账文件（transType：pay 支付 / refund 退款） */
    ApiResponse downloadFile(String tradeDate, String payType, String transType);

    /** 支付单的第三方交易流水号，没有成交的交易时为空串 */
    String queryTransNo(String payOrderNo);

    /** 订单是否已支付成功 */
    boolean updateOrderPayStatus(Long orderId);
}
