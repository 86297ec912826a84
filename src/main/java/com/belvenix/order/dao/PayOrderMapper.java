/*
 * MyBatis mapper for PayOrderDO rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.PayOrderDO;

public interface PayOrderMapper extends BaseMapper<PayOrderDO> {

}
