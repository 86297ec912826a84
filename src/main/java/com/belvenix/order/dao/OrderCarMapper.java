package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderCar;

/**
 * <p>
 * 订单关联协议用车表 Mapper 接口
 * </p>
 *
 */
public interface OrderCarMapper extends BaseMapper<OrderCar> {

}
