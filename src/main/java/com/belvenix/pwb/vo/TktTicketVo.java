/*
 * A serializable ticket selection with a rate code, class and method, show price, amount,
 * usePeople and botaNum counts, start and end dates, and a list of LinkManDto entries.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.belvenix.pwb.dto.LinkManDto;

import lombok.Data;

/**
 * 售票票型
 */
@Data
public class TktTicketVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rateCode;
    private String ticketClass;
    private String ticketMethod;
    private BigDecimal showPrice;
    private Long amount;
    private Long usePeople;
    private Long botaNum;
    /**
     * The dates are Strings, so their format is whatever the producer supplies, and nothing here
     * parses or validates them.
     */
    private String startDate;
    private String endDate;
    private List<LinkManDto> linkManDtos;
}
