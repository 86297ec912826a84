/*
 * Member consumption message carrying a member id, an amount as BigDecimal for exact money values,
 * and a count; Lombok supplies the accessors.
 */
package com.belvenix.dto.leaguer;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 会员消费消息
 */
@Data
public class LeaguerConsumeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 会员id */
    private Long leaguerId;
    /** 消费金额 */
    private BigDecimal consumeMoney;
    /** 消费次数 */
    private Long consumeCount;
}
