/*
 * Holds one stock type, the scenic area, keyed "park", which is the same text as
 * ProductEnum.Primary.PARK's code.
 */
package com.belvenix.common.enums.sto;

/**
 * 库存类型。
 */
public enum StoStockTypeEnum {

    /** 景区库存 */
    Stock_Type_Park("park", "景区库存");

    private final String key;
    private final String value;

    StoStockTypeEnum(String key, String value) {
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
