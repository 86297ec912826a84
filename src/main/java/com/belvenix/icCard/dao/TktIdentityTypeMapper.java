/*
 * Data-access interface for TktIdentityType rows. It extends BaseMapper with no added methods, so
 * OrderApplication's @MapperScan registers it.
 */
package com.belvenix.icCard.dao;

import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.core.mapper.BaseMapper;

public interface TktIdentityTypeMapper extends BaseMapper<TktIdentityType> {
}
