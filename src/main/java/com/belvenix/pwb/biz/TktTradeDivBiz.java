/*
 * Spring service exposing the inherited generic BaseBiz operations for TktTradeDiv, with no logic
 * of its own.
 */
package com.belvenix.pwb.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktTradeDivMapper;
import com.belvenix.pwb.entity.TktTradeDiv;

@Service
public class TktTradeDivBiz extends BaseBiz<TktTradeDivMapper, TktTradeDiv, Long> {
}
