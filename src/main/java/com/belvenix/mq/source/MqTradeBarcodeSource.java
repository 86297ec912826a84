/*
 * Declares one output binding for barcode JSON. Note that its accessor is named outputChanel.
 */
package com.belvenix.mq.source;

import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;

/**
 * 出票条码（JSON）的输出通道
 */
public interface MqTradeBarcodeSource {

    String OUTPUT_TRADE_BARCODE = "outputTradeBarcode";

    @Output(OUTPUT_TRADE_BARCODE)
    MessageChannel outputChanel();
}
