/*
 * Spring component that serves daily product prices. It passes the code and the inclusive date
 * range unchanged to the injected ProductPriceBiz and adds no checks or conversion of its own.
 */
package com.belvenix.base.facade;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.entity.ProductPrice;

/**
 * 产品价格对外的查询入口
 */
@Component
public class ProductPriceFacade {

    @Autowired
    private ProductPriceBiz productPriceBiz;

    /**
     * 价格编码在 startDate 到 endDate(含)每天的价格，按日期排列
     */
    public List<ProductPrice> listProductPrice(String code, Date startDate, Date endDate) {
        return productPriceBiz.listProductPrice(code, startDate, endDate);
    }
}
