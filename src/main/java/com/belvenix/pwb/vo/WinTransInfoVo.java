/*
 * A serializable window transaction summary holding a transaction number, pay type, BigDecimal sum
 * and Date time.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 窗口交易
 */
@Data
public class WinTransInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transNo;
    private String payType;
    private BigDecimal transSum;
    private Date transTime;
}
