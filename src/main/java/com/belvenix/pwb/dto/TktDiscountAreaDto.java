/*
 * Serializable bean linking a ticket id to one area code that the ticket's discount applies to.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 票型优惠地区
 */
@Data
public class TktDiscountAreaDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ticketId;
    private String areaCode;
}
