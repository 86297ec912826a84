package com.belvenix.product.hotel.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.product.hotel.dao.WebHotelRoomMapper;
import com.belvenix.product.hotel.entity.WebHotelRoom;

/**
 * 网上发布的房型
 */
@Service
public class WebHotelRoomBiz extends BaseWebProductBiz<WebHotelRoomMapper, WebHotelRoom> {

}
