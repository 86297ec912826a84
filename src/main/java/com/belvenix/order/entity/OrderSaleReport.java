/*
 * Holds one row of ORDER_SALE_REPORT: for a dayType, appId and sale date, it keeps the count and
 * sum of payments and of returns. Each field is mapped by @Column, with the id in BaseEntity. The
 * setters return void, so they cannot be chained.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

@Table(name = "ORDER_SALE_REPORT")
public class OrderSaleReport extends BaseEntity<Long> {

    private static final long serialVersionUID = 2123690006443455404L;

    @Column(name = "DAY_TYPE")
    private String dayType;

    @Column(name = "APP_ID")
    private String appId;

    /**
     * Spring binds incoming text to this Date only in yyyy-MM-dd form, so a bound value carries
     * midnight as its time. The pattern does not restrict what setSaleTime accepts.
     */
    @Column(name = "SALE_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date saleTime;

    /**
     * Counts are Long wrappers, so an unset value reads as null rather than zero, and unboxing it
     * throws NullPointerException.
     */
    @Column(name = "PAY_NUM")
    private Long payNum;

    @Column(name = "PAY_SUM")
    private BigDecimal paySum;

    @Column(name = "RETURN_NUM")
    private Long returnNum;

    @Column(name = "RETURN_SUM")
    private BigDecimal returnSum;
    
    public Long getId() {
        return super.getId() ;
    }
    public void setId(Long id) {
        super.setId(id) ;
    }

    public String getDayType() {
    	return dayType;
    }
    
    public void setDayType(String dayType) {
    	this.dayType = dayType;
    }
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Date getSaleTime() {
		return saleTime;
	}
	
	public void setSaleTime(Date saleTime) {
		this.saleTime = saleTime;
	}

	public Long getPayNum() {
		return payNum;
	}
	
	public void setPayNum(Long payNum) {
		this.payNum = payNum;
	}

	public BigDecimal getPaySum() {
		return paySum;
	}
	
	public void setPaySum(BigDecimal paySum) {
		this.paySum = paySum;
	}

	public Long getReturnNum() {
		return returnNum;
	}
	
	public void setReturnNum(Long returnNum) {
		this.returnNum = returnNum;
	}

	public BigDecimal getReturnSum() {
		return returnSum;
	}
	
	public void setReturnSum(BigDecimal returnSum) {
		this.returnSum = returnSum;
	}
}
