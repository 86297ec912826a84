/*
 * Publishes SMS or e-mail requests to the outputMsg binding. @EnableBinding creates the
 * MqMsgSource channel that is injected here.
 */
package com.belvenix.mq.sender;

import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.source.MqMsgSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

/**
 * 把短信/邮件消息发到消息队列，由消息中心发送
 */
@EnableBinding(MqMsgSource.class)
@Component
public class RabbitMsgSender {

    private static final Logger log = LoggerFactory.getLogger(RabbitMsgSender.class);

    @Autowired
    private MqMsgSource mqMsgSource;

    public void sendMessage(MsgSendDto msgSendDto) {
        // send returns whether the channel accepted the message. The result is only logged;
        // sendMessage returns nothing to its caller.
        boolean sent = mqMsgSource.outputMsg().send(MessageBuilder.withPayload(msgSendDto).build());
        // The recipient in the log is the mobile number when present, otherwise the e-mail
        // address.
        log.info("发送消息到队列{}，类别:{}，接收人:{}，订单id:{}", sent ? "成功" : "失败",
                msgSendDto.getMsgType(), msgSendDto.getMobile() != null ? msgSendDto.getMobile() : msgSendDto.getEmailAddress(),
                msgSendDto.getOrderId());
    }
}
