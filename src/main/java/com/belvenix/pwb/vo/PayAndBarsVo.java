/*
 * A serializable wrapper carrying one TktTransInfoVo alongside a list of TktTradeBarcodeVo
 * entries; both nested types implement Serializable as well.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 支付与条码
 */
@Data
public class PayAndBarsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private TktTransInfoVo tktTransInfoVo;
    private List<TktTradeBarcodeVo> barcodeVos;
}
