/*
 * Names the operations the ESB interface accepts. Each constant is keyed by the exact method
 * string a request carries, and lookups go from that string to the constant or to its Chinese
 * label. getLabel is built on getByValue, so both share the same matching rule.
 */
package com.belvenix.common.enums.esb;

/**
 * ESB 接口方法。value 为请求参数 method 的取值（见 RequestEnum.NAME），label 为中文名称。
 */
public enum EsbOptEnum {

    /** 下单 */
    CREATE_ORDER("createOrder", "下单"),
    /** 预约下单 */
    CREATE_BOOK_ORDER("createBookOrder", "预约下单"),
    /** 下单并检票 */
    CREATE_CHECK_ORDER("createCheckOrder", "下单并检票"),
    /** 修改订单 */
    MODIFY_ORDER("modifyOrder", "修改订单"),
    /** 修改订单确认 */
    MODIFY_ORDER_CONFIRM("modifyOrderConfirm", "修改订单确认"),
    /** 退单 */
    RETREAT_ORDER("retreatOrder", "退单"),
    /** 预约退单 */
    RETREAT_BOOK_ORDER("retreatBookOrder", "预约退单"),
    /** 异常退单 */
    EXCEPTION_RETREAT("exceptionRetreat", "异常退单"),
    /** 退单回滚 */
    RETREAT_ROLLBACK("retreatRollback", "退单回滚"),
    /** 已检异常退单 */
    CHECKED_EXCEPTION_RETREAT("checkedExceptionRetreat", "已检异常退单"),
    /** 已检异常退单回滚 */
    CHECKED_EXCEPTION_RETREAT_ROLLBACK("checkedExceptionRetreatRollback", "已检异常退单回滚"),
    /** 查询订单 */
    QUERY_ORDER("queryOrder", "查询订单"),
    /** 线上检票通知 */
    ONLINE_CHECK_ORDER("onlineCheckOrder", "线上检票通知"),
    /** 检票 */
    CHECK_ORDER("checkOrder", "检票"),
    /** 检票查询 */
    QUERY_CHECK_ORDER("queryCheckOrder", "检票查询"),
    /** 检票报表查询 */
    QUERY_CHECK_REPORT("queryCheckReport", "检票报表查询"),
    /** 心跳 */
    HEART_BEAT("heartBeat", "心跳");

    /**
     * Named value and label rather than key and value as in the other enums; value is the method
     * string that the lookups match.
     */
    private final String value;
    private final String label;

    EsbOptEnum(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * 按方法名取枚举，未定义的方法名返回 null。
     */
    public static EsbOptEnum getByValue(String value) {
        // Case-sensitive linear scan: "checkOrder" gives CHECK_ORDER, but "CheckOrder" or null
        // gives null, because equals is called on the constant's value.
        for (EsbOptEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 按方法名取中文名称，未定义的方法名返回 null。
     */
    public static String getLabel(String value) {
        // Returns null for an unknown method instead of throwing; getLabel("heartBeat") is 心跳.
        EsbOptEnum e = getByValue(value);
        return e == null ? null : e.label;
    }
}
