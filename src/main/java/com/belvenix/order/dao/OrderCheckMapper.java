package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderCheck;

/**
 * <p>
 * 订单检表 Mapper 接口
 * </p>
 *
 */
public interface OrderCheckMapper extends BaseMapper<OrderCheck> {

}
