/*
 * Gives MyBatis access to EsbOrderLockLog rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbOrderLockLog;

public interface EsbOrderLockLogMapper extends BaseMapper<EsbOrderLockLog> {

}
