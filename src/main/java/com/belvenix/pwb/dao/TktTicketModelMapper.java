/*
 * Mapper inheriting only the generic BaseMapper statements for TktTicketModel entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktTicketModel;

public interface TktTicketModelMapper extends BaseMapper<TktTicketModel> {
}
