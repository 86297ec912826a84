/*
 * MyBatis mapper for SessionLogDetail rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.SessionLogDetail;

public interface SessionLogDetailMapper extends BaseMapper<SessionLogDetail> {
}
