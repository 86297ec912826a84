/*
 * Describes one ticket-type line of an order: pricing, quantities, limits, validity dates and
 * print model ids, plus a nested list of discount areas. Lombok's @Data generates the accessors,
 * and no field is derived from another inside this class.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 订单票型明细
 */
@Data
public class OrderDetailDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String rateCode;
    private String rateName;
    private String ticketKind;
    private String ticketClass;
    private String countType;
    private String ticketMethod;
    private BigDecimal price;
    private BigDecimal showPrice;
    /**
     * Stored as it is given, because this class never multiplies price by amount to fill it.
     */
    private BigDecimal priceSum;
    private BigDecimal discountPrice;
    private BigDecimal discountTotal;
    private BigDecimal discountPoor;
    private String discountFlag;
    private Long discountPercentage;
    private Long amount;
    private Long printAmount;
    private Long refundAmount;
    private Long usePeople;
    private Long botaNum;
    private Long minNum;
    private Long maxNum;
    private Long minUsePeople;
    private Long maxUsePeople;
    private String saleLimit;
    private String saleRegIdcard;
    private String modifyFlag;
    /**
     * Validity dates are kept as Strings, so their format is set by whoever fills them.
     */
    private String startDate;
    private String endDate;
    private Long printModelId;
    private Long skPrintModelId;
    private Long tdPrintModelId;
    private Long dsPrintModelId;
    private Long jddPrintModelId;
    private String remark;
    private List<TktDiscountAreaDto> tktDiscountAreas;
    private String ticketClassStr;
    private String ticketKindStr;
}
