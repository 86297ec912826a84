/*
 * Entity for ROUTE_PLAN: a scheduled run of the route in routeId, stored with the route's name
 * beside it and matched by modelCode in RoutePlanBiz. stockModel is a plain string taking day,
 * limit or unlimt, and enabled is a T/F string. equals/hashCode use only these fields.
 */
package com.belvenix.product.route.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 线路班次
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "ROUTE_PLAN")
public class RoutePlan extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 班次编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 班次名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 线路ID */
    @Column(name = "ROUTE_ID")
    private Long routeId;

    /** 线路名称 */
    @Column(name = "ROUTE_NAME")
    private String routeName;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;

    /** 结算价 */
    @Column(name = "PRICE_SETTLE")
    private BigDecimal priceSettle;

    /** 库存模式 day/limit/unlimt */
    @Column(name = "STOCK_MODEL")
    private String stockModel;
}
