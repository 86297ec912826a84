/*
 * Mapper for LECTURER_CHARGE, adding nothing to BaseMapper's declared operations.
 */
package com.belvenix.product.lecturer.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.lecturer.entity.LecturerCharge;

public interface LecturerChargeMapper extends BaseMapper<LecturerCharge> {
}
