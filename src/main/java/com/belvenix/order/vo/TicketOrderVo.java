/*
 * Carries one ticket order's fields for display, and Lombok's @Data generates getters, setters,
 * equals, hashCode and toString over every field. It holds no logic.
 */
package com.belvenix.order.vo;

import lombok.Data;

@Data
public class TicketOrderVo {

    private String orderNo;

    private String payOrderNo;

    private String orderType;

    private Long amount;

    private Double orderSum;

    private String orderStatus;

    private String orderStatusText;
    //款型名称
    private String rateName;

    private String beginTime;

    private String createTime;

    private String endTime;

    private String day;

    private String ticketKind;
    //语音类型
    private String langType;
    //剩余数量
    private String leftAmount;
    //已退数量
    private String refundAmount;
    //已核验数量
    private String checkAmount;
    //手续费
    private String refundFee;
    //状态
    private String refundStatus;
    //团队特殊标记
    private String specialTeamFlag;
    //最大入园人数
    private String maxTeam;

    private Integer toursEnterFlag;
}
