/*
 * Consumes TradeDivSendDto messages from the inputTradeDiv channel of MqTradeDivSource and hands
 * each payload to TktTradeBarcodeBiz.tradeDiv.
 */
package com.belvenix.order.mq;

import com.belvenix.dto.check.TradeDivSendDto;
import com.belvenix.mq.source.MqTradeDivSource;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.xiaoleilu.hutool.json.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.Message;

@EnableBinding(MqTradeDivSource.class)
public class RabbitTradeDivReceiver {

    private static final Logger log = LoggerFactory.getLogger(RabbitTradeDivReceiver.class);

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    /**
     * Logs the payload as JSON before calling tradeDiv, so the message body is on record even if
     * tradeDiv throws; any exception from tradeDiv propagates out of the listener.
     */
    @StreamListener("inputTradeDiv")
    public void input(Message<TradeDivSendDto> message) {
        TradeDivSendDto tradeDivSendDto = message.getPayload();
        log.info("接受到发短信内容：" + JSONUtil.toJsonStr(tradeDivSendDto));
        tktTradeBarcodeBiz.tradeDiv(tradeDivSendDto);
    }
}
