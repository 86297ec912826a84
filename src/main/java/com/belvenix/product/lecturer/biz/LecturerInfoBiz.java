package com.belvenix.product.lecturer.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.product.lecturer.dao.LecturerInfoMapper;
import com.belvenix.product.lecturer.entity.LecturerInfo;

/**
 * 讲解员
 */
@Service
public class LecturerInfoBiz extends BaseBiz<LecturerInfoMapper, LecturerInfo, Long> {

}
