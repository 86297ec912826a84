package com.belvenix.order.vo.esb;

import java.util.Date;

import lombok.Data;

/**
 * ESB网络订单核销记录
 */
@Data
public class EsbWebBillNoVerificationVo {

    /** 请求ID */
    private String requestId;
    /** 订单号 */
    private String orderNo;
    /** 子订单号 */
    private String subOrderNo;
    /** 核销数量 */
    private Long checkNum;
    /** 核销请求报文 */
    private String reqData;
    /** 核销时间 */
    private Date checkTime;
    /** 检票类型 */
    private String checkTicketType;
    /** 设备编号 */
    private String hardwareCode;
}
