/*
 * Spring service for ScanOrder rows. Its one query lists every scan order sharing a pay order
 * number, using an example entity with only that field set.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.ScanOrderMapper;
import com.belvenix.order.entity.ScanOrder;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ScanOrderBiz extends BaseBiz<ScanOrderMapper, ScanOrder, Long> {

	public List<ScanOrder> getscanOrderByPayOrderNo(String payOrderNo){
		ScanOrder entity = new ScanOrder();
		entity.setPayOrderNo(payOrderNo);
		return this.list(entity);
	}
}
