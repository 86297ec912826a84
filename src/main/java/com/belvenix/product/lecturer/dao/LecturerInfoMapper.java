/*
 * Mapper for LECTURER_INFO, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.lecturer.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.lecturer.entity.LecturerInfo;

public interface LecturerInfoMapper extends BaseMapper<LecturerInfo> {
}
