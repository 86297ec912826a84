package com.belvenix.order.service.impl;

import com.google.gson.Gson;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.RefundSumFeeDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.order.vo.ConfirmPrintVo;
import com.belvenix.order.vo.ConfirmSumVo;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {
	private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);

	@Autowired
	private PayOrderBiz payOrderBiz;
	@Autowired
    private OrderInfoBiz orderInfoBiz;
	@Autowired
	private OrderRefundBiz orderRefundBiz;
    
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	@Autowired
	private UserInfoBiz userInfoBiz;

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	private TktStoBillDtlBiz tktStoBillDtlBiz;
	
	@Autowired
	private OrderHandler orderHandler;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ConfirmPrintVo enterLinkModels(String orderNo, String linkMansJson, Integer sellerId) {
		if (StrUtil.isEmpty(orderNo)) {
			throw new BusinessException("订单号不能为空");
		}
		OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
		if (order == null) {
			throw new BusinessException("订单号未找到" + orderNo);
		}
		// Only agent and VIP orders may take real-name entries. Every other account type is
		// rejected before the JSON is read.
		if (!(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())
				|| OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType()))) {
			throw new BusinessException("此订单不能录入实名制信息");
		}
		if (StrUtil.isEmpty(linkMansJson)) {
			throw new BusinessException("录入的实名信息为空");
		}
		boolean isVipFree = OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())
				&& "0".equals(order.getIsFree());

		Gson gson = new Gson();
		List<LinkManVo> linkVos = orderInfoBiz.getTicketByLinks(order.getId(), linkMansJson);
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 通过身份证信息计算实名制票型", orderNo);
		List<OrderDetailModel> models = linkVosToModels(linkVos, sellerId, order);
		if (models.size() != linkVos.size()) {
			throw new BusinessException("人数解析错误");
		}
		// More names than the order's amount is rejected. Fewer names are allowed, and the
		// remainder is handled as refunded places.
		if (models.size() > order.getAmount()) {
			throw new BusinessException("换票人数" + models.size() + "超过订单总人数" + order.getAmount());
		}
		// The new real-name rows are written before prices are computed. Any later exception rolls
		// this write back with the rest, because the transaction rolls back on every Exception.
		orderDetailModelBiz.updateNewModels(order.getOrderNo(), models);
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 更新实名制表里的价格票型数据", orderNo);
		List<ConfirmSumVo> sumVo = new ArrayList<ConfirmSumVo>();
		Map<String, Long> ticketAmt = new HashMap<String, Long>();
		BigDecimal checkSum = new BigDecimal(0);
		for (LinkManVo vo : linkVos) {
			TktTicketModel model = tktTicketModelBiz.getByRateCode(vo.getModelCode());
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			checkSum = tktPrice.add(checkSum);
			if (ticketAmt.containsKey(vo.getModelCode())) {
				ticketAmt.put(vo.getModelCode(), ticketAmt.get(vo.getModelCode()) + 1);
			} else {
				ticketAmt.put(vo.getModelCode(), 1L);
			}
		}
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 生成供前端确认的数据", orderNo);
		// This builds one confirm row per ticket model with its count. For example, 2 adults at
		// 100 and 1 child at 50 give 200 + 50 = 250. checkSum adds the same prices one person at a
		// time.
		BigDecimal paySum = new BigDecimal(0);// 支付金额
		for (String code : ticketAmt.keySet()) {
			TktTicketModel model = tktTicketModelBiz.getByRateCode(code);
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			Long amt = ticketAmt.get(code);
			ConfirmSumVo confVo = new ConfirmSumVo();
			confVo.setTicketModelName(model.getRateName());
			confVo.setAmount(amt);
			confVo.setPrice(tktPrice);
			confVo.setPriceSum(tktPrice.multiply(new BigDecimal(amt)));
			sumVo.add(confVo);
			paySum = paySum.add(confVo.getPriceSum());
		}
		// The rows come from HashMap keys, whose iteration order is unspecified, so they are
		// ordered here before being returned.
		if (sumVo.size() > 0) {
			listSort(sumVo);
		}
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 计算票型、价格", orderNo);
		RefundSumFeeDto dto = null;
		double refundSumBase = 0d;
		double feeSum = 0d;
		if (OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
			dto = null;
		} else if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setOrderId(order.getId());
			// selectOne expects exactly one detail row for the order. The method throws if there
			// is none.
			orderDetail = orderDetailBiz.selectOne(orderDetail);
			if (null == orderDetail) {
				throw new BusinessException("子订单不存在");
			}
			// Agent orders refund the unnamed places at the single detail's unit price. For
			// example, 5 ordered, 3 named and a price of 80 give a base of 160 before the fee. VIP
			// orders skip this, so their fee stays 0.
			long refundNum = order.getAmount() - models.size();
			refundSumBase = refundNum * orderDetail.getPrice().doubleValue();
			feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
			log.info("手续费{}，退单数{}，单价{}", feeSum, refundNum, orderDetail.getPrice().doubleValue());
		}
		log.info("[百团、vip订单录入实名制信息] orderNo:{} 更新pay_order表", orderNo);
		PayOrderDO pay = payOrderBiz.getByOrderNo(order.getPayOrderNo());
		// The payable sum is overwritten with the total of the named tickets only, not the
		// original order price.
		pay.setPaySum(paySum);
		payOrderBiz.update(pay);
		ConfirmPrintVo confirmVo = new ConfirmPrintVo();
		confirmVo.setConfirmSumList(sumVo);
		confirmVo.setCheckAmt(models.size() + "");
		// Refund count is the ordered quantity minus the named people. For example, 5 ordered and
		// 3 named gives "2". The check at 110 keeps it from going negative.
		confirmVo.setRefundAmt(order.getAmount() - models.size() + "");
		confirmVo.setFeeSum(Double.toString(feeSum));
		confirmVo.setOrderNo(orderNo);
		confirmVo.setOrderId(order.getId().toString());
		confirmVo.setPaySum(paySum.toString());
		confirmVo.setPayOrderNo(order.getPayOrderNo());
		confirmVo.setCheckSum(checkSum.toString());
		return confirmVo;
	}

	private List<OrderDetailModel> linkVosToModels(List<LinkManVo> linkVos, Integer sellerId, OrderInfo order) {
		List<OrderDetailModel> models = new ArrayList<OrderDetailModel>();
		// Every model is attached to the first detail of the order. An order without details makes
		// get(0) throw. sellerId must be non-null.
		OrderDetail detail = orderDetailBiz.listByOrderNo(order.getOrderNo()).get(0);

		for (LinkManVo vo : linkVos) {
			OrderDetailModel m = new OrderDetailModel();
			m.setLinkMan(vo.getLinkMan());// 真实姓名
			m.setTelephone(vo.getTelephone());// 手机号
			m.setMainIdcardType(vo.getIdType());// 订票证件类型
			m.setMainIdcard(vo.getIdNo());// 订票证件号码
			m.setIdcardType(vo.getLinkType());// 证件类型
			m.setIdcardNo(vo.getIdCard());// 证件号码
			m.setModelCode(vo.getModelCode());// 票型标识
			m.setModelName(vo.getModelName());// 票型名字
			// Each entry is created as a cinema model, not yet checked and not refunded.
			m.setModelType(ProductEnum.Primary.CINEMA.getValue());// 票型类型
			m.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());// 是否核验
			m.setRefunded(EnumBool.FALSE.value);// 是否已退
			m.setCreateBy(sellerId.toString());
			m.setModifyBy(sellerId.toString());
			m.setOrderDetailNo(detail.getOrderDetailNo());
			m.setOrderNo(order.getOrderNo());
			m.setOrderDetailId(detail.getId());
			models.add(m);
		}
		return models;
	}

    /**
     * 根据子订单的id获取主单，并且校验这些子单是同属于同一个主单
     * @param subIds
     * @return
     */
    private OrderInfo getUniqueMainOrderByDetailIds(String subIds, String serviceCode) {
        // The ids must be comma-separated integers. Spaces or empty tokens make Long.parseLong
        // throw NumberFormatException.
        String[] arrs = subIds.split(",");
        Long[] longs = new Long[arrs.length];
        for (int i = 0; i < arrs.length; i++) {
            longs[i] = Long.parseLong(arrs[i]);
        }

        Example example = new Example(OrderDetail.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andIn("id", Arrays.asList(longs));
        // Details under another service code are silently dropped, so only matching ids take part
        // in the same-order check. If nothing matches, orderId stays null and is passed on as is.
        criteria.andEqualTo("serviceCode", serviceCode);

        List<OrderDetail> details = orderDetailBiz.selectByExample(example);
        Long orderId = null;
        for (OrderDetail d : details) {
            if (orderId == null) {
               orderId = d.getOrderId();
           }
           if (!orderId.equals(d.getOrderId())) {
                throw new BusinessException("子订单不属于同一主订单!");
            }
        }
        return (OrderInfo) orderInfoBiz.get(orderId);
    }

    /**
     * 根据子订子单的id获取主单，并且校验这些子单是同属于同一个主单
     * @param subIds
     * @return
     */
    private OrderInfo getUniqueMainOrderByModelIds(String subIds) {
        String[] arrs = subIds.split(",");
        Long[] longs = new Long[arrs.length];
        for (int i = 0; i < arrs.length; i++) {
            longs[i] = Long.parseLong(arrs[i]);
        }

        Example example = new Example(OrderDetailModel.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andIn("id", Arrays.asList(longs));


        // Models are grouped by order number, not order id. One model from a different order
        // rejects the whole set.
        List<OrderDetailModel> details = orderDetailModelBiz.selectByExample(example);
        String orderNo = null;
        for (OrderDetailModel d : details) {
            if (orderNo == null) {
                orderNo = d.getOrderNo();
            }
            if (!orderNo.equals(d.getOrderNo())) {
                throw new BusinessException("子订单不属于同一主订单!");
            }
        }
        return  orderInfoBiz.getByOrderNo(orderNo);
    }
    private TktTradeBarcode insertBarcode(TktTicketModel ticket, OrderInfo order, OrderDetail detail, UserInfo sel,
                                          String ticketNoCount, String teamType, String linkName, String certType,
                                          String certNo, Long ssmFlag, BigDecimal tktPrice) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("serviceCode", ticket.getCorpCode());// 服务供应商code
        param.put("ticketId", ticket.getId()+"");// 票型id
        param.put("rateCode", ticket.getRateCode());// 票型编码
        param.put("rateName", ticket.getRateName());// 票型名称
        param.put("orderId", order.getId()+"");// 订单id
        param.put("orderDetailId", detail==null?"":detail.getId()+"");// 订单明细id
        param.put("tradeType", TradeTypeEnum.SELL.getKey());// 交易类型
        param.put("clientType", teamType);// 团队类型
        param.put("clientName", OrderAccountTypeEnum.getValue(teamType));// 团队类型名称
        param.put("ticketModelPrice", tktPrice.toString());
        param.put("ticketNoCount", ticketNoCount);
        param.put("name", linkName);
        param.put("certNo", certNo);
        param.put("certType", certType);
		param.put("beginTime", DateUtil.formatDateTime(detail.getStartDate()));
		param.put("endTime", DateUtil.formatDateTime(detail.getEndDate()));
        param.put("remark", "");
        param.put("sellerId", sel.getId() + "");
        param.put("seller", sel.getRealName());
        param.put("checkType", detail.getPrintType());

        TktTradeBarcode barcode = tktTradeBarcodeBiz.resBarcode(param);

        // The print flag and times are set on the returned object only. Nothing here saves it.
        barcode.setSsmFlag(ssmFlag);
        barcode.setPrintFlag(EnumBool.TRUE.value);
        barcode.setPrintTime(new Date());
        barcode.setCreateTime(new Date());

        return barcode;
    }

	/**
	 * 获取海南电子打印模板参数
	 * 
	 * @param tradeBarcodeVo
	 * @return String
	 */

	private String getHnTktFace(TradeBarcodeVo tradeBarcodeVo) {
		// Each field is placed by a position command followed by a quoted text command. Values are
		// concatenated without escaping, so a value containing a double quote changes the command.
		// The barcode appears twice, as text and as a QR code.
		String tktFace = "CUT ON\n" + "REPRINT OFF\n" + "DIR2\n" + "NASC \"UTF-8\"\n" + "FT \"FangSong\",9,1,145\n"
				+ "PP550,940\n" + "PT \"姓名:" + tradeBarcodeVo.getLinkName() + "\"\n" + "PP520,940\n" + "PT \"证件号:"
				+ tradeBarcodeVo.getIdNo() + "\"\n" + "PP480,450\n" + "PT \"售票窗口:" + tradeBarcodeVo.getPosCode() + "\"\n"
				+ "PP440,450\n" + "PT \"网银\"\n" 
				+ "PP400,450\n" + "PT \"语    种: 汉语\"\n"
				+ "PP360,450\n" + "PT \"票    型:" + tradeBarcodeVo.getRateName() + "\"\n"
				+ "PP320,450\n" + "PT \"参观日期:" + tradeBarcodeVo.getDate() + "\"\n"
				+ "PP280,450\n" + "PT \"观影时间:" + tradeBarcodeVo.getCinemaTime() + "\"\n"
				+ "PP240,450\n" + "PT \"影院名称:" + tradeBarcodeVo.getCinemaName() + "\"\n"
				+ "PP200,450\n" + "PT \"出票日期:" + tradeBarcodeVo.getTicketingDate() + "\"\n"
				+ "PP160,450\n" + "PT \"出票时间:" + tradeBarcodeVo.getTicketingTime() + "\"\n"
				+ "PP160,940\n" + "PT \"" + tradeBarcodeVo.getBarCode() + "\"\n"
				+ "PP480,800\n" + "PT \"票种:" + tradeBarcodeVo.getTicketKindValue() + "\"\n"
				+ "PP240,800\n" +"BARSET \"QRCODE\",1,1,8,2,1:PB \"" + tradeBarcodeVo.getBarCode() + "\"\n"
				+ "FT \"CG Times Bold\",15,0,145\n" + "PP320,950\n" + "PT \"" + tradeBarcodeVo.getPrintFlag() + "\"\n"
				+ "FT \"CG Times Bold\",12,0,145\n" + "PP250,1150\n" + "PT \"" + tradeBarcodeVo.getPrice() + "\"\n"
				+ "PF1\n" + "CLL\n";
		log.info("模板内容:{}", tktFace);
		return tktFace;
	}

	/**
     *
     * @param oriIdcardNo 原始身份证
     * @return
     */
	private String hideIdcardNo(String oriIdcardNo) {
	    if (StrUtil.isEmpty(oriIdcardNo)) {
	        return null;
        }
	    StringBuffer sb = new StringBuffer(oriIdcardNo);
	    int hideStart = 0;
	    int hideEnd = 0;
	    if (oriIdcardNo.length() == 18) {// 18位身份证号码
	        hideStart = 8;
	        hideEnd = 14;
        } else {// 不是18位的
            hideStart = oriIdcardNo.length() / 3;
            hideEnd= oriIdcardNo.length() / 3 * 2;
        }

        // For an 18-character number, positions 8 to 13 are masked, so "123456789012345678"
        // becomes "12345678******5678". Other lengths mask the middle third, so "123456789"
        // becomes "123***789". Under 3 characters, nothing is masked. Empty input returns null.
        return sb.replace(hideStart, hideEnd, StrUtil.repeat("*", hideEnd - hideStart)).toString();
    }

	/**
	 * 扣减售票员的发票数量，发票不足时抛出异常
	 * 
	 * @param barCodeList
	 * @param sellerId
	 */
	private void offStoStockCount(List<TktTradeBarcode> barCodeList, Long sellerId) {
		// The seller must exist before any bill stock is consumed.
		UserInfo userInfo = userInfoBiz.get(sellerId);
		if (null == userInfo) {
			throw new BusinessException("售票员不存在");
		}
		// This asks for as many bill entries as there are barcodes and consumes only the first
		// that many. Fewer entries abort the whole operation with an exception.
		List<TktStoBillDtl> billDtls = tktStoBillDtlBiz.getStosBySell(sellerId, Long.valueOf(barCodeList.size()));
		List<TktStoBillDtl> tempBillDtls = new ArrayList<TktStoBillDtl>();
		if (billDtls.size() >= barCodeList.size()) {
			tempBillDtls = billDtls.subList(0, barCodeList.size());
			log.info("更新发票数量:{}", tempBillDtls.size());
			tktStoBillDtlBiz.updateBillDtls(tempBillDtls);
		} else {
			throw new BusinessException("发票不足");
		}
	}

	/**
	 * 更新经办人的发票明细，发票不足时更新空列表
	 * 
	 * @param barCodeList
	 * @param handleId
	 * @param num
	 */
	private void updStoStockCount(List<TktTradeBarcode> barCodeList, Long handleId, Long num) {
		List<TktStoBillDtl> billDtls = tktStoBillDtlBiz.getStosBySell(handleId, num);
		List<TktStoBillDtl> tempBillDtls = new ArrayList<TktStoBillDtl>();
		// Unlike offStoStockCount, a shortage does not throw. An empty list is passed to the
		// update instead. The fetch size comes from num, not from the barcode count.
		if (billDtls.size() >= barCodeList.size()) {
			tempBillDtls = billDtls.subList(0, barCodeList.size());
		}
		log.info("更新发票数量:{}", tempBillDtls.size());
		tktStoBillDtlBiz.updateBillDtls(tempBillDtls);
	}

}
