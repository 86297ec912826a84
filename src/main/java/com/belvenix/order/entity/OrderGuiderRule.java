/*
 * Holds one ORDER_GUIDER_RULE row of two Long counts and a String use flag, each read and written
 * through a plain getter and void setter with no checks.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 预约人数配置
 */
@Table(name = "ORDER_GUIDER_RULE")
public class OrderGuiderRule extends BaseEntity<Long>{
	private static final long serialVersionUID = 4106854433244381747L;
	@Column(name="ORDER_NUM")
	private Long orderNum;
	
	@Column(name="GUIDER_NUM")
	private Long guiderNum;

	
	/**
	 * A free String; the values that mark a rule as in use are not defined here.
	 */
	@Column(name="USE_FLAG")
	private String useFlag;

	@Override
	public Long getId() {
		return super.getId();
	}

	@Override
	public void setId(Long id) {
		super.setId(id);
	}

	public Long getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}

	public Long getGuiderNum() {
		return guiderNum;
	}

	public void setGuiderNum(Long guiderNum) {
		this.guiderNum = guiderNum;
	}

	public String getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(String useFlag) {
		this.useFlag = useFlag;
	}
	
	
}
