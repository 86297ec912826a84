/*
 * Looks up order-check records by order detail number or id, and updates the check record of each
 * given order detail. When several check rows share a key, both lookups return the first row of
 * the list. modifyCheck calls getByOrderDetailId once per detail and changes the records in memory
 * only; it returns them without saving.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderCheckMapper;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.TooManyResultsException;
import org.springframework.stereotype.Service;

@Service
public class OrderCheckBiz extends BaseBiz<OrderCheckMapper, OrderCheck,Long> {

	public OrderCheck getByOrderDetailNo(String orderDetailNo)
	{
		// A null or blank detail number is rejected with a business exception before any query
		// runs.
		if (StringUtils.isBlank(orderDetailNo))
		{
			throw new BusinessException("订单明细有误。");
		}
		
		OrderCheck orderCheck = new OrderCheck();
		
		orderCheck.setOrderDetailNo(orderDetailNo);
		
		try
		{
			// If several rows match, selectOne raises TooManyResultsException, and the catch
			// returns the first row of the full list instead.
			return this.selectOne(orderCheck);
		}
		catch (TooManyResultsException e)
		{
			return this.list(orderCheck).get(0);
		}
		
	}
	
	public OrderCheck getByOrderDetailId(Long orderDetailId)
	{
		OrderCheck orderCheck = new OrderCheck();
		orderCheck.setOrderDetailId(orderDetailId);
		
		try
		{
			List<OrderCheck> orderCheckList = this.list(orderCheck);
			
			// An empty or null result gives null rather than an exception, which lets modifyCheck
			// skip details that have no check row.
			if(null == orderCheckList || orderCheckList.size()<=0)
			{
				return null;
			}
			else
			{
				return orderCheckList.get(0);
			}
			
		}
		catch (TooManyResultsException e)
		{
			return this.list(orderCheck).get(0);
		}
	}
	
	public List<OrderCheck> modifyCheck(List<OrderDetail> orderDetailList,Date currentTime)
	{
		List<OrderCheck> resultList = new ArrayList<OrderCheck>();
		
		// Details without a check row are skipped, so the result can be shorter than the input;
		// for example, 3 details with one missing check row give 2 records.
		for(OrderDetail d:orderDetailList)
		{
			OrderCheck orderCheck = this.getByOrderDetailId(d.getId());
			
			if(ObjectUtil.isNotNull(orderCheck))
			{
				// The number still to check is overwritten with the detail's whole amount, not
				// reduced by any quantity already checked.
				orderCheck.setNeedCheckNum(d.getAmount());
				orderCheck.setModifyTime(currentTime);
				resultList.add(orderCheck);
			}
		}
		
		return resultList;
	}
	
}
