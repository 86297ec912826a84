/*
 * Reads and changes payment orders keyed by pay order number. Both methods catch exceptions and
 * log them instead of passing them on. A caller gets null or nothing back, never an exception.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.PayOrderMapper;
import com.belvenix.order.entity.PayOrderDO;
import com.xiaoleilu.hutool.util.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PayOrderBiz extends BaseBiz<PayOrderMapper, PayOrderDO, Long> {

	private static final Logger log = LoggerFactory.getLogger(PayOrderBiz.class);

	/**
	 * A blank number returns null without a query. Any exception from selectOne is logged with the
	 * number and also turns into null.
	 */
	public PayOrderDO getByOrderNo(String payOrderNo) {
		if (StrUtil.isBlank(payOrderNo))
			return null;
		PayOrderDO payOrder = new PayOrderDO();
		payOrder.setPayOrderNo(payOrderNo);
		try {
			return selectOne(payOrder);
		} catch (Exception e) {
			log.error(String.format("payOrderBiz.getByOrderNo查询报错,支付订单号:%s", payOrderNo));
			return null;
		}
	}

	/**
	 * When the order is not found, setPayStatus throws a NullPointerException, which the catch
	 * below logs, so nothing is written.
	 */
	public void closePay(String payOrderNo) {
		try {
			PayOrderDO payOrderDO=getByOrderNo(payOrderNo);
			payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey());
            this.update(payOrderDO);
		} catch (Exception e) {
			log.error(String.format("payOrderBiz.getByOrderNo查询报错,支付订单号:%s", payOrderNo));
		}
	}

}
