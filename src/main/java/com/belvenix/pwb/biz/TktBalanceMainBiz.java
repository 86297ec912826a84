/*
 * Adds no methods of its own, so settlement header rows are handled only through what BaseBiz
 * provides.
 */
package com.belvenix.pwb.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktBalanceMainMapper;
import com.belvenix.pwb.entity.TktBalanceMain;

@Service
public class TktBalanceMainBiz extends BaseBiz<TktBalanceMainMapper, TktBalanceMain, Long> {
}
