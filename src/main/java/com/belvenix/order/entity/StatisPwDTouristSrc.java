/*
 * Daily tally of where visitors come from, stored in STATIS_PW_D_TOURIST_SRC. Each row pairs a
 * statistics date with a province, a city and a Long count held in orderNum (ORDER_NUM).
 * equals/hashCode compare these four fields only.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 游客地区来源日统计
 */
@Table(name = "STATIS_PW_D_TOURIST_SRC")
@Data
@EqualsAndHashCode(callSuper = false)
public class StatisPwDTouristSrc extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 统计日期 */
    @Column(name = "STATIS_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date statisDate;
    /** 省 */
    @Column(name = "PROVINCE")
    private String province;
    /** 市 */
    @Column(name = "CITY")
    private String city;
    /** 人数 */
    @Column(name = "ORDER_NUM")
    private Long orderNum;
}
