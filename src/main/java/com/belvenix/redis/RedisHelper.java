/*
 * Thin Spring component over StringRedisTemplate: send publishes a string message on a pub/sub
 * channel, and get reads a plain string value by key, with both keys and values handled as
 * strings.
 */
package com.belvenix.redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 发布与读取
 */
@Component
public class RedisHelper {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 向频道发布一条消息（如 "orderNo" 频道推送订单号给全员营销）
     */
    public void send(String channel, String message) {
        stringRedisTemplate.convertAndSend(channel, message);
    }

    /**
     * 读取字符串值，不存在时为 null
     */
    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }
}
