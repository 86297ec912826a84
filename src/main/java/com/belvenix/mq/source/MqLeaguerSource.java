/*
 * Declares the two member message output bindings: points and consumption. Each constant is the
 * binding name that configuration keys refer to.
 */
package com.belvenix.mq.source;

import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;

/**
 * 会员消息的输出通道：积分消息与消费消息
 */
public interface MqLeaguerSource {

    String OUTPUT_LEAGUER_POINT = "outputLeaguerPoint";
    String OUTPUT_LEAGUER_CONSUME = "outputLeaguerConsume";

    @Output(OUTPUT_LEAGUER_POINT)
    MessageChannel outputPoint();

    @Output(OUTPUT_LEAGUER_CONSUME)
    MessageChannel outputConsume();
}
