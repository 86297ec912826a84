package com.belvenix.product.combo.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.combo.dao.WebComboInfoMapper;
import com.belvenix.product.combo.entity.WebComboInfo;

/**
 * 网上发布的套票
 */
@Service
public class WebComboInfoBiz extends BaseWebProductBiz<WebComboInfoMapper, WebComboInfo> {

}
