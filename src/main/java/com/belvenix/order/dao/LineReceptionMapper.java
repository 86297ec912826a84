package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.LineReception;

/**
 * <p>
 * 接待号表 Mapper 接口
 * </p>
 *
 */
public interface LineReceptionMapper extends BaseMapper<LineReception> {

}
