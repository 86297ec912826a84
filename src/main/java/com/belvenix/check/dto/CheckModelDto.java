/*
 * Serializable result object sent back to a check terminal after a ticket is checked. Lombok's
 * @Data generates the getters, setters, equals, hashCode and toString, so each field name also
 * becomes a property name. Every field is a String, so counts such as usercount and the times must
 * be formatted as text by the caller.
 */
package com.belvenix.check.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 检票结果（返回给闸机/检票终端），字段名与终端协议一致
 */
@Data
public class CheckModelDto implements Serializable {

    /**
     * Kept at 1L; changing it stops instances serialized with the old value from being read back.
     */
    private static final long serialVersionUID = 1L;

    /** 票据标识（条码id或带前缀的凭证号） */
    private String id;
    /** 交易信息 */
    private String tradeid;
    /** 票型编码 */
    private String tktModelCode;
    /** 票型名称 */
    private String tktModelName;
    /** 票种名称 */
    private String ticketkindname;
    /** 景点编码 */
    private String parkcode;
    /** 客户类型 */
    private String clienttype;
    /** 可入园人数 */
    private String usercount;
    /** 使用标志 */
    private String useflag;
    /** 仅打印/核验方式 */
    private String printonly;
    /** 有效开始时间 */
    private String begindate;
    /** 有效结束时间 */
    private String enddate;
    /** 售出时间 */
    private String sellTime;
    /** 使用时间 */
    private String useTime;
    /** 播报语音 */
    private String playsound;
}
