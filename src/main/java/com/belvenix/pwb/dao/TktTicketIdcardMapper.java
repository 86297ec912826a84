/*
 * Mapper inheriting only the generic BaseMapper statements for TktTicketIdcard entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktTicketIdcard;

public interface TktTicketIdcardMapper extends BaseMapper<TktTicketIdcard> {
}
