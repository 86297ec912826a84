package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.ExceptionOrder;

/**
 * <p>
 * 异常订单表 Mapper 接口
 * </p>
 *
 */
public interface ExceptionOrderMapper extends BaseMapper<ExceptionOrder> {

}
