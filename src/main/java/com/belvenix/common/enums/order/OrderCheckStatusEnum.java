/*
 * Check progress of an order or its detail lines. These constants fill
 * OrderConstants.CheckStatus.checkStatusMap in declaration order.
 */
package com.belvenix.common.enums.order;

/**
 * 订单/明细核销状态（CHECK_STATUS），0 未核销、1 部分核销、2 已核销。
 */
public enum OrderCheckStatusEnum {

    /** 未核销 */
    WAIT_CHECK("0", "未核销"),

    /** 部分核销 */
    CHECKING("1", "部分核销"),

    /** 已核销 */
    CHECKED("2", "已核销");

    private final String key;
    private final String value;

    OrderCheckStatusEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按编码取名称，编码为空或无匹配时返回 null。
     */
    public static String getValue(String key) {
        // Linear scan with an exact string match: "1" gives 部分核销, and null, blank or unknown codes
        // give null.
        for (OrderCheckStatusEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
