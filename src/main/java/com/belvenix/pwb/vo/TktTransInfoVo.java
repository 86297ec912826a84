/*
 * A serializable transaction record holding a transaction number, gateway string, BigDecimal pay
 * amount and remark; PayAndBarsVo holds one as a field.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 交易流水
 */
@Data
public class TktTransInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transNo;
    private String gateway;
    private BigDecimal payAmount;
    private String remark;
}
