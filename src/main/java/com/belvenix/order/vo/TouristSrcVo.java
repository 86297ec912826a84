package com.belvenix.order.vo;

import lombok.Data;

/**
 * 游客来源统计
 */
@Data
public class TouristSrcVo {

    /** 省 */
    private String province;
    /** 市 */
    private String city;
    /** 人数 */
    private Long orderNum;
}
