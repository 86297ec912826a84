package com.belvenix.core.entity;

import java.io.Serializable;

/**
 * 所有数据库映射对象的标记接口
 */
public interface Entity extends Serializable {
}
