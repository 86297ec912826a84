/*
 * Pairs each stock change reason code, "1" to "3", with a name; only "1" takes stock, and the
 * other two release it.
 */
package com.belvenix.common.enums.product;

/**
 * 库存变动原因：下单占用，退单、取消释放。
 */
public enum StockLockStatusEnums {

    /** 下单占用 */
    ORDER_SAVE("1", "下单占用库存"),

    /** 退单释放 */
    REFUND("2", "退单释放库存"),

    /** 取消释放 */
    CACNEL("3", "取消释放库存");

    private final String key;
    private final String value;

    StockLockStatusEnums(String key, String value) {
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
