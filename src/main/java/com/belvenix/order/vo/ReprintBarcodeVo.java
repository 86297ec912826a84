/*
 * Request to reprint barcodes at a window; barIds and posMac must be non-null, while orderFlag may
 * be null.
 */
package com.belvenix.order.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ReprintBarcodeVo  {


    @NotNull(message = "条形码ID不能为空")
    String barIds;

    String orderFlag;

    @NotNull(message = "窗口Mac不能为空")
    private String posMac;
}
