/*
 * Gives MyBatis access to EsbOrderDetailTeamSyncOpt rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbOrderDetailTeamSyncOpt;

public interface EsbOrderDetailTeamSyncOptMapper extends BaseMapper<EsbOrderDetailTeamSyncOpt> {
}
