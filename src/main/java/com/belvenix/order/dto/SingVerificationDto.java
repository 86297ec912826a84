/*
 * Serializable Lombok data holder for one ticket sale record: area code, ticket name and id,
 * amount, sale time, and a validity window given as start and end strings.
 */
package com.belvenix.order.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class SingVerificationDto implements Serializable {

    private String areaCode;

    //门票名字
    private String travelNames;

    //门票id
    private String travelId;

    //金额
    private BigDecimal transSum;

    //售票时间
    private String payTime;

    //有效期
    private String startTime;

    //有效期
    private String endTime;
}
