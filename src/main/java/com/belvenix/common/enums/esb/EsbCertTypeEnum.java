/*
 * ESB certificate types keyed by uppercase words such as ID_CARD. None of these keys equals any
 * numeric code in CardTypeEnum.
 */
package com.belvenix.common.enums.esb;

/**
 * ESB 证件类型。
 */
public enum EsbCertTypeEnum {

    /** 身份证 */
    ID("ID_CARD", "身份证"),

    /** 护照 */
    PASSPORT("PASSPORT", "护照"),

    /** 港澳台通行证 */
    PASS("PASS", "港澳通行证");

    private final String key;
    private final String value;

    EsbCertTypeEnum(String key, String value) {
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
