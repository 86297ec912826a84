/*
 * Serializable Lombok bean for one visitor's contact and identity card details. The isChanged flag
 * is kept as a String.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 游客
 */
@Data
public class LinkManDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;
    private String cardType;
    private String cardNo;
    private String rateCode;
    private String isChanged;
}
