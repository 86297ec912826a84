/*
 * A serializable order row pairing an order id and order number with a barcode, rate name, price,
 * ticket count, uesedFlag string and creation time.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 签单订单
 */
@Data
public class TktProOrderVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orderId;
    private String orderNo;
    private String barcode;
    private String rateName;
    private BigDecimal price;
    private Long ticketCount;
    private String uesedFlag;
    private Date createTime;
}
