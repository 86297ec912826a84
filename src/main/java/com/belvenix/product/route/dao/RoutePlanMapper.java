/*
 * Mapper for ROUTE_PLAN, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.route.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.route.entity.RoutePlan;

public interface RoutePlanMapper extends BaseMapper<RoutePlan> {
}
