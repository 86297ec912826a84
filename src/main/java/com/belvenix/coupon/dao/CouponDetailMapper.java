/*
 * Mapper for coupon rows; every operation comes from the generic base mapper.
 */
package com.belvenix.coupon.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.coupon.entity.CouponDetail;

public interface CouponDetailMapper extends BaseMapper<CouponDetail> {
}
