/*
 * Request body that carries one retreat header together with its list of retreat detail rows.
 */
package com.belvenix.order.dto.esb;

import java.util.List;

import lombok.Data;

@Data
public class EsbRetreatOrderReq {

    private EsbRetreatDto orderRetreat;

    private List<EsbRetreatDetailDto> orderRetreatDetails;
}
