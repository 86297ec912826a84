package com.belvenix.mq.sender;

import org.springframework.stereotype.Component;

/**
 * 检票分账消息的发送方。分账消息由 RabbitTradeDivReceiver 从 inputTradeDiv 接收；
 * 第一版代码只注入本类、不经它发送（检票处直接调用 TktTradeBarcodeBiz.tradeDiv），所以这里没有发送方法。
 */
@Component
public class RabbitTradeDivSender {
}
