/*
 * Maps a row of SKI_PARK_INFO. SkiParkInfoBiz looks rows up by goodsCode and changes salesNum only
 * through an SQL update that keeps it at 0 or above.
 */
package com.belvenix.product.skipark.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 滑雪场
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "SKI_PARK_INFO")
public class SkiParkInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 滑雪场编码 */
    @Column(name = "GOODS_CODE")
    private String goodsCode;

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
