/*
 * MyBatis mapper for SingTrans rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.SingTrans;

public interface SingTransMapper extends BaseMapper<SingTrans> {

}
