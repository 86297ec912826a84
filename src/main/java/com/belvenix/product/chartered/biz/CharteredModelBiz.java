package com.belvenix.product.chartered.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.product.chartered.dao.CharteredModelMapper;
import com.belvenix.product.chartered.entity.CharteredModel;

/**
 * 包车车型
 */
@Service
public class CharteredModelBiz extends BaseBiz<CharteredModelMapper, CharteredModel, Long> {

}
