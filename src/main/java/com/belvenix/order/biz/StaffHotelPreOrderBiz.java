/*
 * Supports two staff operations for hotel bookings: listing the bookable room and rate-code offers
 * for a stay, and requesting a cash payment for a pay order through the payment service.
 * listRoomInfo treats endDate as the checkout day, so it checks each night from begDate to the day
 * before endDate. It keeps only enabled rooms and rate codes that have stock and a price on every
 * one of those nights. reqPay turns the payment service's JSON reply into an ApiResponse and
 * throws a BusinessException when the reply reports no success.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserDistributorBiz;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.model.ApiResponse;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.util.UserHolder;
import com.belvenix.coupon.biz.CouponDetailBiz;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.pay.api.PayService;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.biz.HotelRoomBiz;
import com.belvenix.product.hotel.entity.HotelRoom;
import com.belvenix.product.hotel.vo.RoomBuyInfoVo;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.ProductDailyStock;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleBuy;
import com.belvenix.ratecode.vo.EveryDayStockPriceVo;
import com.belvenix.ratecode.vo.ProductDailyStockPriceVo;
import com.belvenix.springmvc.cache.LeaguerHelper;
import com.belvenix.sys.area.biz.AreaBiz;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.BeanUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** 
* @desc: 酒店预订订单业务接口实现类。
*/
@Service
public class  StaffHotelPreOrderBiz {

    private static final Logger log= LoggerFactory.getLogger(StaffHotelPreOrderBiz.class);
    
