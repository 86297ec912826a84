/*
 * A serializable wrapper pairing a list of TktTradeBarcode entities with a free-form
 * string-to-string map; both fields stay null until a caller sets them.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.belvenix.pwb.entity.TktTradeBarcode;

import lombok.Data;

/**
 * 售票员条码
 */
@Data
public class TktBarCodeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TktTradeBarcode> barcodeList;
    private Map<String,String> map;
}
