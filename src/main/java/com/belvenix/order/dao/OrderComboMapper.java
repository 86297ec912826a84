/*
 * Combines the tk.mybatis BaseMapper and the project BaseMapper operations for OrderCombo rows in
 * one interface.
 */
package com.belvenix.order.dao;

import com.belvenix.order.entity.OrderCombo;

import tk.mybatis.mapper.common.BaseMapper;

public interface OrderComboMapper extends BaseMapper<OrderCombo>,com.belvenix.core.mapper.BaseMapper<OrderCombo> {
}
