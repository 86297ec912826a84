/*
 * Data-access interface for LeaguerDetail rows. It is picked up by OrderApplication's scan for
 * BaseMapper subtypes.
 */
package com.belvenix.leaguer.dao;

import com.belvenix.leaguer.entity.LeaguerDetail;
import com.belvenix.core.mapper.BaseMapper;

public interface LeaguerDetailMapper extends BaseMapper<LeaguerDetail> {
}
