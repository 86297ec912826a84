package com.belvenix.common.model.esb;

import lombok.Data;

import java.io.Serializable;

/**
 * ESB 查询接口的公共请求：时间段与分页。分页起始行 offset 由页码和每页条数算出，供查询语句的 LIMIT 使用。
 */
@Data
public class BaseReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 开始时间（yyyy-MM-dd HH:mm:ss） */
    private String startTime;

    /** 结束时间（yyyy-MM-dd HH:mm:ss） */
    private String endTime;

    /** 页码，从 1 开始 */
    private Integer pageNo;

    /** 每页条数 */
    private Integer pageSize;

    /**
     * 分页起始行；页码或条数缺省时从 0 开始。
     */
    public Integer getOffset() {
        if (pageNo == null || pageSize == null || pageNo < 1) {
            return 0;
        }
        return (pageNo - 1) * pageSize;
    }
}
