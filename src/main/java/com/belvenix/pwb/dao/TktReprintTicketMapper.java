/*
 * Mapper inheriting only the generic BaseMapper statements for TktReprintTicket entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktReprintTicket;

public interface TktReprintTicketMapper extends BaseMapper<TktReprintTicket> {
}
