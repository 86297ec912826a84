/*
 * Defines four user account types coded "1", "2", "3" and "8", each with a display name read
 * through getKey and getValue; TRAVEL's label is "会员", and there is no lookup by code.
 */
package com.belvenix.common.enums.user;

/**
 * 用户账号类型；DIST/TRAVEL 与订单账号类型 OrderAccountTypeEnum.AGENT/VIP 同码。
 */
public enum UserAccTypeEnum {

    /** 普通用户 */
    USER("1", "普通用户"),

    /** 分销商/旅行社 */
    DIST("2", "分销商"),

    /** 会员 */
    TRAVEL("3", "会员"),

    /** 供应商 */
    SUPPLIER("8", "供应商");

    private final String key;
    private final String value;

    UserAccTypeEnum(String key, String value) {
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
