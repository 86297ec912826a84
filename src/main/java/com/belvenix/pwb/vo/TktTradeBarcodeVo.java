/*
 * A serializable barcode view that shares field names and types with TktTradeBarcode (barcode,
 * valid code, rate, price, counts, park code list, and the used, refund and print flags). It adds
 * the order number, creation time, team and account types, and three print model ids.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 条码
 */
@Data
public class TktTradeBarcodeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long orderId;
    private String orderNo;
    private Long orderDetailId;
    private String barcode;
    private String validCode;
    private String rateCode;
    private String rateName;
    private BigDecimal ticketModelPrice;
    private Long ticketCount;
    private Long userCount;
    private String parkCodeList;
    private String uesedFlag;
    private String refundFlag;
    private String printFlag;
    private String clientName;
    private String certNo;
    private Date beginTime;
    private Date endTime;
    private Date createTime;
    private String teamType;
    private String accountType;
    /**
     * skPrintModelId, tdPrintModelId and dsPrintModelId are three separate nullable ids;
     * TradeBarcodeVo carries the same three plus jddPrintModelId.
     */
    private Long skPrintModelId;
    private Long tdPrintModelId;
    private Long dsPrintModelId;
}
