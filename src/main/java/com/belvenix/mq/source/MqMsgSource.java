/*
 * Declares the single outputMsg binding used by RabbitMsgSender.
 */
package com.belvenix.mq.source;

import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;

/**
 * 短信/邮件消息的输出通道
 */
public interface MqMsgSource {

    String OUTPUT_MSG = "outputMsg";

    @Output(OUTPUT_MSG)
    MessageChannel outputMsg();
}
