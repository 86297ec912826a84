/*
 * Pairs one order's header with its list of detail lines, created empty or with both at once.
 */
package com.belvenix.order.vo.esb;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class QueryOrderVo {

    private QueryOrderInfoVo orderInfo;


    private List<QueryOrderDetailVo> orderDetails;
}
