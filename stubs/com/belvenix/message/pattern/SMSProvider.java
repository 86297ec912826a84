/*
 * Stand-in for the SMS gateway. It takes the messages handed to it, checks the mobile number,
 * builds the text (the content, or the template code with its parameters) and records each sent
 * SMS in memory (kept to the last 1000) and in the log instead of delivering it.
 */
package com.belvenix.message.pattern;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import com.belvenix.dto.msg.MsgSendDto;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 短信网关
 */
@Component
public class SMSProvider {

    private static final Logger log = LoggerFactory.getLogger(SMSProvider.class);
    private static final int KEPT = 1000;

    /** 已发送的短信：时间|手机号|内容 */
    private final Deque<String> sent = new ConcurrentLinkedDeque<>();

    /**
     * 发送一条短信；手机号不是 11 位数字时不发送，返回 false
     *
     * @throws ConnectException 网关连不上时（替身不会发生）
     */
    public boolean sendMsg(MsgSendDto msg) throws ConnectException {
        String mobile = msg.getMobile();
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            log.warn("[短信网关替身] 手机号无效，未发送：{}", mobile);
            return false;
        }
        String text = StringUtils.isNotBlank(msg.getContent()) ? msg.getContent()
                : "[" + msg.getTemplateCode() + "]" + (msg.getObj() == null ? "" : msg.getObj());
        if (StringUtils.isNotBlank(msg.getTitle())) {
            text = "【" + msg.getTitle() + "】" + text;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.getSendTime() != null ? msg.getSendTime() : new Date());
        sent.addLast(time + "|" + mobile + "|" + text);
        while (sent.size() > KEPT) {
            sent.pollFirst();
        }
        log.info("[短信网关替身] 已发送 {} 至 {}：{}", time, mobile, text);
        return true;
    }
}
