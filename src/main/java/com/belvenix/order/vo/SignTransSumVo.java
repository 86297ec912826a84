/*
 * Summary of one travel agency's signed amounts (total, remaining and verified), with leftSum held
 * as text.
 */
package com.belvenix.order.vo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class SignTransSumVo {

    private Long travelId;
    private String travelName;

    private BigDecimal totalSum;
    private BigDecimal leftVerify;
    private BigDecimal alreadyVerify;
    private String  leftSum;

}
