/*
 * MyBatis mapper for WEB_ZYX_INFO, with only the generic operations inherited from BaseMapper.
 */
package com.belvenix.product.zyx.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.zyx.entity.WebZyxInfo;

public interface WebZyxInfoMapper extends BaseMapper<WebZyxInfo> {
}
