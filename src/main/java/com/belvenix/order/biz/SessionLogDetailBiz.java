/*
 * Spring service that adds no logic to the generic BaseBiz operations on SessionLogDetail rows.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.SessionLogDetailMapper;
import com.belvenix.order.entity.SessionLogDetail;

import org.springframework.stereotype.Service;

@Service
public class SessionLogDetailBiz extends BaseBiz<SessionLogDetailMapper, SessionLogDetail, Long> {

}
