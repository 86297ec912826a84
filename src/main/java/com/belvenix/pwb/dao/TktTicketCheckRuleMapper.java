/*
 * Mapper inheriting only the generic BaseMapper statements for TktTicketCheckRule entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktTicketCheckRule;

public interface TktTicketCheckRuleMapper extends BaseMapper<TktTicketCheckRule> {
}
