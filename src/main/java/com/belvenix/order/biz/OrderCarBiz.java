package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderCarMapper;
import com.belvenix.order.entity.OrderCar;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 订单车辆 业务类
 * </p>
 *
 */
@Service
public class OrderCarBiz extends BaseBiz<OrderCarMapper, OrderCar,Long> {

}
