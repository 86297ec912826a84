/*
 * Maps one row of STATIS_PW_D_TOURIST_PROFILE: an order count for a name, under a statistics type,
 * on a statistics date. Values are read and written through plain accessors.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

@Table(name = "STATIS_PW_D_TOURIST_PROFILE")
public class StatisPwDTouristProfile extends BaseEntity<Long> {

    private static final long serialVersionUID = 6236935093164422108L;

    /**
     * 统计日期
     */
    @Column(name = "STATIS_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date statisDate;

    /**
     * 统计类型
     */
    @Column(name = "STATIS_TYPE")
    private String statisType;

    /**
     * 名称
     */
    @Column(name = "NAME")
    private String name;

    /**
     * 订单数量
     */
    @Column(name = "ORDER_NUM")
    private Long orderNum;


    @Override
    public Long getId() {
        return super.getId();
    }
    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public Date getStatisDate() {
        return statisDate;
    }

    /**
     * Text bound through Spring must follow the year-month-day pattern on the field, so a bound
     * date has no time of day. A Date passed here directly keeps its time.
     */
    public void setStatisDate(Date statisDate) {
        this.statisDate = statisDate;
    }

    public String getStatisType() {
        return statisType;
    }

    public void setStatisType(String statisType) {
        this.statisType = statisType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Long orderNum) {
        this.orderNum = orderNum;
    }


}
