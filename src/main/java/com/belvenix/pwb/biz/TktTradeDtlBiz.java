/*
 * Spring service exposing the inherited generic BaseBiz operations for TktTradeDtl, with no logic
 * of its own.
 */
package com.belvenix.pwb.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktTradeDtlMapper;
import com.belvenix.pwb.entity.TktTradeDtl;

@Service
public class TktTradeDtlBiz extends BaseBiz<TktTradeDtlMapper, TktTradeDtl, Long> {
}
