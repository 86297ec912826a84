/*
 * Gives MyBatis access to EsbOrderDetailSyncOpt rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbOrderDetailSyncOpt;

public interface EsbOrderDetailSyncOptMapper extends BaseMapper<EsbOrderDetailSyncOpt> {
}
