/*
 * Generic mapper for Corp rows; every query is inherited from BaseMapper.
 */
package com.belvenix.admin.dao;

import com.belvenix.admin.entity.Corp;
import com.belvenix.core.mapper.BaseMapper;

public interface CorpMapper extends BaseMapper<Corp> {
}
