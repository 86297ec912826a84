/*
 * Extends the order detail entity with two Long counts, stay number and room number, each stored
 * as given by its setter and returned unchanged.
 */
package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderDetail;

/**
 * 订单详情Ext
 */
public class OrderDetailDTO extends OrderDetail {

	/** 住店数量 **/
	private Long stayNum;
	
	/** 房间数量 **/
	private Long roomNum;

	public Long getStayNum() {
		return stayNum;
	}

	public void setStayNum(Long stayNum) {
		this.stayNum = stayNum;
	}

	public Long getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(Long roomNum) {
		this.roomNum = roomNum;
	}
	
	
}
