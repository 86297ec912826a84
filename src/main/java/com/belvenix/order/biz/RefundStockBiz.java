/*
 * Transactional Spring service holding a logger and an injected OrderInfoBiz for the stock-return
 * step doBackStock.
 */
package com.belvenix.order.biz;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RefundStockBiz {
	private static final Logger log = LoggerFactory.getLogger(RefundStockBiz.class);

	@Autowired private OrderInfoBiz orderInfoBiz;

	@Transactional public void doBackStock() {

    }


}
