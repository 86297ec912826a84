package com.belvenix.order.biz;
import static com.belvenix.common.enums.sysparam.SysParamEnum.BASE_STATUS_FALSE;
import static com.belvenix.common.enums.sysparam.SysParamEnum.BASE_STATUS_TRUE;
import static com.belvenix.common.enums.sysparam.SysParamEnum.ENABLED_NO;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.order.ModelTypeEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktLimitUseDateBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktLimitUseDate;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.ProductDailyStock;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleBuy;
import com.belvenix.ratecode.model.RuleCheck;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TktOrderInfoBiz {

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	private RatecodeBiz ratecodeBiz;
	@Autowired
	private ParkTicketBiz parkTicketBiz;
	@Autowired
	private RuleProductBiz ruleProductBiz;
	@Autowired
	private ProductDailyStockBiz productDailyStockBiz;
	@Autowired
	private TktLimitUseDateBiz tktLimitUseDateBiz;

	/**
	 * 计算订单金额
	 * 
	 * @param modelAndMans
	 * @param orderParamsDTO
	 */
	public BigDecimal countOrderSum(List<PreOrderModelAndManDTO> modelAndMans, OrderParamsDTO orderParamsDTO) {
		BigDecimal sum = new BigDecimal(0);
		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {
			Long modelId = modelAndManDTO.getModelId();
			TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
			if (tktTicketModel == null) {
				throw new BusinessException("票型不存在");
			}
			sum = sum.add(tktTicketModel.getPrice().multiply(new BigDecimal(modelAndManDTO.getAmount())));
		}
		// compareTo ignores BigDecimal scale, so 76.5 and 76.50 count as equal. For example, a
		// price of 25.50 times an amount of 3 gives 76.50, which must match the total the caller
		// sent.
		if (sum.compareTo(orderParamsDTO.getTotalSum()) != 0) {
			throw new BusinessException("金额不正确");
		}
		return sum;
	}

	/**
	 * 参数效验：校验实名制
	 */
	public void validParameter(List<PreOrderModelAndManDTO> modelAndMans, OrderParamsDTO orderParamsDTO) {
		if (null == modelAndMans || modelAndMans.size() < 1) {
			throw new BusinessException("参数为空");
		}
		if (null == orderParamsDTO.getSellerId()) {
			throw new BusinessException("售票员为空");
		}

		if (null == orderParamsDTO.getTouristType() || "".equals(orderParamsDTO.getTouristType())) {
			throw new BusinessException("游客类型为空");
		}
		if (OrderTeamTypeEnum.TEAM.getKey().equals(orderParamsDTO.getTouristType())
				&& null == orderParamsDTO.getDistributorId()) {
			throw new BusinessException("游客类型为团队，分销商id为必要参数");
		}

		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {
			// realNames is only built when there are contacts. getLinkMans must be non-null. Blank
			// id numbers and names stay unset on the RealNameDTO.
			if (modelAndManDTO.getLinkMans().size() > 0) {
				List<RealNameDTO> realNames = new ArrayList<>();

				for (LinManDTO man : modelAndManDTO.getLinkMans()) {
					RealNameDTO realNameDTO = new RealNameDTO();
					if (man.getIdNo() != null && !"".equals(man.getIdNo())) {
						realNameDTO.setIdNo(man.getIdNo());
					}
					if (man.getLinkMan() != null && !"".equals(man.getLinkMan())) {
						realNameDTO.setName(man.getLinkMan());
					}
					realNames.add(realNameDTO);
				}
				modelAndManDTO.setRealNames(realNames);
			}
		}
		// 实名制关联验证：以第一个票型为准
		PreOrderModelAndManDTO model = modelAndMans.get(0);
		AssertUtil.notNull(model.getModelId(), "渠道码不存在");
		TktTicketModel ticketModel = tktTicketModelBiz.get(model.getModelId());
		if (null == ticketModel) {
			throw new BusinessException("票型不存在！");
		}
		String saleRegIdcard = "";
		if ("1".equals(ticketModel.getCheckRegCert())) {
			saleRegIdcard = BASE_STATUS_TRUE.getKey();
		} else {
			saleRegIdcard = BASE_STATUS_FALSE.getKey();
		}
		Ratecode rate = ratecodeBiz.getByRateCode(ticketModel.getRateCode());
		if (null == rate) {
			throw new BusinessException("价格码不存在!");
		}
		ParkTicket ticket = parkTicketBiz.getByModelCode(rate.getModelCode());
		if (null == ticket) {
			throw new BusinessException("门票不存在");
		}
		if (ticket.getEnabled().equals(BASE_STATUS_FALSE.getKey())) {
			throw new BusinessException(ticket.getModelName() + "门票已下架或已删除!");
		}

		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {

			// For a non-presale order, the caller's begin date is replaced with today and the end
			// date is recomputed. A presale order keeps its own dates. The stock lookups below
			// parse beginDate, so it must be set by this point.
			if (!BASE_STATUS_TRUE.getKey().equals(orderParamsDTO.getIsPresell())) {
				modelAndManDTO.setBeginDate(DateUtil.format(new Date(), "yyyy-MM-dd"));
				String endDate = this.getEndDateByModelId(modelAndManDTO.getModelId());
				modelAndManDTO.setEndDate(endDate);
			}

			AssertUtil.notNull(modelAndManDTO.getModelId(), "渠道码不存在");
			TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelAndManDTO.getModelId());
			if (null == tktTicketModel) {
				throw new BusinessException("票型不存在！");
			}
			String forSaleRegIdcard = "";
			if ("1".equals(tktTicketModel.getCheckRegCert())) {
				forSaleRegIdcard = BASE_STATUS_TRUE.getKey();
			} else {
				forSaleRegIdcard = BASE_STATUS_FALSE.getKey();
			}
			Ratecode ratecode = ratecodeBiz.getByRateCode(tktTicketModel.getRateCode());
			if (null == ratecode) {
				throw new BusinessException("价格码不存在!");
			}
			
			// Every item must share the first ticket model's real-name flag, which is set from
			// checkRegCert "1" at the lines above. One order cannot mix real-name and
			// non-real-name tickets.
			if (!forSaleRegIdcard.equals(saleRegIdcard)) {
				throw new BusinessException("门票的实名制规则不同,不能同时下单!");
			}
			ParkTicket ticketInfo = parkTicketBiz.getByModelCode(ratecode.getModelCode());
			if (null == ticketInfo) {
				throw new BusinessException("门票不存在");
			}
			if (ticketInfo.getEnabled().equals(BASE_STATUS_FALSE.getKey())) {
				throw new BusinessException(ticketInfo.getModelName() + "门票已下架或已删除!");
			}

			// 库存区分日库存与限量库存
			if ("day".equals(ticketInfo.getStockModel())) {
				// 如果是day则检测每日的剩余库存
				ProductDailyStock stock1 = productDailyStockBiz.getByModelCodeAndDate(ticketInfo.getModelCode(),
						DateUtil.parse(modelAndManDTO.getBeginDate()));
				if (null == stock1) {

					throw new BusinessException(ticketInfo.getModelCode() + "库存类型为日库存,基础票型"
							+ ticketInfo.getModelCode() + "对应的库存不存在");
				} else {
					if (stock1.getLeftNum() < modelAndManDTO.getAmount()) {
						throw new BusinessException(ticketInfo.getModelCode() + "基础票型库存不足,下单数量为:"
								+ modelAndManDTO.getAmount() + ",剩余库存为:" + stock1.getLeftNum());
					}
				}
			} else if ("limit".equals(ticketInfo.getStockModel())) {
				// "limit" mode compares against the ticket's overall stock amount, not a per-day
				// figure.
				Long stockAmount = ticketInfo.getStockAmount();

				if (stockAmount < modelAndManDTO.getAmount()) {
					throw new BusinessException(ticketInfo.getModelCode() + "库存类型为限量库存，库存不足,下单数量为:"
							+ modelAndManDTO.getAmount() + ",剩余库存为:" + stockAmount);
				}
			}

			// 检测价格码的日库存
			if (!"unlimt".equals(ticketInfo.getStockModel())) {
				ProductDailyStock dailyStock = productDailyStockBiz.getByRateCodeAndDate(ratecode.getRateCode(),
						DateUtil.parse(modelAndManDTO.getBeginDate()));
				if (null == dailyStock) {
					throw new BusinessException(ratecode.getName() + "库存不存在");
				} else {
					if (dailyStock.getLeftNum() < modelAndManDTO.getAmount()) {
						throw new BusinessException(ratecode.getName() + "价格码库存不足,下单数量为:"
								+ modelAndManDTO.getAmount() + ",剩余库存为:" + dailyStock.getLeftNum());
					}

				}
			}

			// The amount must be positive. It is only checked here, after the stock comparisons
			// above have used it.
			if (modelAndManDTO.getAmount() <= 0L) {
				throw new BusinessException("数量错误");
			}
			LinManDTO linManDTO = new LinManDTO();

			if (modelAndManDTO.getLinkMans().size() > 0) {
				linManDTO = modelAndManDTO.getLinkMans().get(0);
			}
			// 检测规则
			RuleCheck buyRule = ruleCheckSetter(linManDTO, modelAndManDTO.getBeginDate(), modelAndManDTO.getAmount(),
					ratecode, ratecode.getRuleBuyCode());
			// 实名制校验
			if (isRealName(ratecode)) {
				// Real-name tickets cannot be printed as one ticket for several people.
				if (ModelTypeEnum.MORE.getKey().equals(modelAndManDTO.getPrintType())) {
					throw new BusinessException(tktTicketModel.getRateName() + "票型为实名制,不能为多人一票");
				}
				// 校验联系人个数和购买数量是否一致
				if (modelAndManDTO.getLinkMans().size() < 1) {
					throw new BusinessException(tktTicketModel.getRateName() + "票型为实名制票,联系人信息却为空");
				}

				// A real-name ticket needs one contact per ticket, so the amount must equal the
				// number of realNames.
				if (modelAndManDTO.getAmount().longValue() != modelAndManDTO.getRealNames().size()) {
					throw new BusinessException(tktTicketModel.getRateName() + "票型数量和联系人信息不符");
				}
				List<RealNameDTO> realNameDTOS = modelAndManDTO.getRealNames();
				if (CollectionUtil.isEmpty(realNameDTOS)) {
					throw new BusinessException(tktTicketModel.getRateName() + "实名制信息有误");
				}
				StringBuilder sb = new StringBuilder();
				for (RealNameDTO realNameDTO : realNameDTOS) {
					sb.append(realNameDTO.getIdNo());
					sb.append(",");
				}
				// This drops the trailing comma, so "A,B," becomes "A,B". The list is never empty
				// here, because the amount is positive and equals its size.
				String idnos = sb.substring(0, sb.length() - 1);
				linManDTO = modelAndManDTO.getLinkMans().get(0);
				this.validateBuyer(modelAndManDTO.getLinkMans().get(0));
				// After the first contact is validated, the rule check is rebuilt from that
				// contact and the joined id numbers are attached.
				buyRule = this.ruleCheckSetter(linManDTO, modelAndManDTO.getBeginDate(), modelAndManDTO.getAmount(),
						ratecode, ratecode.getRuleBuyCode());
				buyRule.setRealNameidcards(idnos);
			}
			// 规则检测
			RuleBuy ruleProductDTO = ruleProductBiz.checkRule(buyRule);
			if (null != ratecode) {
				// 删除和下架的判断
				if (StringUtils.equals(ratecode.getDeleted(), BASE_STATUS_TRUE.getKey())
						|| StringUtils.equals(ratecode.getStatus(), BASE_STATUS_FALSE.getKey())) {
					throw new BusinessException(ratecode.getName() + "渠道码已删除或已下架！");
				}
			}
		}
	}

	/**
	 * 根据票型获取某一天的有效日期最大值
	 * 
	 * @param modelId
	 * @return
	 */
	public String getEndDateByModelId(Long modelId) {
		TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
		if (null == tktTicketModel) {
			throw new BusinessException("票型不存在");
		}

		// Valid days default to 1 when unset or not positive.
		Long validDays = 1L;
		if (null != tktTicketModel.getValidDays() && tktTicketModel.getValidDays() > 0) {
			validDays = tktTicketModel.getValidDays();
		}

		String limitUseTime = "";

		if (null != tktTicketModel.getLimitUseTime() && !"".equals(tktTicketModel.getLimitUseTime())) {
			limitUseTime = tktTicketModel.getLimitUseTime();
		} else {
			// A missing or blank limit flag is treated as not limited.
			limitUseTime = ENABLED_NO.getKey();
		}

		String end = " 23:59:59", endTime = "";

		// 如果不限制使用日期就取有效天数
		if (ENABLED_NO.getKey().equals(limitUseTime)) {
			// The last valid day is today plus validDays minus 1, ending at 23:59:59. For example,
			// validDays 3 gives the day after tomorrow at 23:59:59.
			DateTime offsetDay = DateUtil.offsetDay(new Date(), validDays.intValue() - 1);
			String format = DateUtil.format(offsetDay, "yyyy-MM-dd");

			endTime = format + end;
		} else {
			// For a use-date-limited ticket, only limit records covering today are queried. Any
			// match allows today until 23:59:59, and no match rejects the order.
			String format = DateUtil.format(new Date(), "yyyy-MM-dd");
			DateTime date = DateUtil.parse(format, "yyyy-MM-dd");
			TktLimitUseDate tktLimitUseDate = new TktLimitUseDate();
			tktLimitUseDate.setTicketId((Long) tktTicketModel.getId());
			tktLimitUseDate.setStartDate(date);
			tktLimitUseDate.setEndDate(date);
			List<TktLimitUseDate> useDateList = tktLimitUseDateBiz.listUserDate(tktLimitUseDate);
			if (null != useDateList && useDateList.size() > 0) {
				endTime = format + end;
			} else {
				throw new BusinessException("抱歉," + tktTicketModel.getRateName() + "不在限制时间范围内");
			}
		}
		return endTime;
	}
}
