/*
 * Shipping state of ordered goods, coded "0" to "3". The last code, self pickup, has no
 * counterpart among the three check status codes this enum is aligned with.
 */
package com.belvenix.common.enums;

/**
 * 商品发货状态（order_goods.STATUS），与订单核销状态 0/1/2 对齐：发货即核销中，收货即已核销。
 */
public enum SendStatusEnum {

    /** 未发货 */
    DELIVER_NO("0", "未发货"),

    /** 已发货 */
    DELIVER_YES("1", "已发货"),

    /** 已收货 */
    RECEIVE_YES("2", "已收货"),

    /** 自提 */
    SELF_PICK("3", "自提");

    private final String key;
    private final String value;

    SendStatusEnum(String key, String value) {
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
        // Scans every constant: getValue("3") gives 自提, and null or unmatched codes give null.
        for (SendStatusEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
