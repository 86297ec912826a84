/*
 * Service for the ESB order sync log history table. EsbOrderSyncLogBiz.transferSyncLog saves moved
 * failed logs through the inherited saveAll.
 */
package com.belvenix.order.biz.esb;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbOrderSyncLogHisMapper;
import com.belvenix.order.entity.esb.EsbOrderSyncLogHis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 *  ESB订单同步日志-历史Biz
 */
@Service
public class EsbOrderSyncLogHisBiz extends BaseBiz<EsbOrderSyncLogHisMapper, EsbOrderSyncLogHis, Long> {

    private static final Logger log = LoggerFactory.getLogger(EsbOrderSyncLogHisBiz.class);
}
