/*
 * Gives MyBatis access to EsbOrderInfoSyncOpt rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbOrderInfoSyncOpt;

public interface EsbOrderInfoSyncOptMapper extends BaseMapper<EsbOrderInfoSyncOpt> {
}
