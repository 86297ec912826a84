/*
 * Fixed values used by the ESB interface: the operator name recorded on writes, the charset name
 * UTF-8, and the paid and unpaid flags "1" and "0".
 */
package com.belvenix.common.enums.esb;

/**
 * ESB 接口的默认值。
 */
public enum DefaultEnum {

    /** ESB 写入数据时的创建人/修改人 */
    ESB("esb", "ESB系统"),

    /** 默认字符集 */
    DEFAULT_CHARSET("UTF-8", "默认字符集"),

    /** ESB 订单已支付 */
    PAYED("1", "已支付"),

    /** ESB 订单未支付 */
    UN_PAYED("0", "未支付");

    private final String key;
    private final String value;

    DefaultEnum(String key, String value) {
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
