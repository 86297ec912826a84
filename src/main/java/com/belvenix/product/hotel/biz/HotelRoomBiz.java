/*
 * Service for hotel room types. getByCode matches the modelCode property, getByModelCode just
 * forwards to it, and listByHotelId builds a tk.mybatis Example filtered on hotelId.
 */
package com.belvenix.product.hotel.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.hotel.dao.HotelRoomMapper;
import com.belvenix.product.hotel.entity.HotelRoom;

import tk.mybatis.mapper.entity.Example;

/**
 * 酒店房型
 */
@Service
public class HotelRoomBiz extends BasePrimaryBiz<HotelRoomMapper, HotelRoom, Long> {

    /**
     * 按房型编码取一条记录，没有时返回 null
     */
    @Override
    public HotelRoom getByCode(String code) {
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 按房型编码取一条记录，没有时返回 null
     */
    public HotelRoom getByModelCode(String modelCode) {
        return getByCode(modelCode);
    }

    /**
     * 酒店的全部房型，按 ID 排列
     */
    public List<HotelRoom> listByHotelId(Long hotelId) {
        Example example = new Example(HotelRoom.class);
        example.createCriteria().andEqualTo("hotelId", hotelId);
        // Ascending id order keeps the room list in the same order from call to call.
        example.orderBy("id").asc();
        return selectByExample(example);
    }
}
