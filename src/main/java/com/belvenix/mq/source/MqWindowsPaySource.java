/*
 * Declares the outputWindowsPay binding that RabbitWindowsPaySender sends on.
 */
package com.belvenix.mq.source;

import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;

/**
 * 窗口支付数据的输出通道
 */
public interface MqWindowsPaySource {

    String OUTPUT_WINDOWS_PAY = "outputWindowsPay";

    @Output(OUTPUT_WINDOWS_PAY)
    MessageChannel outputWindowsPay();
}
