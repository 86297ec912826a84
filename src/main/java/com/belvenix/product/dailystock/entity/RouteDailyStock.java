/*
 * Entity for ROUTE_DAILY_STOCK: one route's remaining stock on one date, the LEFT_NUM that
 * RouteDailyStockMapper.addLeftNum adjusts. Lombok writes the accessors, and equals/hashCode
 * compare only the three fields declared here, not anything from BaseEntity.
 */
package com.belvenix.product.dailystock.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 线路日库存
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "ROUTE_DAILY_STOCK")
public class RouteDailyStock extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 线路ID */
    @Column(name = "ROUTE_ID")
    private Long routeId;

    /** 库存日期 */
    @Column(name = "STOCK_DATE")
    private Date stockDate;

    /** 剩余库存 */
    @Column(name = "LEFT_NUM")
    private Long leftNum;
}
