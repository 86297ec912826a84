/*
 * Lists failed ticket check log entries matching an OrderCheckLog filter bound as entity, together
 * with a separate wayType string.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderCheckLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 票检失败日志表 Mapper 接口
 * </p>
 *
 */
public interface OrderCheckLogMapper extends BaseMapper<OrderCheckLog> {
	List<OrderCheckLog> getOrderCheckLogs(@Param("entity") OrderCheckLog orderCheckLog, @Param("wayType") String  wayType);
}
