/*
 * Data-access interface for IcAcctype rows. It adds no methods and is found by OrderApplication's
 * scan for BaseMapper subtypes.
 */
package com.belvenix.icCard.dao;

import com.belvenix.icCard.entity.IcAcctype;
import com.belvenix.core.mapper.BaseMapper;

public interface IcAcctypeMapper extends BaseMapper<IcAcctype> {
}
