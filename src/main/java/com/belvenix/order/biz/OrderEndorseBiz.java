/*
 * Saves endorsement records that pair an order detail's original travel dates with the dates of
 * its replacement detail, and pages through them as view objects. It also checks that a park
 * record exists and is enabled. saveEntity takes the audit values from its caller and stamps the
 * apply time itself.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dao.OrderEndorseMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderEndorse;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.OrderEndorseVo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.springmvc.cache.LeaguerHelper;
import com.belvenix.springmvc.cache.UserHelper;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderEndorseBiz extends BaseBiz<OrderEndorseMapper, OrderEndorse,Long>{

	@Autowired
	private ProductDailyStockBiz productDailyStockBiz;
	
	@Autowired
	private OrderInfoBiz orderInfoBiz;
	
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	
	@Autowired
	private RatecodeBiz ratecodeBiz;
	
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;

	@Autowired
	private UserHelper userContext;
	
	@Autowired
	private LeaguerHelper leaguerHelper;
	
	@Autowired
	private ParkTicketBiz parkTicketBiz;
	
	@Autowired
    private ParkInfoBiz parkInfoBiz;
	
	@Autowired
    private RuleProductBiz ruleProductBiz;
	
	@Autowired
	private OrderOperateBiz orderOperateBiz;
	
	@Autowired
	private OrderSyncBiz orderSyncBiz;
	
	/**
	 * oriDetail supplies the travel dates and the detail number, orderDetail the new dates and
	 * product name, and orderInfo the buyer and order fields.
	 */
	public void saveEntity(OrderDetail oriDetail,OrderDetail orderDetail,OrderInfo orderInfo,Long auditAccId,String auditStatus,Date auditTime,String endorseStatus)
	{
		OrderEndorse endorse = new OrderEndorse();
		endorse.setApplyTime(new Date());
		endorse.setAccountId(orderInfo.getBuyerId());
		endorse.setAuditAccId(auditAccId);
		endorse.setAuditStatus(auditStatus);
		endorse.setAuditTime(auditTime);
		endorse.setEndorseStartDate(orderDetail.getStartDate());
		// When the new detail has no end date, its start date is used, so a single-day detail gets
		// equal start and end dates.
		endorse.setEndorseEndDate(ObjectUtil.isNull(orderDetail.getEndDate())?orderDetail.getStartDate():orderDetail.getEndDate());
		endorse.setEndorseStatus(endorseStatus);
		endorse.setOrderCreateTime(orderInfo.getCreateTime());
		endorse.setOrderNo(orderInfo.getOrderNo());
		endorse.setOrderId(orderInfo.getId());
		endorse.setOrderNum(orderInfo.getAmount());
		endorse.setOrderType(orderInfo.getOrderType());
		endorse.setProductName(orderDetail.getRateName());
		endorse.setTravelStartDate(oriDetail.getStartDate());
		// The original end date is copied as it is and may be null, unlike the endorse end date
		// above.
		endorse.setTravelEndDate(oriDetail.getEndDate());
		endorse.setOrderDetailNo(oriDetail.getOrderDetailNo());
		
		this.save(endorse);
	}
	
	
	public DataGrid<OrderEndorseVo> pageVo(OrderEndorse orderEndorse,Page page)
	{
		// The filter entity is wrapped into Params and passed with the page to selectPage, which
		// returns OrderEndorseVo rows in a DataGrid.
		return selectPage(getMethodName(), Params.create().add(orderEndorse), page);
	}
	
	public ParkInfo validateParkInfo(Long modelDependId)
    {
        ParkInfo parkInfo = parkInfoBiz.get(modelDependId);
        AssertUtil.notNull(parkInfo, "景区信息不存在");

        // Only an enabled value equal to the false key is refused; any other value, including
        // null, lets the park pass.
        if (StringUtils.equals(parkInfo.getEnabled(), SysParamEnum.BASE_STATUS_FALSE.getKey()))
        {
            throw new BusinessException("景区未上架！");
        }
        return parkInfo;
    }
}
