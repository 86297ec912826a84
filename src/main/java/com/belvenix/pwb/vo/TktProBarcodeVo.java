/*
 * A serializable row with an id held as a String (unlike the Long ids elsewhere), a type, an order
 * number, a name, a BigDecimal price and a Long amount.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 签单条码
 */
@Data
public class TktProBarcodeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String orderNo;
    private String name;
    private BigDecimal price;
    private Long amount;
}
