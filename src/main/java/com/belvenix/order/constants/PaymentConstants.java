/*
 * Holds fixed payment interface endpoints, the visit IP and a token, plus the request field names
 * under which the token, order number, client IP and payment methods are sent.
 */
package com.belvenix.order.constants;

public class PaymentConstants {
    /**
     * 调用支付类接口
     */
    public static final String TO_PC_PAY_URL = "127.0.0.1:9130/api/pc";
    public static final String TO_WAP_PAY_URL = "127.0.0.1:9130/api/wap";

    public static final String TOKEN = "YOUR_PAYMENT_TOKEN";

    /**
     * 线上ip
     */
    public static final String VISIT_IP = "127.0.0.1";

    public static final String TOKEN_FIELD = "token";
    public static final String ORDER_NO_FIELD = "orderNo";
    public static final String VISIT_IP_FIELD = "spbillCreateIp";
    public static final String PAY_METHOD_FIELD = "paymentMethods";
}
