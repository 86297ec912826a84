/*
 * Spring service for TktReprintTicket records, reached through TktReprintTicketMapper with Long
 * ids; it adds nothing to what BaseBiz provides.
 */
package com.belvenix.pwb.biz;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktReprintTicketMapper;
import com.belvenix.pwb.entity.TktReprintTicket;

@Service
public class TktReprintTicketBiz extends BaseBiz<TktReprintTicketMapper, TktReprintTicket, Long> {
}
