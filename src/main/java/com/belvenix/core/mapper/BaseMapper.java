package com.belvenix.core.mapper;

import tk.mybatis.mapper.common.Mapper;

/**
 * 通用 Mapper：单表增删改查由 tk.mybatis 提供
 */
public interface BaseMapper<T> extends Mapper<T> {
}
