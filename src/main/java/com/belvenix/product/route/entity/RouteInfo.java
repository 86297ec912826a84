/*
 * Entity for ROUTE_INFO: a route found by goodsCode in RouteInfoBiz, with a PC image and the
 * connected third-party platform. RouteInfoMapper.addSalesNum changes salesNum in SQL, and
 * equals/hashCode use only these fields.
 */
package com.belvenix.product.route.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 线路
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "ROUTE_INFO")
public class RouteInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 线路名称 */
    @Column(name = "NAME")
    private String name;

    /** 线路编码 */
    @Column(name = "GOODS_CODE")
    private String goodsCode;

    /** PC端图片 */
    @Column(name = "PC_IMG")
    private String pcImg;

    /** 对接的第三方平台 */
    @Column(name = "SYNC_PLATFORM")
    private String syncPlatform;

    /** 销量 */
    @Column(name = "SALES_NUM")
    private Long salesNum;
}
