/*
 * Holds a ticket pre-order request: two rate-code and buy-count pairs, the travel date, the
 * contact person, and unit and total prices. Its accessors neither validate nor compute anything.
 */
package com.belvenix.order.vo;

import com.belvenix.order.dto.OrderLinkManDTO;

import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

public class PreOrderVo {

	/**
	 * 票档ticketCode
	 */
	private String rateCode;

	/**
	 * rateCode1 and buyCount1 form a second rate-and-count pair; nothing links them to rateCode
	 * and buyCount.
	 */
	private String rateCode1;

	/**
	 * 购票张数
	 */
	private Long buyCount;
	private Long buyCount1;
	
	/**
	 * 游玩日期
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date travelDate;
	
	/**
	 * 联系人信息
	 */
	private OrderLinkManDTO linkMan;
	
	/**
	 * totalPrice is stored as given, not derived from unitPrice and buyCount, so callers must keep
	 * the three consistent.
	 */
	private BigDecimal totalPrice;
	
	private BigDecimal unitPrice;


	public String getRateCode() {
		return rateCode;
	}

	public void setRateCode(String rateCode) {
		this.rateCode = rateCode;
	}

	public Long getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(Long buyCount) {
		this.buyCount = buyCount;
	}

	/**
	 * The year-month-day pattern on travelDate applies when Spring binds the field from text. The
	 * getter returns the stored mutable Date itself, so changes through it alter this object.
	 */
	public Date getTravelDate() {
		return travelDate;
	}

	public void setTravelDate(Date travelDate) {
		this.travelDate = travelDate;
	}

	public OrderLinkManDTO getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(OrderLinkManDTO linkMan) {
		this.linkMan = linkMan;
	}

	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getRateCode1() {
		return rateCode1;
	}

	public void setRateCode1(String rateCode1) {
		this.rateCode1 = rateCode1;
	}

	public Long getBuyCount1() {
		return buyCount1;
	}

	public void setBuyCount1(Long buyCount1) {
		this.buyCount1 = buyCount1;
	}
}
