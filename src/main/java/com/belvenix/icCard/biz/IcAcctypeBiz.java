package com.belvenix.icCard.biz;

import org.springframework.stereotype.Service;

import com.belvenix.icCard.dao.IcAcctypeMapper;
import com.belvenix.icCard.entity.IcAcctype;
import com.belvenix.core.biz.BaseBiz;

/**
 * 年卡类型
 */
@Service
public class IcAcctypeBiz extends BaseBiz<IcAcctypeMapper, IcAcctype, Long> {
}
