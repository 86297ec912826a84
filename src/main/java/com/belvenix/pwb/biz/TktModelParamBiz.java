/*
 * Spring service wiring TktModelParamMapper to TktModelParam records with Long keys; every
 * operation it offers is inherited from BaseBiz.
 */
package com.belvenix.pwb.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktModelParamMapper;
import com.belvenix.pwb.entity.TktModelParam;

@Service
public class TktModelParamBiz extends BaseBiz<TktModelParamMapper, TktModelParam, Long> {
}
