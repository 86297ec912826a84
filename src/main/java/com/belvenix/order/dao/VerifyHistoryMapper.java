/*
 * MyBatis mapper for VerifyHistory rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.VerifyHistory;

public interface VerifyHistoryMapper extends BaseMapper<VerifyHistory> {

}
