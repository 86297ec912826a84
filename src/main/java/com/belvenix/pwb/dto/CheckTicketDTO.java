/*
 * Bundles the fields of one ticket-check request into a serializable Lombok bean with generated
 * accessors and no logic of its own.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 检票请求
 */
@Data
public class CheckTicketDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String checkNo;
    private String checkType;
    private String parkCode;
    private String gateNo;
    private String gateIp;
    private String ticketKind;
}
