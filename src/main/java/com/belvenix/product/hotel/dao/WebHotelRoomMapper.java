/*
 * Mapper for WEB_HOTEL_ROOM entities, with no queries beyond those BaseMapper declares.
 */
package com.belvenix.product.hotel.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.product.hotel.entity.WebHotelRoom;

public interface WebHotelRoomMapper extends BaseMapper<WebHotelRoom> {
}
