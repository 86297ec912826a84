/*
 * Mapper inheriting only the generic BaseMapper statements for FlowOrderInfo entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.FlowOrderInfo;

public interface FlowOrderInfoMapper extends BaseMapper<FlowOrderInfo> {
}
