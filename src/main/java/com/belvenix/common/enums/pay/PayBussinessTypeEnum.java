/*
 * Lists the eight business types a payment order can carry, each keyed by a lower-case snake-case
 * code such as "order_pay" or "skycard_recharge" and paired with a name.
 */
package com.belvenix.common.enums.pay;

/**
 * 支付订单业务类型（pay_order.BUSINESS_TYPE），支付回调按此分派。
 */
public enum PayBussinessTypeEnum {

    /** 订单支付 */
    ORDER_PAY("order_pay", "订单支付"),

    /** 分销订单支付 */
    B2B_ORDER_PAY("b2b_order_pay", "分销订单支付"),

    /** 线路订单支付 */
    ROUTE_ORDER_PAY("route_order_pay", "线路订单支付"),

    /** 窗口订单支付 */
    WINDOW_ORDER_PAY("window_order_pay", "窗口订单支付"),

    /** 扫码订单支付 */
    QR_ORDER_PAY("qr_order_pay", "扫码订单支付"),

    /** 年卡订单支付 */
    IC_ORDER_PAY("ic_order_pay", "年卡订单支付"),

    /** 账户充值 */
    ACCOUNT_RECHARGE("account_recharge", "账户充值"),

    /** 天空卡充值 */
    SKYCARD_RECHARGE("skycard_recharge", "天空卡充值");

    /**
     * This is the stored code; all eight codes are distinct, so each one identifies exactly one
     * business type.
     */
    private final String key;
    private final String value;

    PayBussinessTypeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
