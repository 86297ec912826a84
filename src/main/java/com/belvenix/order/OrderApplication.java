package com.belvenix.order;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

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
}
