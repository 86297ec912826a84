/*
 * Holds one ORDER_HOTEL row that points to an order detail by numeric id and by number string,
 * along with the order number and two Long counts, stayNum and roomNum; the accessors only read
 * and write these fields.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "ORDER_HOTEL")
public class OrderHotel extends BaseEntity<Long> {
	
	private static final long serialVersionUID = 3712355022074912621L;
	
	@Column(name="ORDER_DETAIL_ID")
	private Long orderDetailId;
	
	@Column(name="ORDER_NO")
	private String orderNo;
	
	@Column(name="ORDER_DETAIL_NO")
	private String orderDetailNo;
	
	/**
	 * Both counts are boxed Longs, so an unset value is null rather than 0, and nothing here
	 * rejects a negative number.
	 */
	@Column(name="STAY_NUM")
	private Long stayNum;
	
	@Column(name="ROOM_NUM")
	private Long roomNum;

	@Override
	public Long getId() {
		return super.getId();
	}

	@Override
	public void setId(Long id) {
		super.setId(id);
	}

	public Long getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(Long orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderDetailNo() {
		return orderDetailNo;
	}

	public void setOrderDetailNo(String orderDetailNo) {
		this.orderDetailNo = orderDetailNo;
	}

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
