/*
 * Reads lecturer orders by order number or by request filters, counts and lists them for
 * settlement, and marks lecturer orders refunded during a ticket refund. verifyRefundLecturer
 * walks the lecturer order ids in the refund request. For each one it adds the price to the
 * running refund amount and writes the new refund status, all within one transaction.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.Assert;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.LecturerOrderMapper;
import com.belvenix.order.dto.TktRefundOrderDto;
import com.belvenix.order.entity.LecturerOrder;
import com.belvenix.order.vo.esb.EsbLecturerInfo;
import com.belvenix.pwb.dto.LecturerInfoDto;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 讲解员订单 业务类
 * </p>
 *
 */
@Service
public class LecturerOrderBiz extends BaseBiz<LecturerOrderMapper, LecturerOrder, Long> {
	
	/**
	 * 根据订单号获取讲解员订单
	 */
	public List<LecturerOrder> getByOrderNo(String orderNo) {
		// Matches the lecturer orders of that order that are not deleted. The list is empty when
		// there are none.
		LecturerOrder lecturerOrder = new LecturerOrder();
		lecturerOrder.setOrderNo(orderNo);
		lecturerOrder.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());

		return list(lecturerOrder);
	}
	 public List<LecturerInfoDto> getLecturerByOrderNo(String orderNo){
	 	return mapper.getLecturerByOrderNo(orderNo);
	 }

	public Integer getLecturerInfoCount(BaseReq baseReq){   //讲解员结算统计
		return mapper.getLecturerInfoCount(baseReq);
	};
	public List<EsbLecturerInfo> getLecturerInfo(BaseReq baseReq){
		return mapper.getLecturerInfo(baseReq);
	};

	/**
	 * 核验退款讲解员
	 */
	@Transactional
	public BigDecimal verifyRefundLecturer(TktRefundOrderDto tktRefundOrderDto, BigDecimal refundSum) {
		List<String> lecturerOrderIds = tktRefundOrderDto.getLecturerOrderIds();
		// A null or empty id list returns refundSum unchanged.
		if (lecturerOrderIds != null && lecturerOrderIds.size() > 0) {
			for (String id : lecturerOrderIds) {
				// Ids arrive as strings; a non-numeric one throws NumberFormatException, and under
				// @Transactional that runtime exception rolls back the updates already made in
				// this call.
				LecturerOrder lecturerOrder = get(Long.parseLong(id));
				Assert.isNull(lecturerOrder, "找不到讲解员信息,id:{}"+id);
				Assert.isTrue(Long.parseLong(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey()) ==
								lecturerOrder.getRefundStatus(),
						"该讲解员已退单,名称:"+lecturerOrder.getLecturerName());

				// BigDecimal is immutable, so the sum is reassigned. Example: refundSum 100 with
				// lecturer prices 50 and 30 returns 180.
				refundSum = refundSum.add(lecturerOrder.getPrice());	// 讲解员退款
				lecturerOrder.setRefundStatus(Long.parseLong(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey()));
				update(lecturerOrder);
			}
		}
		return  refundSum;
	}

	public int settlement(Long sellerId) {
		return mapper.settlement(sellerId);
	}
}
