/*
 * Pairs a pay order with its trade barcode entities in one serializable object; Lombok @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.belvenix.order.vo;

import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.pwb.entity.TktTradeBarcode;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 交易进码信息模型
 */
@ApiModel("TransBarcodeVo")
@Data
public class TransBarcodeVo implements Serializable {

    private PayOrderDTO payOrderDTO;
    private List<TktTradeBarcode> tktTradeBarcodes;

}
