/*
 * Declares no methods; ComboDetail queries come from the inherited BaseMapper.
 */
package com.belvenix.product.combo.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.combo.entity.ComboDetail;

public interface ComboDetailMapper extends BaseMapper<ComboDetail> {
}
