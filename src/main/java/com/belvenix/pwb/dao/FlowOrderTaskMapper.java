/*
 * Mapper inheriting only the generic BaseMapper statements for FlowOrderTask entities.
 */
package com.belvenix.pwb.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.FlowOrderTask;

public interface FlowOrderTaskMapper extends BaseMapper<FlowOrderTask> {
}
