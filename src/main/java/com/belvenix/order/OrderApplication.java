/*
 * Boots the order service. It scans components under com.belvenix and registers every interface
 * under that package that extends BaseMapper as a mapper. It also defines the shared RedisTemplate
 * bean.
 */
package com.belvenix.order;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

import com.belvenix.core.mapper.BaseMapper;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * 订单服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.belvenix")
@MapperScan(basePackages = "com.belvenix", markerInterface = BaseMapper.class)
public class OrderApplication {

    public static void main(String[] args) {
        SpringApplication.run(OrderApplication.class, args);
    }

    /**
     * 各处注入的 RedisTemplate：键为字符串，值存 JSON(数字可自增，对象带类型读回)
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        // Declaring a bean named redisTemplate replaces the one Spring Boot would otherwise
        // auto-configure. Spring calls afterPropertiesSet on it, so no manual initialisation is
        // needed here.
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        // String keys are stored as plain text, so they can be read by name from other Redis
        // clients.
        template.setKeySerializer(RedisSerializer.string());
        // The JSON value serializer writes type information alongside objects. Values written by
        // other serializers may not read back through this template.
        template.setValueSerializer(RedisSerializer.json());
        return template;
    }
}
