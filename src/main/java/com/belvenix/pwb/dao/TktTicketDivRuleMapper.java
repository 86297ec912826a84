/*
 * Mapper inheriting only the generic BaseMapper statements for TktTicketDivRule entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktTicketDivRule;

public interface TktTicketDivRuleMapper extends BaseMapper<TktTicketDivRule> {
}
