/*
 * Data-access interface for LeaguerInfo rows. It inherits everything from BaseMapper and is
 * registered by the mapper scan.
 */
package com.belvenix.leaguer.dao;

import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.core.mapper.BaseMapper;

public interface LeaguerInfoMapper extends BaseMapper<LeaguerInfo> {
}
