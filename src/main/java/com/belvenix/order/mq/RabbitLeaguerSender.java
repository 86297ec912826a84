/*
 * Publishes member messages through the two output channels of MqLeaguerSource: a phone number
 * goes to the point channel and a consume record goes to the consume channel.
 */
package com.belvenix.order.mq;

import com.belvenix.dto.leaguer.LeaguerConsumeDto;
import com.belvenix.mq.source.MqLeaguerSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

@EnableBinding(MqLeaguerSource.class)
@Component
public class RabbitLeaguerSender {
    @Autowired
    private MqLeaguerSource leaguerSource;

    /**
     * The bare phone string is the whole payload; no headers are added.
     */
    public void sendPointMessage(String leaguerUserPhone) {
        leaguerSource.outputPoint().send(MessageBuilder.withPayload(leaguerUserPhone).build());
    }

    public void sendConsumeMessage(LeaguerConsumeDto leaguerConsumeDto) {
        leaguerSource.outputConsume().send(MessageBuilder.withPayload(leaguerConsumeDto).build());
    }
}
