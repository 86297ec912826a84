/*
 * Message payload naming the checked barcode id and the gate, with Lombok-generated accessors,
 * equality and toString.
 */
package com.belvenix.dto.check;

import java.io.Serializable;

import lombok.Data;

/**
 * 检票后分账消息：检票的条码id与闸机编号
 */
@Data
public class TradeDivSendDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 条码id */
    private Long barId;
    /** 闸机编号 */
    private String gateNo;
}
