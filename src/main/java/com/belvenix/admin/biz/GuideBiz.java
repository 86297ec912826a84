package com.belvenix.admin.biz;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.GuideMapper;
import com.belvenix.admin.entity.Guide;
import com.belvenix.core.biz.BaseBiz;

/**
 * 导游
 */
@Service
public class GuideBiz extends BaseBiz<GuideMapper, Guide, Long> {
}
