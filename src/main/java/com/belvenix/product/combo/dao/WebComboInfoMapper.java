/*
 * Declares no methods; WebComboInfo queries come from the inherited BaseMapper.
 */
package com.belvenix.product.combo.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.combo.entity.WebComboInfo;

public interface WebComboInfoMapper extends BaseMapper<WebComboInfo> {
}
