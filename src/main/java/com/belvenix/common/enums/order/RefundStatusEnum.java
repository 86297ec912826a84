/*
 * Holds several separate status vocabularies in one enum, and each constant pairs a stored code
 * with a display name. Codes repeat across the groups, so "0" is REFUND_ORDER_STATUS_0,
 * REFUND_AUDIT_WAIT, REFUND_MONEY_INIT and REFUND_WAIT alike, and "1" is shared by five constants.
 * Callers must pick the constant that belongs to the column they touch rather than look one up by
 * code.
 */
package com.belvenix.common.enums.order;

/**
 * 退单相关状态。
 * 订单退款状态（order_info.REFUND_STATUS，讲解员单为数字）：REFUND_ORDER_STATUS_0/1/2；
 * 退单审核状态（order_refund.AUDIT_STATUS）：REFUND_AUDIT_*；
 * 退款状态（order_refund.REFUND_STATUS）：REFUND_MONEY_*；
 * 退票状态（order_refund.STATUS）：REFUND_WAIT/REFUND_TICKET_*；
 * 退单来源（REQUEST_FROM）：REFUND_REQUEST_*；第三方通知标志：REFUND_THIRD_SUCCESS。
 */
public enum RefundStatusEnum {

    /** 未退款 */
    REFUND_ORDER_STATUS_0("0", "未退款"),

    /** 部分退款 */
    REFUND_ORDER_STATUS_1("1", "部分退款"),

    /** 全部退款 */
    REFUND_ORDER_STATUS_2("2", "全部退款"),

    /** 退单待审核 */
    REFUND_AUDIT_WAIT("0", "待审核"),

    /** 退单审核通过 */
    REFUND_AUDIT_SUCCESS("1", "审核通过"),

    /** 退单审核不通过 */
    REFUND_AUDIT_FAIL("2", "审核不通过"),

    /** 退款未发起 */
    REFUND_MONEY_INIT("0", "未退款"),

    /** 等待退款 */
    REFUND_MONEY_WAIT("1", "退款中"),

    /** 退款成功 */
    REFUND_MONEY_SUCCESS("2", "退款成功"),

    /** 退款失败 */
    REFUND_MONEY_FAIL("3", "退款失败"),

    /** 批量退款处理中 */
    REFUND_MONEY_BATCH("4", "批量退款中"),

    /** 待退票 */
    REFUND_WAIT("0", "待退票"),

    /** 退票成功 */
    REFUND_TICKET_SUCCESS("1", "退票成功"),

    /** 退票失败 */
    REFUND_TICKET_FAIL("2", "退票失败"),

    /** 线下发起退单 */
    REFUND_REQUEST_XX("1", "线下"),

    /** 窗口发起退单 */
    REFUND_REQUEST_CK("2", "窗口"),

    /** 第三方退单成功 */
    REFUND_THIRD_SUCCESS("1", "第三方已退");

    /**
     * The code is unique only within its own group, and no lookup by code is offered.
     */
    private final String key;
    private final String value;

    RefundStatusEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the name; for example, REFUND_MONEY_BATCH gives "批量退款中".
     */
    public String getValue() {
        return value;
    }

}
