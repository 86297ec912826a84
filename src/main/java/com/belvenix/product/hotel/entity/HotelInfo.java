/*
 * Entity for HOTEL_INFO rows, looked up by goodsCode in HotelInfoBiz. HotelInfoMapper.addSalesNum
 * changes salesNum in SQL, not through this object. syncPlatform names the connected third-party
 * platform. equals/hashCode use only these fields.
 */
package com.belvenix.product.hotel.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 酒店
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "HOTEL_INFO")
public class HotelInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 酒店名称 */
    @Column(name = "NAME")
    private String name;

    /** 酒店编码 */
    @Column(name = "GOODS_CODE")
    private String goodsCode;

    /** 地址 */
    @Column(name = "ADDR")
    private String addr;

    /** 图片 */
    @Column(name = "LINK_IMG")
    private String linkImg;

    /** 对接的第三方平台 */
    @Column(name = "SYNC_PLATFORM")
    private String syncPlatform;

    /** 销量 */
    @Column(name = "SALES_NUM")
    private Long salesNum;
}
