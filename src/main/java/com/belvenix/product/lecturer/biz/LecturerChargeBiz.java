package com.belvenix.product.lecturer.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.product.lecturer.dao.LecturerChargeMapper;
import com.belvenix.product.lecturer.entity.LecturerCharge;

/**
 * 讲解员收费标准
 */
@Service
public class LecturerChargeBiz extends BaseBiz<LecturerChargeMapper, LecturerCharge, Long> {

}
