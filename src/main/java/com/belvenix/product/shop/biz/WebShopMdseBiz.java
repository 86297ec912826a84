package com.belvenix.product.shop.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.shop.dao.WebShopMdseMapper;
import com.belvenix.product.shop.entity.WebShopMdse;

/**
 * 网上发布的商品
 */
@Service
public class WebShopMdseBiz extends BaseWebProductBiz<WebShopMdseMapper, WebShopMdse> {

}
