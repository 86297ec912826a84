/*
 * Mapper for IcAccinfo rows; it declares no queries beyond those inherited from BaseMapper.
 */
package com.belvenix.icCard.dao;

import com.belvenix.icCard.entity.IcAccinfo;
import com.belvenix.core.mapper.BaseMapper;

public interface IcAccinfoMapper extends BaseMapper<IcAccinfo> {
}
