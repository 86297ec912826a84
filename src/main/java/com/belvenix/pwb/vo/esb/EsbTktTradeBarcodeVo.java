/*
 * A serializable, reduced barcode record with barcode, order number, rate code and name, ticket
 * count, uesedFlag and refundFlag strings, and creation time, each named and typed as in
 * TktTradeBarcodeVo.
 */
package com.belvenix.pwb.vo.esb;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * ESB条码
 */
@Data
public class EsbTktTradeBarcodeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String barcode;
    private String orderNo;
    private String rateCode;
    private String rateName;
    private Long ticketCount;
    private String uesedFlag;
    private String refundFlag;
    private Date createTime;
}
