/*
 * Service for hotels. It finds one by its goodsCode property and, in a transaction, shifts its
 * sales count through HotelInfoMapper.addSalesNum, which keeps the count at or above zero.
 */
package com.belvenix.product.hotel.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.hotel.dao.HotelInfoMapper;
import com.belvenix.product.hotel.entity.HotelInfo;

/**
 * 酒店
 */
@Service
public class HotelInfoBiz extends BasePrimaryBiz<HotelInfoMapper, HotelInfo, Long> {

    /**
     * 按酒店编码取一条记录，没有时返回 null
     */
    @Override
    public HotelInfo getByCode(String code) {
        return getByCodeProperty("goodsCode", code);
    }

    /**
     * 酒店的销量加 num，num 为负数时减少(取消、退单)，销量不小于 0
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSalesNum(Long id, Long num) {
        // Null or zero input skips the UPDATE. An unmatched id changes nothing and throws nothing.
        if (id == null || num == null || num == 0L) {
            return;
        }
        mapper.addSalesNum(id, num);
    }
}
