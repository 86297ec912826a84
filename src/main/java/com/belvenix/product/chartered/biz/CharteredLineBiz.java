package com.belvenix.product.chartered.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.product.chartered.dao.CharteredLineMapper;
import com.belvenix.product.chartered.entity.CharteredLine;

/**
 * 包车线路
 */
@Service
public class CharteredLineBiz extends BaseBiz<CharteredLineMapper, CharteredLine, Long> {

}
