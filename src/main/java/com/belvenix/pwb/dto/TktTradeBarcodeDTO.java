/*
 * Serializable bean describing one barcode with its order, order detail and rate. The uesedFlag
 * and refundFlag values are kept as Strings.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 退票条码
 */
@Data
public class TktTradeBarcodeDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String barcode;
    private Long orderId;
    private Long orderDetailId;
    private String rateCode;
    private String rateName;
    private String uesedFlag;
    private String refundFlag;
}
