/*
 * Plain Serializable holder of text fields with no logic of its own; Lombok @Data generates its
 * getters, setters, equals, hashCode and toString.
 */
package com.belvenix.order.vo.thirdPartyInterface;

import java.io.Serializable;

import lombok.Data;

/**
 * 第三方接口 - 停车场对账信息
 *
 */
@Data
public class ThirdPartyInterfaceCheckInfoVO implements Serializable {

    /**
     * 条码号
     */
    private String barcode;

    private String tradeId;

    /**
     * 入场闸口
     */
    private String gateName;

    /**
     * 入场通道编号
     */
    private String gateNo;

    /**
     * 入场通道IP
     */
    private String gateIp;

    /**
     * 停车时长
     */
    private String useTime;

    private String userCount;

    /**
     * Amount is kept as a String, so any parsing or numeric formatting must happen where it is
     * filled or read.
     */
    private String money;

    private String total;

    private String totalCount;

    private String rateName;

}
