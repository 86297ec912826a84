/*
 * Pairs each identity type with the code stored for it and a display label; no reverse lookup by
 * code exists here.
 */
package com.belvenix.order.enums;

/**
 * 身份特征类型(TKT_IDENTITY_TYPE.TEMP_TYPE)：检票时按该类型区分身份证、条码和网络订单实名信息。
 * 网络订单实名的 key 与散客团队类型 OrderTeamTypeEnum.COMMON 的 key 相同("0")，ESB 改单和散客实名写入的身份特征按网络订单识别。
 */
public enum IdentityTypeEnums {

    /**
     * 身份证
     */
    IDCARD("2", "身份证"),

    /**
     * 条码
     */
    BARCODE("1", "条码"),

    /**
     * 网络订单(实名制)
     */
    WEB("0", "网络订单");

    /**
     * Codes run opposite to declaration order: IDCARD is ordinal 0 but has key "2". Store and
     * compare getKey(), never ordinal().
     */
    private final String key;

    private final String value;

    IdentityTypeEnums(String key, String value) {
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
