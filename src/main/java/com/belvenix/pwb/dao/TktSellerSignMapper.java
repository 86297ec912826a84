/*
 * Mapper inheriting only the generic BaseMapper statements for TktSellerSign entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktSellerSign;

public interface TktSellerSignMapper extends BaseMapper<TktSellerSign> {
}
