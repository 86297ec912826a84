/*
 * Mapper inheriting only the generic BaseMapper statements for TktPrintGuider entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktPrintGuider;

public interface TktPrintGuiderMapper extends BaseMapper<TktPrintGuider> {
}
