/*
 * Row object for the ESB_ORDER_LOCK_LOG table, binding each field to its named column, with Lombok
 * generating accessors and equality built from these fields only, since callSuper is false.
 */
package com.belvenix.order.entity.esb;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.format.annotation.DateTimeFormat;

/**
* @ClassName: EsbOrderLockLog
*/
@Data
@Table(name = "ESB_ORDER_LOCK_LOG")
@EqualsAndHashCode(callSuper = false)
public class EsbOrderLockLog extends BaseEntity<Long>{
	private static final long serialVersionUID = 7079585506115395158L;

	@Column(name = "CORP_CODE")	
	private String corpCode;				

	@Column(name = "REQUEST_ID")	
	private String requestId;				

	@Column(name = "ORDER_NO")	
	private String orderNo;				

	@Column(name = "ORDER_DETAIL_NOS")	
	private String orderDetailNos;				
	
	@Column(name = "LOCK_STATUS")	
	private String lockStatus;				

	/**
	 * This pattern binds down to the second, so lock and unlock times keep their time of day when
	 * bound from text.
	 */
	@Column(name = "LOCK_TIME")		
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")	
	private Date lockTime;				

	@Column(name = "UNLOCK_TIME")		
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")	
	private Date unlockTime;				

	@Column(name = "REMARK")	
	private String remark;				

	 
	@Override
	public Long getId() {
		return (Long) super.getId();
	}
	
	@Override
	public void setId(Long id) {
		super.setId(id);
	}
	
}
