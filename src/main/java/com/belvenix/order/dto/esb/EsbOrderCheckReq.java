/*
 * Wraps one check-order notice as a request body; Lombok generates accessors, toString, and both
 * constructors.
 */
package com.belvenix.order.dto.esb;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 录验单请求参数
 */
@Data
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class EsbOrderCheckReq {

    private EsbOrderCheckNotice orderCheckNotice;
}
