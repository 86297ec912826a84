/*
 * MyBatis mapper for OtherTrans rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OtherTrans;

public interface OtherTransMapper extends BaseMapper<OtherTrans> {

}
