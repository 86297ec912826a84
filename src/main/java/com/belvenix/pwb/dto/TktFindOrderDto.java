/*
 * Order lookup criteria with paging. Both currPage and pageSize are boxed Integers, so either may
 * be null.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 订单查询条件
 */
@Data
public class TktFindOrderDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNo;
    private Integer currPage;
    private Integer pageSize;
}
