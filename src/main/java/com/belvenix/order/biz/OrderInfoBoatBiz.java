/*
 * Spring service exposing only the inherited BaseBiz operations on order-info rows.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.entity.OrderInfo;

import org.springframework.stereotype.Service;

@Service
public class OrderInfoBoatBiz extends BaseBiz<OrderInfoMapper,OrderInfo, Long> {

}
