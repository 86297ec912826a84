/*
 * Spring service for TktGroup records through TktGroupMapper, keyed by Long; it declares no
 * members beyond BaseBiz.
 */
package com.belvenix.pwb.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktGroupMapper;
import com.belvenix.pwb.entity.TktGroup;

@Service
public class TktGroupBiz extends BaseBiz<TktGroupMapper, TktGroup, Long> {
}
