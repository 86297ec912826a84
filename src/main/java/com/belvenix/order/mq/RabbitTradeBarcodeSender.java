/*
 * Publishes trade-barcode messages on the MqTradeBarcodeSource output channel.
 */
package com.belvenix.order.mq;

import com.belvenix.mq.source.MqTradeBarcodeSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

@EnableBinding(MqTradeBarcodeSource.class)
@Component
public class RabbitTradeBarcodeSender {
    @Autowired
    private MqTradeBarcodeSource mqTradeBarcodeSource;

    /**
     * The JSON string is sent as-is as the payload, with no parsing or headers, so the caller must
     * serialize it first.
     */
    public void sendTradeBarcodeMessage(String json) {
        this.mqTradeBarcodeSource.outputChanel().send(MessageBuilder.withPayload(json).build());
    }

}
