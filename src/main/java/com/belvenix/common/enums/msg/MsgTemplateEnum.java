/*
 * Message template codes. SMS carries the same category code "1" as MsgEnum.SMS. The nested
 * SmsEnum lists SMS templates for refund requests, refund audits, orders, ticket pickup and
 * rebooking, split by customer kind: tourist, agent, VIP and employee. In both enums key is the
 * Chinese label and value is the code, the reverse of most order enums.
 */
package com.belvenix.common.enums.msg;

/**
 * 消息模板。SMS 的 value 为消息类别编码（同 MsgEnum.SMS）；SmsEnum 的 value 为短信模板编码。
 */
public enum MsgTemplateEnum {

    /** 短信 */
    SMS("短信", "1");

    private final String key;
    private final String value;

    MsgTemplateEnum(String key, String value) {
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
     * 短信模板编码。
     */
    public enum SmsEnum {
        /** 散客提交退单 */
        TOUR_COMMIT_REFUND("散客提交退单", "TOUR_COMMIT_REFUND"),
        /** 旅行社提交退单 */
        AGENT_COMMIT_REFUND("旅行社提交退单", "AGENT_COMMIT_REFUND"),
        /** 会员提交退单 */
        VIP_COMMIT_REFUND("会员提交退单", "VIP_COMMIT_REFUND"),
        /** 员工提交退单 */
        EMPLOY_COMMIT_REFUND("员工提交退单", "EMPLOY_COMMIT_REFUND"),
        /** 散客退单审核 */
        TOUR_AUDIT_REFUND("散客退单审核", "TOUR_AUDIT_REFUND"),
        /** 旅行社退单审核 */
        AGENT_AUDIT_REFUND("旅行社退单审核", "AGENT_AUDIT_REFUND"),
        /** 退款成功 */
        REFUND_SUCCESS("退款成功", "REFUND_SUCCESS"),
        /** 旅行社退款成功 */
        REFUND_AGENT_SUCCESS("旅行社退款成功", "REFUND_AGENT_SUCCESS"),
        /** 下单成功 */
        PRE_ORDER("下单成功", "PRE_ORDER"),
        /** 线路下单成功 */
        PRE_ORDER_ROUTE("线路下单成功", "PRE_ORDER_ROUTE"),
        /** B类票下单成功 */
        PRE_ORDER_TICKET_B("B类票下单成功", "PRE_ORDER_TICKET_B"),
        /** 旅行社下单成功 */
        AGENT_PRE_ORDER("旅行社下单成功", "AGENT_PRE_ORDER"),
        /** 散客取票 */
        TOUR_GET_TKT_SMS("散客取票", "TOUR_GET_TKT_SMS"),
        /** 旅行社取票 */
        AGENT_GET_TKT_SMS("旅行社取票", "AGENT_GET_TKT_SMS"),
        /** 会员取票 */
        VIP_GET_TKT_SMS("会员取票", "VIP_GET_TKT_SMS"),
        /** 散客改签 */
        TOUR_ENDORSE_SMS("散客改签", "TOUR_ENDORSE_SMS"),
        /** 旅行社改签 */
        AGENT_ENDORSE_SMS("旅行社改签", "AGENT_ENDORSE_SMS"),
        /** 会员改签 */
        VIP_ENDORSE_SMS("会员改签", "VIP_ENDORSE_SMS"),
        /** 员工改签 */
        EMPLOY_ENDORSE_SMS("员工改签", "EMPLOY_ENDORSE_SMS");

        /**
         * Each of the 19 template codes equals its constant's name, for example PRE_ORDER_ROUTE,
         * so SmsEnum.valueOf(code) and a scan over getValue() find the same constant. Refund audit
         * templates exist only for tourists and agents, and ticket pickup templates only for
         * tourists, agents and VIPs.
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