	@Autowired
	private HotelRoomBiz hotelRoomBiz;
	@Autowired
	private RatecodeBiz ratecodeBiz;
	@Autowired
	private RuleProductBiz ruleProductBiz;
	@Autowired
	private ProductDailyStockBiz productDailyStockBiz;
	@Autowired
	private HotelInfoBiz hotelInfoBiz;
	@Autowired
	private OrderInfoBiz orderInfoBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private ProductPriceBiz productPriceBiz;
	@Autowired
	private CouponDetailBiz couponDetailBiz;
	@Autowired
	private LeaguerHelper leaguerHelper;
	@Autowired
	private SysParamBiz sysParamBiz;
	@Autowired
	private OrderHotelBiz orderHotelBiz;
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private OrderSyncBiz orderSyncBiz;
	@Autowired
	private PayService payService;
	@Autowired
	private UserDistributorBiz userDistributorBiz;
	@Autowired
	private AreaBiz areaBiz;
    
    
	/**
	 * 客服查看酒店的房间列表、房价和库存
	 * @param hotelId
	 * @param begDate
	 * @param endDate
	 * @return
	 */
	public List<RoomBuyInfoVo> listRoomInfo(Long hotelId,Date begDate,Date endDate){
		// The result is an empty list, not null, when the hotel has no rooms or no offer
		// qualifies.
		List<RoomBuyInfoVo> list=new LinkedList<>();
		
		List<HotelRoom> listRoom =hotelRoomBiz.listByHotelId(hotelId);
		if (CollectionUtil.isEmpty(listRoom)) {
			return list;
		}
		
		// 只保留已启用的房间
		listRoom = listRoom.stream().filter(r -> r.getEnabled() != null && r.getEnabled().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())).collect(Collectors.toList());
		for (HotelRoom hotelRoom : listRoom) {

			// Queries base stock per night, from begDate to the day before endDate, because
			// endDate is the checkout day; a stay from day D to D+2 asks for D and D+1.
			List<ProductDailyStock>  listBaseStockPrice=productDailyStockBiz.listBaseStockByModelCode(hotelRoom.getModelCode(), begDate, DateUtil.offsetDay(endDate, -1));
			
			// Needs exactly one row per night: for a stay from D to D+2, betweenDay gives 2, so a
			// gap or an extra row drops the room.
			if(CollectionUtil.isEmpty(listBaseStockPrice) || DateUtil.betweenDay(begDate, endDate, true)!=listBaseStockPrice.size() ) {
				continue;
			}
			// Any night with no recorded or no remaining base stock drops the whole room, so the
			// minimum taken below never sees a null.
			boolean anyBaseMatch = listBaseStockPrice.stream().anyMatch(r -> r.getLeftNum() == null || r.getLeftNum()<=0);
			if (anyBaseMatch) {
				continue;
			}
			
			//取库存最小的天，作为该房间的库存最大限制
			int baseMaxStock = Math.toIntExact(listBaseStockPrice.stream().min(Comparator.comparing(ProductDailyStock::getLeftNum)).get().getLeftNum());	
			
			//根据基础模型编码返回相应的销售码
        		List<Ratecode> listRate = ratecodeBiz.listByModelCode(hotelRoom.getModelCode());
        		// Each rate code that passes every check adds its own RoomBuyInfoVo, so one room
        		// can appear several times in the result.
        		for (Ratecode ratecode : listRate) {
        			// Only a null status or the false key excludes a code here; the code also
        			// needs both a buy-rule code and a price code.
        			if (ratecode.getStatus() == null || ratecode.getStatus().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())
                            || (StrUtil.isEmpty(ratecode.getRuleBuyCode())
							|| StrUtil.isEmpty(ratecode.getProductPriceCode())   )
                    ) {
                        continue;
                    }
				//根据销售码返回相应的房间库存和价格(每天价格不一样)
				ProductDailyStockPriceVo stockPrice = productDailyStockBiz.listStockPriceByRatecode(ratecode.getRateCode(), begDate,
						DateUtil.offsetDay(endDate, -1));
				
				if(Objects.isNull(stockPrice)) {	
					continue;
				}
				List<EveryDayStockPriceVo> listDay =stockPrice.getList();
				
				// Applies the same one-row-per-night check again, this time to the rate code's own
				// stock and prices.
				if(CollectionUtil.isEmpty(listDay) || DateUtil.betweenDay(begDate, endDate, true)!=listDay.size() ) {
					continue;
				}

				// Rate-level stock must also be positive on every night, separately from the base
				// stock check.
				boolean anyRateMatch = listDay.stream().anyMatch(r -> r.getLeftSum() == null || r.getLeftSum() <= 0);
                if (anyRateMatch) {
                    continue;
                }
                
             // 过滤价格为null的
                boolean anyRatePriceMatch = listDay.stream().anyMatch(r -> r.getCurrPrice() == null);
                if (anyRatePriceMatch) {
                    continue;
                }
				
        		// The rule is cast to RuleBuy, so a rule of any other type throws a
        		// ClassCastException here.
        		RuleBuy ruleBuy = (RuleBuy)ruleProductBiz.getRuleByCode(ratecode.getRuleBuyCode());
        			// The minimum order count defaults to 1 when the rule sets none.
        			Integer min = ruleBuy.getMinOrder();
        			if (min == null) {
        				min = 1;
        			}
        			
        			// The maximum is capped by baseMaxStock: with a base stock of 5, a rule
        			// maximum of 3 gives 3, a rule maximum of 8 gives 5, and no rule maximum gives
        			// 5.
        			Integer max = ruleBuy.getMaxOrder();
        			if (max == null) {
        				max = baseMaxStock;
        			}else{
        				max = baseMaxStock > max ? max : baseMaxStock;
        			}
        		
        			RoomBuyInfoVo rbi = new RoomBuyInfoVo();
        			// Matching room properties are copied first; the rate-specific fields set
        			// after this overwrite any room property with the same name.
        			BeanUtil.copyProperties(hotelRoom, rbi);
        			
        			rbi.setRateCode(ratecode.getRateCode());
        			rbi.setRateName(ratecode.getName());
        			// The unit price is the sum of every night's current price, so nights priced
        			// 100 and 120 give 220; get() cannot fail because listDay is non-empty and
        			// holds no null price.
        			rbi.setUnitPrice(listDay.stream().map(EveryDayStockPriceVo::getCurrPrice).reduce(BigDecimal::add).get());
        			// Holds one remaining-stock entry per night, in the order of listDay.
        			rbi.setLeftStock(listDay.stream().map(EveryDayStockPriceVo::getLeftSum).collect(Collectors.toList()));
        			rbi.setList(listDay);
        			
        			rbi.setMaxSum(max);
        			rbi.setMinSum(min);
        			list.add(rbi);
        		}
		}
		return list;
	}
	
	
	
	/**
	 * 门店请求现金支付
	 * @param payOrderDO
	 */
	@Transactional(rollbackFor=Exception.class)
	public void reqPay(PayOrderDO payOrderDO) {

		// Requests a cash payment on the business platform as the current user from UserHolder,
		// for the order's number and sum; the last argument is passed as an empty string.
		String responseResult= payService.doPay( payOrderDO.getPayOrderNo(),  PayTypeEnum.CASH.getKey(), UserPlatformTypeEnum.BUSINESS.getKey(),   UserHolder.getUser().getId(), payOrderDO.getPaySum(), "");
		ApiResponse apiResponse= JSONUtil.toBean(JSONUtil. parseObj(responseResult), ApiResponse.class);
		// On success the method only logs and returns; it writes nothing here.
		if (apiResponse.getSuccess()) {
			log.info("{}请求现金支付成功。", payOrderDO.getPayOrderNo());
			return ;
		}
		log.error(apiResponse.getMessage());
		// Throwing makes the @Transactional boundary roll back, because rollbackFor covers every
		// Exception.
		throw new BusinessException(apiResponse.getMessage());
	}
	
	
}
