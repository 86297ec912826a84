/*
 * Defines three annual-card account states coded "1" normal, "2" locked and "3" cancelled; no
 * state is coded "0".
 */
package com.belvenix.common.enums.pwb;

/**
 * 年卡账户状态。
 */
public enum IcAccStatusEnum {

    /** 正常 */
    NORMAL("1", "正常"),

    /** 锁定 */
    LOCK("2", "锁定"),

    /** 注销 */
    CANCEL("3", "注销");

    private final String key;
    private final String value;

    IcAccStatusEnum(String key, String value) {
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
