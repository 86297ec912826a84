package com.belvenix.order.dto.esb;

import lombok.Data;
import lombok.ToString;

/**
 * 查询录验单
 */
@ToString
@Data
public class EsbCheckOrderDto {

    /** 查询条件 */
    private EsbQueryCheckOrderDto orderContents;

    /** 园区代码 */
    private String parkCode;

    /** 通用参数 */
    private String common;

    /** 应用名称 */
    private String appName;

}
