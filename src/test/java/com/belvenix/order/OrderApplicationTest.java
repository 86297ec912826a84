/*
 * Boots the whole application on its configured port against the real database, Redis and
 * RabbitMQ, then checks each connection with one round trip. It inserts an OrderCheck through its
 * mapper and reads it back by the generated id, writes and reads a Redis string, and opens a
 * RabbitMQ channel.
 */
package com.belvenix.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

import com.belvenix.order.dao.OrderCheckMapper;
import com.belvenix.order.entity.OrderCheck;

/**
 * 程序连上 MariaDB、Redis 和 RabbitMQ 启动，建好表，注册好 Mapper
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class OrderApplicationTest {

    @Autowired
    private OrderCheckMapper orderCheckMapper;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private ConnectionFactory rabbitConnectionFactory;

    @Test
    void startsAndWritesThroughTheMappers() {
        // Constructor arguments are positional; the later assertions rely on the second being the
        // detail number and the fourth the need-check count.
        OrderCheck check = new OrderCheck(1L, "D001", "O001", 2L, 1L, "1", "1");
        // insertSelective must write the generated key back into the object, which the next
        // assertion and the read by primary key both need.
        orderCheckMapper.insertSelective(check);
        assertNotNull(check.getId());
        OrderCheck read = orderCheckMapper.selectByPrimaryKey(check.getId());
        assertEquals("D001", read.getOrderDetailNo());
        assertEquals(Long.valueOf(2L), read.getNeedCheckNum());

        // Uses a fixed key, so repeated runs simply overwrite the same value.
        redisTemplate.opsForValue().set("order:test", "ok");
        assertEquals("ok", redisTemplate.opsForValue().get("order:test"));
        // Opening a channel proves the broker connection works, not just that the factory bean
        // exists.
        assertNotNull(rabbitConnectionFactory.createConnection().createChannel(false));
    }
}
