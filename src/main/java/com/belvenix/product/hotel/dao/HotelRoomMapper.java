/*
 * Mapper for HOTEL_ROOM entities; it adds nothing to the operations BaseMapper declares.
 */
package com.belvenix.product.hotel.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.hotel.entity.HotelRoom;

public interface HotelRoomMapper extends BaseMapper<HotelRoom> {
}
