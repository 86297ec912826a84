package com.belvenix.product.zyx.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.zyx.dao.WebZyxInfoMapper;
import com.belvenix.product.zyx.entity.WebZyxInfo;

/**
 * 网上发布的自由行产品
 */
@Service
public class WebZyxInfoBiz extends BaseWebProductBiz<WebZyxInfoMapper, WebZyxInfo> {

}
