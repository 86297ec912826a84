/*
 * Holds an old and a new barcode string, with Lombok-generated accessors.
 */
package com.belvenix.order.dto;

import lombok.Data;

@Data
public class TradeBarcodeInterflowDTO {

    private String oldBarCode;
    private String newBarCode;
}
