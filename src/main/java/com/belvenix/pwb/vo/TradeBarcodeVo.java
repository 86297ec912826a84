/*
 * Serializable ticket-face data. It holds the order number and barcode, the rate and ticket kind
 * with its display value, travel and link-man details, operator, seller and POS, pay type text,
 * prices and totals, and date and time strings. It also holds cinema fields, the set of check
 * parks, five print model ids, an OrderDetailDto and discountPoor.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import com.belvenix.pwb.dto.OrderDetailDto;

import lombok.Data;

/**
 * 票面
 */
@Data
public class TradeBarcodeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNo;
    private String barCode;
    private String rateName;
    private String ticketKind;
    private String ticketKindValue;
    private String travelType;
    private String travelNo;
    private String travelName;
    private String linkMan;
    private String linkName;
    private String telephone;
    private String idNo;
    private String operatorName;
    private String sellerName;
    private String sellerPark;
    private String posCode;
    private String payTypeView;
    private String printFlag;
    private String langType;
    private Long amount;
    private BigDecimal price;
    private BigDecimal priceShow;
    private BigDecimal priceSum;
    private BigDecimal totalPrice;
    private BigDecimal discountTotal;
    private BigDecimal explainSum;
    /**
     * Dates and times here are preformatted Strings, while createTime is the only field held as a
     * Date.
     */
    private String date;
    private String endDate;
    private String ticketingDate;
    private String ticketingTime;
    private String cinemaName;
    private String cinemaTime;
    /**
     * Held as a Set, so a park entry is stored only once, and iteration order depends on the Set
     * implementation the producer supplies.
     */
    private Set<String> checkParkList;
    private Long printModelId;
    private Long skPrintModelId;
    private Long tdPrintModelId;
    private Long dsPrintModelId;
    private Long jddPrintModelId;
    private String tktFace;
    private Date createTime;
    private OrderDetailDto orderDetailDto;
    private BigDecimal discountPoor;
    private String travelCode;
    private String payType;
}
