/*
 * Generic mapper for Guide rows; every query is inherited from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.Guide;
import com.belvenix.core.mapper.BaseMapper;

public interface GuideMapper extends BaseMapper<Guide> {
}
