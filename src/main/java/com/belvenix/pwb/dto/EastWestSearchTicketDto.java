/*
 * Serializable single-field query bean holding the barcode to look up.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 东西区互通票查询
 */
@Data
public class EastWestSearchTicketDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String barCode;
}
