/*
 * Declares no methods; ComboInfo queries come from the inherited BaseMapper.
 */
package com.belvenix.product.combo.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.combo.entity.ComboInfo;

public interface ComboInfoMapper extends BaseMapper<ComboInfo> {
}
