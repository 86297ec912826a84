/*
 * MyBatis mapper for ScanOrder rows, adding nothing beyond BaseMapper.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.ScanOrder;

public interface ScanOrderMapper extends BaseMapper<ScanOrder> {

}
