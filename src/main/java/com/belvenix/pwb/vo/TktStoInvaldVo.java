/*
 * A serializable pair of regType and ticketAmount that matches the names and types of two
 * TktStoInvald fields.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 作废票据统计
 */
@Data
public class TktStoInvaldVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String regType;
    private Long ticketAmount;
}
