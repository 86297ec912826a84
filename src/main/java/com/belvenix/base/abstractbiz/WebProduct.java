/*
 * Declares the sales-count accessors that BaseWebProductBiz needs in order to read and adjust a
 * published product's sales.
 */
package com.belvenix.base.abstractbiz;

/**
 * 网上发布的产品：一个产品按渠道码(价格码)发布给企业，带对外名称、可售渠道、上架标志和销量
 */
public interface WebProduct {

    Long getSalesNum();

    void setSalesNum(Long salesNum);
}
