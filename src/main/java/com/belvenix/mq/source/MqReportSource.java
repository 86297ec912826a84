/*
 * Declares the report output bindings. RabbitReportSender sends check data on one and
 * ticket-change data on the other.
 */
package com.belvenix.mq.source;

import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;

/**
 * 报表消息的输出通道：核销与改签
 */
public interface MqReportSource {

    String OUTPUT_REPORT_CHECK = "outputReportCheck";
    String OUTPUT_REPORT_ENDORSE = "outputReportEndorse";

    @Output(OUTPUT_REPORT_CHECK)
    MessageChannel outputCheck();

    @Output(OUTPUT_REPORT_ENDORSE)
    MessageChannel outputEndorse();
}
