/*
 * Reads and rewrites the team records attached to order details. Lookups go by order number or
 * detail number, and a web trade listing is stamped with scenic data. modifyOrderDetailTeam checks
 * each incoming ESB line against its order detail before it overwrites fields: the detail must
 * have nothing checked and must have a team row. changeAmountByRefund rebuilds the sums from price
 * and amount. Both methods change the objects in memory and return them without saving.
 */
package com.belvenix.order.biz;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StrUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderDetailTeamMapper;
import com.belvenix.order.dto.esb.EsbOrderDetailDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.vo.esb.WebTradeVo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderDetailTeamBiz extends BaseBiz<OrderDetailTeamMapper, OrderDetailTeam,Long> {

	/**
	 * Used only to stamp the scenic code and name of park record 1 onto trade rows.
	 */
	@Autowired
    private ParkInfoBiz                  parkInfoBiz;
	
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	
	
	public List<OrderDetailTeam> listByOrderNo(String orderNo) {
		if (StringUtils.isBlank(orderNo)) {
			throw new BusinessException("订单无效！");
		}

		OrderDetailTeam detailTeam = new OrderDetailTeam();
		detailTeam.setOrderNo(orderNo);

		return list(detailTeam);
	}
	
	/**
	 * Despite returning one record, this gives the first team row for the detail number, or null
	 * when there is none; an empty number is rejected first.
	 */
	public OrderDetailTeam  listByOrderDetailNo(String orderDetailNo) {
		if (StrUtil.isEmpty(orderDetailNo)) {
			throw new BusinessException("订单明细id无效！");
		}
		OrderDetailTeam detailTeamCondition = new OrderDetailTeam();
		detailTeamCondition.setOrderDetailNo(orderDetailNo);
		List<OrderDetailTeam> list = list(detailTeamCondition);
		if(CollectionUtil.isNotEmpty(list))
			return list.get(0);
		
		return null;
	}
	
	public Integer getWebTradeListCount(BaseReq baseReq)
	{
		return this.mapper.getWebTradeListCount(baseReq);
	}
	
	public List<WebTradeVo> getWebTradeList(BaseReq baseReq)
	{
		// The same park record, id 1, supplies the scenic code and name copied onto every returned
		// trade row.
		ParkInfo parkInfo =parkInfoBiz.get(1L);   //只取1的数据即可
		List<WebTradeVo> webTradeVoList = this.mapper.getWebTradeList(baseReq);
		for(WebTradeVo vo:webTradeVoList)
		{
			vo.setScenic_code(StrUtil.nvl(parkInfo.getGoodsCode()));
			vo.setScenic_name(StrUtil.nvl(parkInfo.getName()));
		}
		return webTradeVoList;
	}
	
	public List<OrderDetailTeam> modifyOrderDetailTeam(List<EsbOrderDetailDto> orderDetailList,Date now)
	{
		List<OrderDetailTeam> resultList = new ArrayList<OrderDetailTeam>();
		
		for(EsbOrderDetailDto d:orderDetailList)
		{
			AssertUtil.notEmpty(d.getSubOrderCode(), "明细单号不能为空");
			
			
			OrderDetail detail = orderDetailBiz.getbyOrderDetailNo(d.getSubOrderCode());
			
			// Any checked quantity on the detail blocks the change; only a checkAmount of exactly
			// 0 passes.
			AssertUtil.isTrue(detail.getCheckAmount() ==0, "明细订单"+d.getSubOrderCode()+"已核销，不允许修改订单");
			
			// A detail with no team row gives null here, and the call is then rejected.
			OrderDetailTeam team = this.listByOrderDetailNo(detail.getOrderDetailNo());
			AssertUtil.isTrue(team != null, "明细订单"+d.getSubOrderCode()+"团队信息不存在，不允许修改订单");
			//数量
			team.setAmount(StrUtil.nvl(d.getQuantity(), team.getAmount()));

			//门票售价
			team.setPrice(StrUtil.nvl(d.getClosePrice(), team.getPrice()));
			// The total is recomputed from the possibly new price and amount, for example 50 × 4 =
			// 200. The unit total below is instead taken from the request or kept, not recomputed.
			team.setTotalSum(team.getPrice().multiply(new BigDecimal(team.getAmount())));
			//协议价
			team.setUnitPrice(StrUtil.nvl(d.getSellPrice(), team.getUnitPrice()));
			team.setUnitTotalSum(StrUtil.nvl(d.getTotalPrice(), team.getUnitTotalSum()));
			
			resultList.add(team);
			
		}
		
		
		
		return resultList;
	}

    public OrderDetailTeam changeAmountByRefund(OrderDetailTeam detailTeam, Long refundAmount)
    {
        // Both totals are rebuilt from the amount already on the record; refundAmount is not
        // subtracted from it here.
        detailTeam.setTotalSum(detailTeam.getPrice().multiply(new BigDecimal(detailTeam.getAmount())));
        detailTeam.setUnitTotalSum(detailTeam.getUnitPrice().multiply(new BigDecimal(detailTeam.getAmount())));
        // A null refund sum counts as zero, and the sum then grows by price × refundAmount; for
        // example, price 30, 2 refunded and 30 already recorded gives 90.
        BigDecimal refundSum = detailTeam.getRefundSum() == null ? BigDecimal.ZERO : detailTeam.getRefundSum();
        detailTeam.setRefundSum(refundSum.add(detailTeam.getPrice().multiply(new BigDecimal(refundAmount))));
        return detailTeam;
    }
	
	
}
