package com.belvenix.admin.biz;

import org.springframework.stereotype.Service;

import com.belvenix.admin.dao.SysDataFilterMapper;
import com.belvenix.admin.entity.SysDataFilter;
import com.belvenix.core.biz.BaseBiz;

/**
 * 数据过滤（黑名单）
 */
@Service
public class SysDataFilterBiz extends BaseBiz<SysDataFilterMapper, SysDataFilter, Long> {
}
