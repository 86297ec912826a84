/*
 * A serializable result row combining a barcode and order number with the rate and travel names, a
 * check count and a team type.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 东西区互通票查询结果
 */
@Data
public class EastWestSearchTicketVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String barCode;
    private String orderNo;
    private String rateName;
    private String travelName;
    private Long checkCount;
    private String teamType;
}
