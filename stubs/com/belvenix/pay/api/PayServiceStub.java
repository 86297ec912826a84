/*
 * Stand-in for the pay centre (outside billing service). It records the pay and refund requests it
 * is handed, in memory, and answers every payment as UNPAID: it never takes money, so payments and
 * refunds answer failure ("未支付"), no transaction number exists and no reconciliation file has rows.
 */
package com.belvenix.pay.api;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.belvenix.common.model.ApiResponse;
import com.xiaoleilu.hutool.json.JSONUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PayServiceStub implements PayService {

    private static final Logger log = LoggerFactory.getLogger(PayServiceStub.class);

    /** 收到过支付请求的支付单：支付单号 -> 最近一次请求 */
    private final Map<String, PayRequest> payRequests = new ConcurrentHashMap<>();

    @Override
    public String doPay(String payOrderNo, String payType, String userType, Long operateId, BigDecimal paySum, String extendParamJson) {
        if (StringUtils.isBlank(payOrderNo)) {
            return JSONUtil.toJsonStr(fail("支付单号不能为空"));
        }
        if (paySum == null || paySum.compareTo(BigDecimal.ZERO) <= 0) {
            return JSONUtil.toJsonStr(fail("支付金额无效:" + paySum));
        }
        payRequests.put(payOrderNo, new PayRequest(payType, paySum));
        log.info("[支付中心替身] 收到支付请求 支付单:{} 方式:{} 用户类型:{} 金额:{}，不扣款，支付单保持未支付", payOrderNo, payType, userType, paySum);
        // A valid request also gets a failure answer, so no payment is ever taken, unlike the pay
        // centre, which can accept one.
        return JSONUtil.toJsonStr(fail("支付单" + payOrderNo + "未支付：支付中心替身不受理" + payType + "支付"));
    }

    @Override
    public String doRefund(String payOrderNo, String payType, String userType, Long operateId, BigDecimal refundSum, String extendParamJson) {
        log.info("[支付中心替身] 收到退款请求 支付单:{} 方式:{} 金额:{}，该支付单没有已支付的交易", payOrderNo, payType, refundSum);
        return JSONUtil.toJsonStr(fail("支付单" + payOrderNo + "未支付，不能退款"));
    }

    @Override
    public ApiResponse loopPayResult(String payOrderNo, String payType) {
        PayRequest request = payOrderNo == null ? null : payRequests.get(payOrderNo);
        if (request == null) {
            return fail("支付单" + payOrderNo + "没有支付请求，未支付");
        }
        return fail("支付单" + payOrderNo + "未支付（" + request.payType + "，金额" + request.paySum + "，请求于" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(request.time) + "）");
    }

    @Override
    public ApiResponse downloadFile(String tradeDate, String payType, String transType) {
        return fail(tradeDate + "没有" + payType + "的" + transType + "成交记录，无对账文件");
    }

    /**
     * This is empty for every pay order, because no trade is ever completed here.
     */
    @Override
    public String queryTransNo(String payOrderNo) {
        // 未支付的支付单没有第三方交易流水
        return "";
    }

    /**
     * This is false for any order id, whereas the interface reports true once an order has been
     * paid.
     */
    @Override
    public boolean updateOrderPayStatus(Long orderId) {
        // 支付中心替身不收款，订单一律未支付
        return false;
    }

    private static ApiResponse fail(String message) {
        ApiResponse response = new ApiResponse();
        response.setSuccess(false);
        response.setMessage(message);
        return response;
    }

    private static final class PayRequest {
        private final String payType;
        private final BigDecimal paySum;
        private final Date time = new Date();

        private PayRequest(String payType, BigDecimal paySum) {
            this.payType = payType;
            this.paySum = paySum;
        }
    }
}
