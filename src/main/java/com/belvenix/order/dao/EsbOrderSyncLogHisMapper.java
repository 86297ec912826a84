/*
 * Gives MyBatis access to EsbOrderSyncLogHis rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbOrderSyncLogHis;

public interface EsbOrderSyncLogHisMapper extends BaseMapper<EsbOrderSyncLogHis> {
}
