/*
 * One sub-order refund entry: admission code, refund quantity, request time and real-name list;
 * Lombok generates accessors.
 */
package com.belvenix.order.dto.esb;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 子退票信息
 */
@Data
public class EsbRetreatDetailDto {

    /**
     * 零售商子订单编号
     */
    private String subOrderCode;

    /**
     * 入园凭证
     */
    private String parkCode;

    /**
     * 退票数量
     */
    private Long returnNum;

    /**
     * 零售商退票申请时间
     */
    private Long orderRetreatTime;

    /**
     * 实名消息列表
     */
    private List<EsbCertDto> certs;

    /**
     * Free-form string pairs; this class fixes no keys.
     */
    private Map<String, String> common;
}
