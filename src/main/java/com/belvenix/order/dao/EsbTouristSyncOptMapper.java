/*
 * Gives MyBatis access to EsbTouristSyncOpt rows through inherited BaseMapper operations.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.esb.EsbTouristSyncOpt;

public interface EsbTouristSyncOptMapper extends BaseMapper<EsbTouristSyncOpt> {

}
