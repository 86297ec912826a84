/*
 * Publishes window-payment data to the outputWindowsPay binding as a raw map payload. Its content
 * is built entirely by the caller.
 */
package com.belvenix.mq.sender;

import java.util.HashMap;

import com.belvenix.mq.source.MqWindowsPaySource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

/**
 * 把窗口支付后的交互数据发到消息队列
 */
@EnableBinding(MqWindowsPaySource.class)
@Component
public class RabbitWindowsPaySender {

    private static final Logger log = LoggerFactory.getLogger(RabbitWindowsPaySender.class);

    @Autowired
    private MqWindowsPaySource mqWindowsPaySource;

    public void sendWindowsPayMessage(HashMap<String, Object> message) {
        // The boolean from send is only written to the log. A rejected message leaves no other
        // trace.
        boolean sent = mqWindowsPaySource.outputWindowsPay().send(MessageBuilder.withPayload(message).build());
        // The whole map is logged, including every entry it holds.
        log.info("发送窗口支付消息{}:{}", sent ? "成功" : "失败", message);
    }
}
