/*
 * Message categories with the roles swapped: key holds the Chinese label and value holds the
 * category code, so SMS.getValue() is "1" and EMAIL.getValue() is "2".
 */
package com.belvenix.common.enums.msg;

/**
 * 消息类别；value 为消息类别编码。SmsEnum 为短信模板编码。
 */
public enum MsgEnum {

    /** 短信 */
    SMS("短信", "1"),
    /** 邮件 */
    EMAIL("邮件", "2");

    private final String key;
    private final String value;

    MsgEnum(String key, String value) {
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
     * 短信模板。
     */
    public enum SmsEnum {
        /** 入园短信（未同步景区，带二维码地址） */
        PRE_ORDER_UNSYNC_PARK("入园短信", "PRE_ORDER_UNSYNC_PARK");

        /**
         * Key is the label and value is the template code, which equals the constant's name. The
         * simple name SmsEnum clashes with MsgTemplateEnum.SmsEnum, so code using both must
         * qualify them.
         */
        private final String key;
        private final String value;

        SmsEnum(String key, String value) {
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
}
