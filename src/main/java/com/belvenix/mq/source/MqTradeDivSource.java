/*
 * Declares an input binding. Being subscribable, it delivers messages to listeners instead of
 * accepting sends.
 */
package com.belvenix.mq.source;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.messaging.SubscribableChannel;

/**
 * 检票分账消息的输入通道（RabbitTradeDivReceiver 监听）
 */
public interface MqTradeDivSource {

    String INPUT_TRADE_DIV = "inputTradeDiv";

    @Input(INPUT_TRADE_DIV)
    SubscribableChannel inputTradeDiv();
}
