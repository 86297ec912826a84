/*
 * Sends report data to two separate bindings from MqReportSource: verification records go to
 * outputCheck and ticket-change records go to outputEndorse. Both methods take the same OrderBox
 * payload, so the channel is chosen only by which method is called. The send result is logged and
 * is not returned to the caller. Only the detail number, plus the amount for verification, is
 * written to the log.
 */
package com.belvenix.mq.sender;

import com.belvenix.dto.OrderBox;
import com.belvenix.mq.source.MqReportSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

/**
 * 把核销、改签数据发到报表队列
 */
@EnableBinding(MqReportSource.class)
@Component
public class RabbitReportSender {

    private static final Logger log = LoggerFactory.getLogger(RabbitReportSender.class);

    @Autowired
    private MqReportSource mqReportSource;

    /** 核销：明细号、核销时间、核销数量 */
    public void pushCheck(OrderBox orderBox) {
        // The whole OrderBox is the payload, not just the fields named in the log line.
        boolean sent = mqReportSource.outputCheck().send(MessageBuilder.withPayload(orderBox).build());
        log.info("推送核销报表数据{}，明细号:{}，数量:{}", sent ? "成功" : "失败", orderBox.getOrderDetailNo(), orderBox.getCheckAmount());
    }

    /** 改签：明细号、新的游玩起止日期 */
    public void pushEndorse(OrderBox orderBox) {
        boolean sent = mqReportSource.outputEndorse().send(MessageBuilder.withPayload(orderBox).build());
        log.info("推送改签报表数据{}，明细号:{}", sent ? "成功" : "失败", orderBox.getOrderDetailNo());
    }
}
