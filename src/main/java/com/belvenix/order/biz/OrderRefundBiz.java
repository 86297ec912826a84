/*
 * Handles order refunds: it pages refund records scoped to the signed-in distributor or supplier,
 * works out how much money a refund returns after fees, and applies refund notices that come back
 * from the ticket and hotel systems. A notice (dxRefundNotice or pmsRefundNotice) moves quantities
 * from an order detail's leftAmount to its refundAmount, marks the refund-detail rows, sets the
 * refund's status codes and then settles the order's own status. Money is paid back in a later
 * step: RefundMoney asks the payment service to refund a refund waiting for money, refundAll marks
 * refunds for batch payout and records flow tasks and SMS, and doRefundMoneyForInner credits the
 * capital, credit or point account that paid. Status values travel as plain strings shared with
 * other methods, for example refundStatus "7", which two methods treat as a finished money refund,
 * and auditStatus "4", which marks a rejected refund.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.CapitalAccountBiz;
import com.belvenix.admin.biz.CapitalAccountDetailBiz;
import com.belvenix.admin.biz.UserDistributorBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.CapitalAccount;
import com.belvenix.admin.entity.CapitalAccountDetail;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.capital.CapitalOperateEnum;
import com.belvenix.common.enums.capital.CapitalTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserAccTypeEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.model.ApiResponse;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.coupon.biz.CouponDetailBiz;
import com.belvenix.dto.leaguer.LeaguerConsumeDto;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderHotelDailyPrice;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.mq.RabbitLeaguerSender;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.service.OrderRefundService;
import com.belvenix.order.service.ThirdPartyOrderService;
import com.belvenix.order.vo.OrderDetailSumVo;
import com.belvenix.order.vo.OrderRefundAuditVo;
import com.belvenix.order.vo.OrderRefundVo;
import com.belvenix.order.vo.WebOrderInfoVo;
import com.belvenix.order.vo.esb.WebOrderRefundVo;
import com.belvenix.product.combo.biz.ComboDetailBiz;
import com.belvenix.product.combo.biz.ComboInfoBiz;
import com.belvenix.product.combo.biz.WebComboInfoBiz;
import com.belvenix.product.combo.entity.ComboDetail;
import com.belvenix.product.combo.entity.ComboInfo;
import com.belvenix.product.combo.entity.WebComboInfo;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.biz.HotelRoomBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.hotel.entity.HotelRoom;
import com.belvenix.product.repast.biz.EateryInfoBiz;
import com.belvenix.product.repast.biz.EateryRepastBiz;
import com.belvenix.product.repast.entity.EateryInfo;
import com.belvenix.product.repast.entity.EateryRepast;
import com.belvenix.product.shop.biz.ShopInfoBiz;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.shop.entity.ShopInfo;
import com.belvenix.product.shop.entity.ShopMdse;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleCheck;
import com.belvenix.ratecode.model.RuleSold;
import com.belvenix.ratecode.model.RuleSoldHolidayRefundCharge;
import com.belvenix.relate.comment.biz.CommentBiz;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelDepositBiz;
import com.belvenix.usercenter.biz.TravelDepositDetailBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.NumberUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * Spring bean registered as "orderRefundBiz"; the mapper, list, selectOne, update, updateBatch,
 * get and selectPage helpers it calls come from OrderRefundService.
 */
@Service("orderRefundBiz")
public class OrderRefundBiz extends OrderRefundService {
    private static final Logger log = LoggerFactory.getLogger(OrderRefundBiz.class);
    @Autowired
    private RuleProductBiz ruleProductBiz;
    @Autowired
    private RatecodeBiz ratecodeBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
    /**
     * Supplies the signed-in user whose account type decides how the list queries below are
     * narrowed.
     */
    @Autowired
    private UserHelper userContext;
    @Autowired
    private ProductDailyStockBiz productDailyStockBiz;
    @Autowired
    private CapitalAccountDetailBiz capitalAccountDetailBiz;
    @Autowired
    private CapitalAccountBiz capitalAccountBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private OrderHotelBiz orderHotelBiz;
    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private OrderRefundDetailBiz orderRefundDetailBiz;
    @Autowired
    private ParkTicketBiz parkTicketBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private UserSupplierBiz userSupplierBiz;
    @Autowired
    private ComboDetailBiz comboDetailBiz;
    @Autowired
    private OrderSyncBiz orderSyncBiz;
    @Autowired
    private ComboInfoBiz comboInfoBiz;
    @Resource(name = "transactionManager")
    private DataSourceTransactionManager transactionManager;
    @Autowired
    private ParkInfoBiz parkInfoBiz;
    @Autowired
    private ShopMdseBiz shopMdseBiz;
    @Autowired
    private OrderPayBiz orderPayBiz;
    @Autowired
    private CouponDetailBiz couponDetailBiz;
    @Autowired
    private LeaguerInfoBiz leaguerInfoBiz;
    @Autowired
    private OrderHotelDailyPriceBiz orderHotelDailyPriceBiz;
    @Autowired
    private HotelInfoBiz hotelInfoBiz;
    @Autowired
    private CommentBiz commentBiz;
    @Autowired
    private ShopInfoBiz shopInfoBiz;
    @Autowired
    private OrderGoodsBiz orderGoodsBiz;
    @Autowired
    private EateryInfoBiz eateryInfoBiz;
    @Autowired
    private WebComboInfoBiz webComboInfoBiz;
    @Autowired
    private HotelRoomBiz hotelRoomBiz;
    @Autowired
    private EateryRepastBiz eateryRepastBiz;
    @Autowired
    private UserDistributorBiz userDistributorBiz;
    @Autowired
    private ThirdPartyOrderService thirdPartyOrderService;
    @Autowired
    private RabbitLeaguerSender rabbitLeaguerSender;
    @Autowired
    private RabbitMsgSender rabbitMsgSender;
    @Autowired
    private OrderEndorseBiz orderEndorseBiz;

    @Autowired
    private TravelDepositBiz travelDepositBiz;

    @Autowired
    private TravelInfoBiz travelInfoBiz;

    @Autowired
    private TravelDepositDetailBiz travelDepositDetailBiz;

    @Autowired
    private PayOrderBiz payOrderBiz;


    @Autowired
    private UserInfoBiz userInfoBiz;

    @Autowired
    private OrderEnterService orderEnterService;

    @Autowired
    private TktFlowService tktFlowService;
    
    /**
     * Rejects a blank order number with a BusinessException instead of listing every refund;
     * otherwise returns every refund row for that order, which may be an empty list.
     * getRefundMoneyNum, getRefundOrderNum and getSuccessRefundByOrderNo all build on this kind of
     * lookup.
     */
    @Override
    public List<OrderRefund> getByOrderNo(String orderNo) {
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单不存在。");
        }
        OrderRefund orderRefund=new OrderRefund();
        orderRefund.setOrderNo(orderNo);
        return list(orderRefund);
    }

    @Override
    public List<OrderRefund> getByTransNo(String orderNo) {
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单不存在。");
        }
        OrderRefund orderRefund=new OrderRefund();
        orderRefund.setOrderNo(orderNo);
        return list(orderRefund);
    }

    @Override
    public List<Map> getRefundCount(String startTime, String endTime, String sellerId) {
        return this.mapper.getRefundCount(startTime, endTime, sellerId);
    }

    /**
     * Looks a refund up by its refund number. Any exception from selectOne, for example when more
     * than one row matches, is swallowed and gives null, the same as no match, so
     * getWapRefundVoByOrderNo then just leaves the refund fields of its result empty.
     */
    @Override
    public OrderRefund getEntityByOrderRefundNo(String orderRefundNo) {
        OrderRefund or = new OrderRefund();
        or.setRefundNo(orderRefundNo);
        try {
            return this.mapper.selectOne(or);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty external number is an error, but a number with no match gives null; when several
     * refunds share the external number only the first one the list returns is used.
     */
    public OrderRefund getByRefundExternalNo(String refundExternalNo) {
        if (StringUtils.isEmpty(refundExternalNo)) {
            throw new BusinessException("外部退单号不存在。");
        }
        OrderRefund orderRefund = new OrderRefund();
        orderRefund.setRefundExternalNo(refundExternalNo);
        List<OrderRefund> list = this.list(orderRefund);
        if(CollectionUtil.isNotEmpty(list)){
            return list.get(0);
        }
        return null;
    }

    /**
     * Narrows the vo before paging: a distributor account gets its corp code and, if a distributor
     * record exists for the user, that distributor's id; a supplier account gets the id of the
     * first supplier record linked to the user; any other account type keeps only the filters
     * already on the vo. The query is passed the vo under the key "entity" and is chosen by
     * getMethodName().
     */
    @Override
    public DataGrid<OrderRefundVo> listVoPage(OrderRefundVo vo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        if (onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())) {
            vo.setCorpCode(onlineUser.getCorpCode());
            UserDistributor distributor = this.userDistributorBiz.getByUserInfoId(onlineUser.getId());
            if (distributor != null) {
                vo.setDistributorId(distributor.getId());
            }
        } else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())) {
            UserSupplier supply = new UserSupplier();
            supply.setUserinfoId(onlineUser.getId());
            List<UserSupplier> list = this.userSupplierBiz.list(supply);
            if (CollectionUtil.isNotEmpty(list)) {
                vo.setSupplyId(list.get(0).getId());
            }
        }
        Params params = Params.create();
        params.add("entity", vo);
        return selectPage(getMethodName(), params, page);
    }

    /**
     * Same scoping as listVoPage, but the caller's page object is overwritten to page 1 with 10
     * rows, so the requested page and size never reach the query.
     */
    @Override
    public DataGrid<OrderDetailSumVo> listVoSumMoneyPage(OrderRefundVo vo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        if (onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())) {
            vo.setCorpCode(onlineUser.getCorpCode());
            UserDistributor distributor = this.userDistributorBiz.getByUserInfoId(onlineUser.getId());
            if (distributor != null) {
                vo.setDistributorId(distributor.getId());
            }
        } else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())) {
            UserSupplier supply = new UserSupplier();
            supply.setUserinfoId(onlineUser.getId());
            List<UserSupplier> list = this.userSupplierBiz.list(supply);
            if (CollectionUtil.isNotEmpty(list)) {
                vo.setSupplyId(list.get(0).getId());
            }
        }
        Params params = Params.create();
        params.add("entity", vo);
        page.setLimit(10);
        page.setPage(1);
        return selectPage(getMethodName(), params, page);
    }
    /**
     * Identical scoping and fixed first page of 10 rows; it differs from listVoSumMoneyPage only
     * in the query id that getMethodName() yields.
     */
    @Override
    public DataGrid<OrderDetailSumVo> listVoSumMoneyPageT(OrderRefundVo vo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        if (onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())) {
            vo.setCorpCode(onlineUser.getCorpCode());
            UserDistributor distributor = this.userDistributorBiz.getByUserInfoId(onlineUser.getId());
            if (distributor != null) {
                vo.setDistributorId(distributor.getId());
            }
        } else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())) {
            UserSupplier supply = new UserSupplier();
            supply.setUserinfoId(onlineUser.getId());
            List<UserSupplier> list = this.userSupplierBiz.list(supply);
            if (CollectionUtil.isNotEmpty(list)) {
                vo.setSupplyId(list.get(0).getId());
            }
        }
        Params params = Params.create();
        params.add("entity", vo);
        page.setLimit(10);
        page.setPage(1);
        return selectPage(getMethodName(), params, page);
    }

    /**
     * Forces page 1 with a limit of 1, so only a single summary row is returned whatever page the
     * caller passed.
     */
    @Override
    public DataGrid<OrderDetailSumVo> listVoPageSum(OrderRefundVo vo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        if (onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())) {
            vo.setCorpCode(onlineUser.getCorpCode());
            UserDistributor distributor = this.userDistributorBiz.getByUserInfoId(onlineUser.getId());
            if (distributor != null) {
                vo.setDistributorId(distributor.getId());
            }
        } else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())) {
            UserSupplier supply = new UserSupplier();
            supply.setUserinfoId(onlineUser.getId());
            List<UserSupplier> list = this.userSupplierBiz.list(supply);
            if (CollectionUtil.isNotEmpty(list)) {
                vo.setSupplyId(list.get(0).getId());
            }
        }
        Params params = Params.create();
        params.add("entity", vo);
        page.setLimit(1);
        page.setPage(1);
        return selectPage(getMethodName(), params, page);
    }

    @Override
    public OrderRefundAuditVo getAuditInfoByRefundNo(String refundNo) {
        return this.mapper.getAuditInfoByRefundNo(refundNo);
    }

    @Override
    public List<OrderRefund> getRefundByAudit(String auditStatus, String orderNo) {
        return this.mapper.getRefundByAudit(auditStatus, orderNo);
    }

    /**
     * Fails when the park is missing or its enabled flag equals BASE_STATUS_FALSE;
     * StringUtils.equals returns false for a null flag, so a park with no flag set passes.
     */
    public ParkInfo validateParkInfo(Long modelDependId) {
        ParkInfo park = this.parkInfoBiz.get(modelDependId);
        AssertUtil.notNull(park, "景区信息不存在");
        if (StringUtils.equals(park.getEnabled(), SysParamEnum.BASE_STATUS_FALSE.getKey())) {
            throw new BusinessException("景区未上架！");
        }
        return park;
    }


    /**
     * Pays a refund back to the capital account that funded the payment: it finds the consumption
     * record for the pay order, checks that all refunds together stay within the paid amount, then
     * writes a refund record and the updated balance and returns the new record's serial number.
     * Runs in one transaction that rolls back on any exception.
     */
    @Transactional(rollbackFor = Exception.class)
    public String doRefundMoneyForInner(PayOrderDO payOrderDO, OrderRefund refund, UserDetail userDetail) {
        // A refundStatus of "7" is treated as money already returned, the same code getRefundSum
        // and getComboRefundSum sum as finished refunds.
        if (refund.getRefundStatus().equals("7")) {
            throw new BusinessException(refund.getRefundNo() + "已退款!");
        }
        // The filter first matches consumption records for the pay order; the first match is taken
        // as the original payment, and its account and account type decide where the money goes
        // back.
        CapitalAccountDetail filter = new CapitalAccountDetail();
        filter.setPayOrderNo(payOrderDO.getPayOrderNo());
        filter.setOpType(CapitalOperateEnum.OP_TYPE_XIAOFEI.getKey());
        List<CapitalAccountDetail> payDetails = this.capitalAccountDetailBiz.list(filter);
        if (CollectionUtil.isEmpty(payDetails)) {
            throw new BusinessException("未生成支付流水");
        }
        CapitalAccountDetail payCapitalDetail = payDetails.get(0);
        // The same filter object is reused with the refund op type, so refundDetails holds every
        // earlier refund record on this pay order.
        filter.setOpType(CapitalOperateEnum.OP_TYPE_TUIDAN.getKey());
        List<CapitalAccountDetail> refundDetails = this.capitalAccountDetailBiz.list(filter);
        CapitalAccount capitalAccount = this.capitalAccountBiz.get(payCapitalDetail.getCapitalAccountId());
        CapitalAccountDetail detail = new CapitalAccountDetail();
        detail.setCapitalAccountId(capitalAccount.getId());
        detail.setCapitalAccountName(capitalAccount.getName());
        detail.setOpernatorId(userDetail.getId());
        detail.setOpernatorName(userDetail.getAccName());
        detail.setOpType(CapitalOperateEnum.OP_TYPE_TUIDAN.getKey());
        detail.setOpValue(refund.getRefundSum());
        detail.setPayOrderNo(payOrderDO.getPayOrderNo());
        detail.setOrderNo(refund.getOrderNo());
        // Validation runs before any balance is changed, so when it throws neither the account nor
        // the new record has been modified or saved.
        validateRefundMoney(refund, payCapitalDetail, refundDetails);
        // Capital payments get the refund added back to leftValue. Credit payments raise
        // creditLeftValue and lower creditPayValue by the same sum. Point payments return
        // refundPoint to both pointTotal and pointLeft, while opValue still records refundSum. Any
        // other account type writes the record with no serial number, leaves balances unchanged
        // and returns null.
        if (payCapitalDetail.getAccountType().equals(CapitalTypeEnum.CAPITAL.getKey())) {
            capitalAccount.setLeftValue(capitalAccount.getLeftValue().add(refund.getRefundSum()));
            detail.setLeftValue(capitalAccount.getLeftValue());
            detail.setRemark("备用金退款");
            detail.setSerialNo(CodeUtil.createModelCode(PayTypeEnum.CAPITAL_PAY.getKey()));
            detail.setAccountType(CapitalTypeEnum.CAPITAL.getKey());
        } else if (payCapitalDetail.getAccountType().equals(CapitalTypeEnum.CREDIT.getKey())) {
            detail.setLeftValue(capitalAccount.getLeftValue());
            capitalAccount.setCreditLeftValue(capitalAccount.getCreditLeftValue().add(refund.getRefundSum()));
            capitalAccount.setCreditPayValue(capitalAccount.getCreditPayValue().subtract(refund.getRefundSum()));
            detail.setCreditLeftValue(capitalAccount.getCreditLeftValue());
            detail.setRemark("信用账户退款");
            detail.setSerialNo(CodeUtil.createModelCode(PayTypeEnum.CREDIT_PAY.getKey()));
            detail.setAccountType(CapitalTypeEnum.CREDIT.getKey());
        } else if (payCapitalDetail.getAccountType().equals(CapitalTypeEnum.POINT.getKey())) {
            detail.setLeftValue(capitalAccount.getLeftValue());
            capitalAccount.setPointTotal(capitalAccount.getPointTotal().add(refund.getRefundPoint()));
            capitalAccount.setPointLeft(capitalAccount.getPointLeft().add(refund.getRefundPoint()));
            detail.setRemark("退单积分返还");
            detail.setSerialNo(CodeUtil.createModelCode(PayTypeEnum.POINT_PAY.getKey()));
            detail.setAccountType(CapitalTypeEnum.POINT.getKey());
            detail.setPointLeftValue(capitalAccount.getPointLeft());
        }
        // The record is inserted before the account is updated; both writes sit in the same
        // transaction.
        this.capitalAccountDetailBiz.insert((Entity)detail);
        this.capitalAccountBiz.update((Entity)capitalAccount);
        return detail.getSerialNo();
    }

    /**
     * Adds the new refund to each earlier refund in turn and fails as soon as the running total
     * exceeds the paid amount. Example: paid 100, earlier refunds 30 and 50, new refund 30:
     * 30+30=60 passes, 60+50=110 is above 100 and throws. With no earlier refunds the loop does
     * not run and nothing is compared.
     */
    private void validateRefundMoney(OrderRefund refund, CapitalAccountDetail payCapitalDetail, List<CapitalAccountDetail> refundDetails) {
        if (CollectionUtil.isNotEmpty(refundDetails)) {
            BigDecimal totalRefundMoney = refund.getRefundSum();
            for (CapitalAccountDetail refundDetail : refundDetails) {
                totalRefundMoney = totalRefundMoney.add(refundDetail.getOpValue());
                if (totalRefundMoney.compareTo(payCapitalDetail.getOpValue()) == 1)
                    throw new BusinessException(String.format("退款异常:退款金额:%1$.2f,已退金额:%2$.2f！", refundDetail.getOpValue(), refund.getRefundSum()));
            }
        }
    }




    /**
     * Computes refundSum, and for single-line refunds also refundFee, for quantities nums[i] taken
     * from order details ids[i]; the first detail decides the order, rate code and refund rule.
     * More than one id, or a null or zero first quantity, takes the combo path, which prices
     * whatever stays with the customer and returns the remainder of the order sum.
     */
    @Override
    public Map<String, Object> getRefundSum(Long[] ids, Long[] nums) {
        Map<String, Object> refundMap = new HashMap<>();
        OrderDetail firstDetail = this.orderDetailBiz.get(ids[0]);
        OrderInfo orderInfo = this.orderInfoBiz.getByOrderNo(firstDetail.getOrderNo());
        double orderPrice = orderInfo.getOrderSum().doubleValue();
        // Unit price is the order sum spread over the order amount, rounded half-even to 2 places;
        // an order of 300 for 2 units gives 150.00.
        double price = orderInfo.getOrderSum().divide(new BigDecimal(orderInfo.getAmount().longValue()), 2, RoundingMode.HALF_EVEN).doubleValue();
        double refundSum = 0.0D;
        double refundFee = 0.0D;
        Ratecode ratecode = this.ratecodeBiz.get(firstDetail.getRateId());
        // The rule check uses the rate code's sold rule, the order start date as travel date and
        // the SOLD_RETREAT check type; it feeds every fee lookup below.
        RuleCheck ruleCheck = new RuleCheck(ratecode.getRuleSoldCode(), ratecode.getRateCode(), null, null, null, orderInfo.getStartTime(), "SOLD_RETREAT", ratecode.getName());
        if (nums[0] == null || nums[0].longValue() == 0L || ids.length != 1) {
            List<ComboDetail> comboDetails = null;
            // Maps each order detail id to the combo component with the same model code, so the
            // loops below can read how many units (num) and nights one combo set holds for that
            // detail.
            Map<Long, ComboDetail> cDetails = new HashMap<>();
            ComboInfo comboInfo = this.comboInfoBiz.getByRateCode(ratecode.getRateCode());
            comboDetails = this.comboDetailBiz.listByComboId(comboInfo.getId());
            List<OrderDetail> odetails = this.orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            for (ComboDetail comboDetail : comboDetails) {
                for (OrderDetail odetail : odetails) {
                    if (comboDetail.getModelCode().equals(odetail.getModelCode()))
                        cDetails.put(odetail.getId(), comboDetail);
                }
            }
            Long[] leftNum = new Long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                OrderDetail orderDetail = this.orderDetailBiz.get(ids[i]);
                // Units still held after this refund: left plus checked minus the quantity being
                // refunded.
                leftNum[i] = Long.valueOf(orderDetail.getLeftAmount().longValue() + orderDetail.getCheckAmount().longValue() - nums[i].longValue());
            }
            // The number of complete combo sets still held is the smallest whole quotient of held
            // units over units per set across all details; with held 3 tickets at 1 per set and 2
            // rooms at 1 per set, 2 sets remain.
            long minRefundNum = leftNum[0].longValue() / cDetails.get(ids[0]).getNum().longValue();
            for (int j = 1; j < leftNum.length; j++) {
                if (leftNum[j].longValue() / cDetails.get(ids[j]).getNum().longValue() < minRefundNum)
                minRefundNum = leftNum[j].longValue() / cDetails.get(ids[j]).getNum().longValue();
            }
            // Complete sets are valued at the combo unit price, and units outside those sets at
            // their component price, multiplied by nights for non-park items. Example: price 150,
            // 1 set held, one extra room at 50 for 2 nights gives 150 + 100 = 250.
            double leftSum = minRefundNum * price;
            for (int k = 0; k < leftNum.length; k++) {
                OrderDetail orderDetail = this.orderDetailBiz.get(ids[k]);
                if (orderDetail.getModelType().equals(ProductEnum.Primary.PARK.getValue())) {
                    leftSum += (leftNum[k].longValue() - minRefundNum * cDetails.get(ids[k]).getNum().longValue()) * orderDetail.getComprisePrice().doubleValue();
                } else {
                    leftSum += (leftNum[k].longValue() - minRefundNum * cDetails.get(ids[k]).getNum().longValue()) * orderDetail.getComprisePrice().doubleValue() * cDetails.get(ids[k]).getNights().longValue();
                }
            }
            // Refunds with refundStatus "7" on the same order are summed as money already
            // returned.
            Example example = new Example(OrderRefund.class);
            Example.Criteria criteria = example.createCriteria();
            criteria.andEqualTo("refundStatus", "7");
            criteria.andEqualTo("orderNo", firstDetail.getOrderNo());
            List<OrderRefund> refund = this.mapper.selectByExample(example);
            double hasRefund = 0.0D;
            if (!CollectionUtil.isEmpty(refund))
                for (OrderRefund orderRefund : refund) {
                    hasRefund += orderRefund.getRefundSum().doubleValue();
                }
            // The refund is order sum minus money already returned minus the value kept, floored
            // at zero; an order of 300 with 0 returned and 250 kept refunds 50.
            refundSum = (orderPrice - hasRefund - leftSum < 0.0D) ? 0.0D : (orderPrice - hasRefund - leftSum);
            refundMap.put("refundSum", Double.valueOf(refundSum));
            return refundMap;
        }
        // Single-detail path: the gross refund is the unit price times the quantity; the fee then
        // depends on order type.
        refundSum = price * nums[0].longValue();
        if (StrUtil.equals(orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
            refundFee = getOrderHotelRefundFee(nums[0], orderInfo, firstDetail, ruleCheck).doubleValue();
        } else if (StrUtil.equals(orderInfo.getOrderType(), ProductEnum.Primary.SHOP.value())) {
            // Shop orders are priced from the detail itself rather than the order unit price:
            // detail sum times quantity over detail amount, so a detail of 90 for 3 units
            // refunding 2 gives 60.00. Shop orders carry no fee here.
            refundSum = firstDetail.getOrderSum().multiply(new BigDecimal(nums[0].longValue())).divide(new BigDecimal(firstDetail.getAmount().longValue()), 2, RoundingMode.HALF_EVEN).doubleValue();
            // Postage is refunded only when this refund takes the last remaining units of the
            // detail; a missing postage counts as zero.
            if (firstDetail.getLeftAmount().longValue() - nums[0].longValue() == 0L) {
                OrderGoods orderGoods = new OrderGoods();
                orderGoods.setOrderDetailId(firstDetail.getId());
                orderGoods = this.orderGoodsBiz.selectOne(orderGoods);
                BigDecimal postage = orderGoods.getPostage();
                if (postage == null) {
                    postage = BigDecimal.ZERO;
                }
                refundSum += postage.doubleValue();
            }
        } else {
            refundFee = this.ruleProductBiz.getRefundChargeFee(ruleCheck, new BigDecimal(refundSum), nums[0].longValue()).doubleValue();
        }
        // The fee is capped at the gross refund, so the net result is never negative; a gross of
        // 200 and a fee of 250 give fee 200 and refund 0.
        if (refundFee > refundSum) {
            refundFee = refundSum;
        }
        refundSum = NumberUtil.sub(refundSum, refundFee);
        refundMap.put("refundSum", Double.valueOf(refundSum));
        refundMap.put("refundFee", Double.valueOf(refundFee));
        return refundMap;
    }

    /**
     * Sums the refund charge over the nightly prices of one hotel order detail. With couponSum
     * fixed at zero, couponFee and the per-night coupon share are both zero, so each night's full
     * price is charged against. No daily prices means a fee of zero.
     */
    public BigDecimal getOrderHotelRefundFee(Long refundNum, OrderInfo orderInfo, OrderDetail orderDetail, RuleCheck ruleCheck) {
        BigDecimal refundFee = BigDecimal.ZERO;
        BigDecimal couponSum = BigDecimal.ZERO;
        BigDecimal couponFee = NumberUtil.mul(new BigDecimal(refundNum.longValue()), couponSum).divide(new BigDecimal(orderInfo.getAmount().longValue()), 2, 5);
        // Nights are whole days between order start and end and are used as the divisor for
        // spreading the coupon share.
        long nights = DateUtil.between(orderInfo.getStartTime(), orderInfo.getEndTime(), DateUnit.DAY);
        BigDecimal dailCouponFee = NumberUtil.div(couponFee, new BigDecimal(nights), 2, RoundingMode.HALF_EVEN);
        List<OrderHotelDailyPrice> dailyPrices = this.orderHotelDailyPriceBiz.getDailyPricesByOrderDetailNo(orderInfo.getOrderNo(), orderDetail.getOrderDetailNo());
        if (CollectionUtil.isNotEmpty(dailyPrices)) {
            RuleSold ruleSold = (RuleSold)this.ruleProductBiz.getRuleByCode(ruleCheck.getRuleCode());
            AssertUtil.notNull(ruleSold, "售后规则信息为空");
            List<RuleSoldHolidayRefundCharge> holidayRefundCharges = ruleSold.getHolidayRefundCharges();
            Boolean isHoliday = this.sysParamBiz.isHoliday(orderInfo.getStartTime());
            // When the start date is not a holiday, or the sold rule defines no holiday charges,
            // only the night that starts on the order start day is charged and the loop stops
            // there; nights 200, 220 and 240 are charged on 200 only.
            if (!isHoliday.booleanValue() || !CollectionUtil.isNotEmpty(holidayRefundCharges)) {
                for (OrderHotelDailyPrice dp : dailyPrices) {
                    if (DateUtils.isSameDay(orderInfo.getStartTime(), dp.getStartTime())) {
                        ruleCheck.setTravelDate(dp.getStartTime());
                        refundFee = refundFee.add(this.ruleProductBiz.getRefundChargeFee(ruleCheck, dp.getPrice().subtract(dailCouponFee), refundNum));
                        break;
                    }
                }
            } else {
                // On a holiday start with holiday charges defined, every night is charged with the
                // holiday rule, each with its own travel date set on the shared rule check.
                for (OrderHotelDailyPrice dp : dailyPrices) {
                    ruleCheck.setTravelDate(dp.getStartTime());
                    refundFee = refundFee.add(this.ruleProductBiz.getHolidayRefundChargeFee(ruleCheck, dp.getPrice().subtract(dailCouponFee), refundNum));
                }
            }
        }
        return refundFee;
    }

    /**
     * Counts refunded units over refunds whose refundStatus is REFUND_MONEY_SUCCESS, summing the
     * refundNum of each of their refund-detail rows; an order with no refunds gives 0.
     */
    public Long getRefundMoneyNum(String orderNo) {
        Long count = Long.valueOf(0L);
        List<OrderRefund> list = getByOrderNo(orderNo);
        for (OrderRefund or : list) {
            if (Objects.equals(or.getRefundStatus(), RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey())) {
                List<OrderRefundDetail> orderRefundDetails = this.orderRefundDetailBiz.listByOrderNo(or.getOrderNo(), or.getRefundNo());
                for (OrderRefundDetail ord : orderRefundDetails) {
                    count = Long.valueOf(count.longValue() + ord.getRefundNum().longValue());
                }
            }
        }
        return count;
    }

    /**
     * Counts units in every refund except those with auditStatus "4", the code pmsRefundNotice
     * writes when it rejects a refund for lack of units, so pending and approved refunds both
     * count.
     */
    public Long getRefundOrderNum(String orderNo) {
        Long count = Long.valueOf(0L);
        List<OrderRefund> list = getByOrderNo(orderNo);
        for (OrderRefund or : list) {
            if (!StringUtils.equals(or.getAuditStatus(), "4")) {
                List<OrderRefundDetail> orderRefundDetails = this.orderRefundDetailBiz.listByOrderNo(or.getOrderNo(), or.getRefundNo());
                for (OrderRefundDetail ord : orderRefundDetails) {
                    count = Long.valueOf(count.longValue() + ord.getRefundNum().longValue());
                }
            }
        }
        return count;
    }

    /**
     * Handles a ticket-system notice for a refund still waiting for audit: ticket details are
     * marked REFUND_THIRD_SUECCESS, the refund's third-party notice flag is set and a log entry
     * asks for manual audit. Non-ticket details are left as they are. The result says isRefund
     * false and carries the buyer id as an OnlineUser under "onlineUser", with the refund under
     * "refund".
     */
    public Map<String, Object> dxRefundNoticeAudit(List<OrderRefundDetail> orderRefundDetails, OrderInfo orderInfo, OrderRefund orderRefund) {
        for (OrderRefundDetail orderRefundDetail : orderRefundDetails) {
            OrderDetail orderDetail = this.orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
            AssertUtil.notNull(orderDetail, "订单明细不存在");
            if (!orderDetail.getModelType().equals(ProductEnum.Second.TICKET.getValue())) {
                continue;
            }
            orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_THIRD_SUECCESS.getKey());
            this.orderRefundDetailBiz.update(orderRefundDetail);
        }
        orderRefund.setThirdNoticeFlag(RefundStatusEnum.REFUND_THIRD_SUCCESS.getKey());
        update(orderRefund);
        this.orderOptLogBiz.saveOrderOptLog("地心退单失败,该订单退单需要审核,请前往退单列表进行审核。", orderInfo, null, String.format("主单号:%s,退单数量:%d", orderRefund.getOrderNo(), orderRefund.getRefundNum()), orderInfo.getBuyerId());
        OnlineUser onlineUser = new OnlineUser();
        Map<String, Object> result = new HashMap<>();
        result.put("refund", orderRefund);
        onlineUser.setId(orderInfo.getBuyerId());
        result.put("onlineUser", onlineUser);
        result.put("orderInfo", orderInfo);
        result.put("isRefund", Boolean.valueOf(false));
        return result;
    }

    /**
     * Applies a hotel-system notice for one order detail in its own new transaction, so its writes
     * commit or roll back apart from the caller. Unless the detail's pending-check count is too
     * small, the detail and hotel counts are always reduced; only combo orders are then finished
     * here, and isRefund stays false for every other order type.
     */
    @Transactional(propagation=Propagation.REQUIRES_NEW,rollbackFor=Exception.class)
    public Map<String,Object> pmsRefundNotice(final String refundNo,final String orderDetailNo){
        final Map<String,Object> result=new HashMap<>(8);
        result.put("isRefund",false);
        final OrderDetail od=orderDetailBiz.getbyOrderDetailNo(orderDetailNo);
        AssertUtil.notNull(od, "订单不存在。");
        // A detail already fully checked cannot be refunded through this notice.
        if(StringUtils.equals(od.getCheckStatus(), OrderCheckStatusEnum.CHECKED.getKey())){
            throw new BusinessException("不是待检订单");
        }
        OrderInfo orderInfo=orderInfoBiz.getByOrderNo(od.getOrderNo());
        OrderRefund entity=new OrderRefund();
        entity.setRefundNo(refundNo);
        // Takes the first refund with this refund number; a number with no refund row makes get(0)
        // fail.
        OrderRefund orderRefund=list(entity).get(0);
        //获取退款明细
        List<OrderRefundDetail> list=orderRefundDetailBiz.listByOrderDetailNo(orderDetailNo,refundNo);
        if(CollectionUtil.isEmpty(list)){
            //无退单记录
            throw new BusinessException("无退单记录！");
        }
        OrderRefundDetail orderRefundDetail=list.get(0);
        Ratecode ratecode=this.ratecodeBiz.get(od.getRateId());
        //校验待检数量是否足够退单
        OrderCheck orderCheck=new OrderCheck();
        orderCheck.setOrderNo(od.getOrderNo());
        orderCheck.setOrderDetailNo(orderDetailNo);
        orderCheck=this.orderCheckBiz.selectOne(orderCheck);
        // Too few pending units rejects the refund in place with auditStatus "4" and a reason, and
        // returns isRefund false without touching the detail.
        if(orderCheck.getNeedCheckNum()<orderRefundDetail.getRefundNum()){
            orderRefund.setAuditStatus("4");
            orderRefund.setRejectReason("可退数量不足。");
            update(orderRefund);
            return result;
        }

        Long refundedNum=od.getRefundAmount();//已退数量
        // The refunded detail's counts and the hotel room count are written after the
        // pending-check test above.
        od.setRefundAmount(refundedNum + orderRefundDetail.getRefundNum().longValue());//累计退款数量
        od.setLeftAmount(od.getLeftAmount() - orderRefundDetail.getRefundNum().longValue());//剩余可退权益数
        orderDetailBiz.update(od);
        OrderHotel orderHotel=orderHotelBiz.getByOrderDetail(od.getOrderDetailNo(),od.getId());
        // Rooms drop by refunded units times stayNum; refunding 2 units with a stayNum of 1 lowers
        // roomNum by 2.
        orderHotel.setRoomNum(orderHotel.getRoomNum()-orderRefundDetail.getRefundNum()*orderHotel.getStayNum());
        orderHotelBiz.update(orderHotel);

        if(StringUtils.equals(orderInfo.getOrderType(),ProductEnum.Primary.COMBO.value())){
            //组合产品退款处理
            orderRefundDetail.setStatus("2");
            orderRefundDetailBiz.update(orderRefundDetail);
            //更新可售库存数量
            productDailyStockBiz.updateProductStock(0L-orderRefundDetail.getRefundNum(),od.getModelCode(),od.getStartDate(),od.getStartDate(),null);
            this.orderOptLogBiz.saveOrderOptLog("pms退单成功，待退款。",orderInfo,od.getOrderDetailNo(),
                    String.format("主单号:%s,子单号：%s,退单数量:%d",orderRefund.getOrderNo(),
                            od.getOrderDetailNo(), orderRefundDetail.getRefundNum()),orderInfo.getBuyerId());
            OrderRefundDetail ordb=new OrderRefundDetail();
            ordb.setStatus("0");
            ordb.setRefundNo(refundNo);
            List<OrderRefundDetail> listOrderRefundDetail=this.orderRefundDetailBiz.list(ordb);
            log.info("=========================未同步订单信息============="+JSONUtil.toJsonStr(listOrderRefundDetail));
            // Other details of this refund still wait for their own notices, so the refund stays
            // open and isRefund false is returned.
            if(CollectionUtil.isNotEmpty(listOrderRefundDetail)){
                return result;
            }
            // Every detail row is done, so the refund is marked audited ("3"), refundStatus "2"
            // and status "6", and its money is computed next.
            orderRefund.setAuditStatus("3");
            orderRefund.setRefundStatus("2");
            orderRefund.setStatus("6");
            update(orderRefund);

            OrderRefundDetail ord=new OrderRefundDetail();
            ord.setStatus("2");
            ord.setRefundNo(refundNo);
            List<OrderRefundDetail> listOrderRefundDetails=this.orderRefundDetailBiz.list(ord);
            List<OrderDetail> details = this.orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

            //子单id集合
            Long[] ids=new Long[details.size()];

            Long[] nums=new Long[details.size()];//退款数量

            // ids and nums are aligned with every detail of the order, not just the refunded ones:
            // each gets its id and the refundNum of a matching "2" row, or 0 when it has no such
            // row. With more than one detail this always sends getComboRefundSum down its combo
            // path.
            for(int i=0;i<details.size();i++){
                nums[i]=0L;
                ids[i]=details.get(i).getId();
                for(OrderRefundDetail refundDetail: listOrderRefundDetails){
                    if(refundDetail.getOrderDetailNo().equals(details.get(i).getOrderDetailNo())){
                        nums[i]=refundDetail.getRefundNum();
                    }
                }
            }
            for(Long id:ids){
                log.info("Longids:"+id);
            }
            for(Long num:nums){
                log.info("Longnums:"+num);
            }
            // Stores the computed refund sum on the refund; the map value is a Double and is
            // turned into a BigDecimal through its string form.
            Map<String, Object> refundMap = getComboRefundSum(ids, nums);
            orderRefund.setRefundSum(new BigDecimal(refundMap.get("refundSum").toString()));
            log.info("refundSum:"+orderRefund.getRefundSum());
            update(orderRefund);
            List<OrderDetail> odList=details;
            boolean isFinished=true;
            boolean isAllRefund=true;
            // isAllRefund needs every detail's amount equal to its refundAmount; isFinished needs
            // every leftAmount at zero. Fully refunded orders become ORDER_REFUNDED and return
            // their coupons; otherwise fully used orders become ORDER_FINSHED, send a member
            // consumption message and recalculate points.
            for(OrderDetail odd:odList){
                if(odd.getAmount()!=odd.getRefundAmount().longValue()){
                    isAllRefund=false;
                }
                if(odd.getLeftAmount()!=0L){
                    isFinished=false;
                }
            }
            if (isAllRefund) {
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_REFUNDED.getKey());
                this.orderInfoBiz.update(orderInfo);
                retreatCoupon(orderInfo);
            } else if (isFinished) {
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
                LeaguerConsumeDto consumeDto = new LeaguerConsumeDto();
                consumeDto.setLeaguerId(orderInfo.getOperatorId());
                consumeDto.setConsumeMoney(orderInfo.getOrderSum());
                consumeDto.setConsumeCount(Long.valueOf(1L));
                this.rabbitLeaguerSender.sendConsumeMessage(consumeDto);
                orderInfo = this.orderInfoBiz.calcPoints(orderInfo);
                this.orderInfoBiz.update(orderInfo);
            }
            // Works out how many whole combo sets this refund completes; only that number is
            // returned to the rate code stock and to the product stock of the combo's model code
            // for the order start date.
            Long comboRefundNum = getComboRefundNum(ratecode, orderInfo, ids, nums);

            //更新可售库存量及渠道总库存
            if (comboRefundNum.longValue() > 0L) {
                this.productDailyStockBiz.updateRatecodeStock(Long.valueOf(0L - comboRefundNum.longValue()), ratecode.getRateCode(), orderInfo
                        .getStartTime(), orderInfo.getStartTime(), null);
                this.productDailyStockBiz.updateProductStock(Long.valueOf(0L - comboRefundNum.longValue()), ratecode.getModelCode(), orderInfo
                        .getStartTime(), orderInfo.getStartTime(), null);
            }

            // The result carries the refund, the buyer id as an OnlineUser and the order, with
            // isRefund true only on this combo completion path.
            OnlineUser onlineUser = new OnlineUser();
            result.put("refund", orderRefund);
            onlineUser.setId(orderInfo.getBuyerId());
            result.put("onlineUser", onlineUser);
            result.put("orderInfo", orderInfo);
            result.put("isRefund", true);
        }
        return result;
    }

    /**
     * Same calculation as getRefundSum(Long[], Long[]) but for the notice path: held units are
     * left plus checked without subtracting nums, because pmsRefundNotice has already lowered
     * leftAmount of the refunded detail before calling. The single-detail path has no shop branch
     * and subtracts the capped fee directly.
     */
    private Map<String, Object> getComboRefundSum(Long[] ids, Long[] nums) {
        Map<String, Object> refundMap = new HashMap<>();
        OrderDetail firstDetail = this.orderDetailBiz.get(ids[0]);
        OrderInfo orderInfo = this.orderInfoBiz.getByOrderNo(firstDetail.getOrderNo());
        double orderPrice = orderInfo.getOrderSum().doubleValue();
        double price = orderInfo.getOrderSum().divide(new BigDecimal(orderInfo.getAmount().longValue()), 2, RoundingMode.HALF_EVEN).doubleValue();
        double refundSum = 0.0D;
        double refundFee = 0.0D;
        Ratecode ratecode = this.ratecodeBiz.get(firstDetail.getRateId());
        RuleCheck ruleCheck = new RuleCheck(ratecode.getRuleSoldCode(), ratecode.getRateCode(), null, null, null, orderInfo.getStartTime(), "SOLD_RETREAT", ratecode.getName());
        if (nums[0] == null || nums[0].longValue() == 0L || ids.length != 1) {
            List<ComboDetail> comboDetails = null;
            Map<Long, ComboDetail> cDetails = new HashMap<>();
            ComboInfo comboInfo = this.comboInfoBiz.getByRateCode(ratecode.getRateCode());
            comboDetails = this.comboDetailBiz.listByComboId(comboInfo.getId());
            List<OrderDetail> odetails = this.orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            for (ComboDetail comboDetail : comboDetails) {
                for (OrderDetail odetail : odetails) {
                    if (comboDetail.getModelCode().equals(odetail.getModelCode()))
                        cDetails.put(odetail.getId(), comboDetail);
                }
            }
            Long[] leftNum = new Long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                OrderDetail orderDetail = this.orderDetailBiz.get(ids[i]);
                leftNum[i] = Long.valueOf(orderDetail.getLeftAmount().longValue() + orderDetail.getCheckAmount().longValue());
            }
            long minRefundNum = leftNum[0].longValue() / cDetails.get(ids[0]).getNum().longValue();
            for (int j = 1; j < leftNum.length; j++) {
                if (leftNum[j].longValue() / cDetails.get(ids[j]).getNum().longValue() < minRefundNum)
                    minRefundNum = leftNum[j].longValue() / cDetails.get(ids[j]).getNum().longValue();
            }
            double leftSum = minRefundNum * price;
            for (int k = 0; k < leftNum.length; k++) {
                OrderDetail orderDetail = this.orderDetailBiz.get(ids[k]);
                if (orderDetail.getModelType().equals(ProductEnum.Primary.PARK.getValue())) {
                    leftSum += (leftNum[k].longValue() - minRefundNum * cDetails.get(ids[k]).getNum().longValue()) * orderDetail
                            .getComprisePrice().doubleValue();
                } else {
                    leftSum += (leftNum[k].longValue() - minRefundNum * cDetails.get(ids[k]).getNum().longValue()) * orderDetail
                            .getComprisePrice().doubleValue() * cDetails.get(ids[k]).getNights().longValue();
                }
            }
            Example example = new Example(OrderRefund.class);
            Example.Criteria criteria = example.createCriteria();
            criteria.andEqualTo("refundStatus", "7");
            criteria.andEqualTo("orderNo", firstDetail.getOrderNo());
            List<OrderRefund> refund = this.mapper.selectByExample(example);
            double hasRefund = 0.0D;
            if (!CollectionUtil.isEmpty(refund))
                for (OrderRefund orderRefund : refund) {
                    hasRefund += orderRefund.getRefundSum().doubleValue();
            }
            // Clamped at zero like getRefundSum; with an order sum of 300, 100 already returned
            // and 150 kept, 50 is refunded.
            refundSum = (orderPrice - hasRefund - leftSum < 0.0D) ? 0.0D : (orderPrice - hasRefund - leftSum);
            refundMap.put("refundSum", Double.valueOf(refundSum));
            return refundMap;
        }
        refundSum = price * nums[0].longValue();
        if (StrUtil.equals(orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
            refundFee = getOrderHotelRefundFee(nums[0], orderInfo, firstDetail, ruleCheck).doubleValue();
        } else {
            refundFee = this.ruleProductBiz.getRefundChargeFee(ruleCheck, new BigDecimal(refundSum), nums[0].longValue()).doubleValue();
        }
        if (refundFee > refundSum) {
            refundFee = refundSum;
        }
        refundSum -= refundFee;
        refundMap.put("refundSum", Double.valueOf(refundSum));
        refundMap.put("refundFee", Double.valueOf(refundFee));
        return refundMap;
    }

    /**
     * Returns how many whole combo sets move into the refunded state: sets refunded before
     * (smallest quotient of refundAmount over units per set) subtracted from sets refunded after
     * adding nums. Example with 2 tickets and 1 room per set: before, tickets 2 and rooms 0 give
     * min(1, 0) = 0; refunding 1 room gives min(1, 1) = 1, so 1 set is returned to stock.
     */
    public Long getComboRefundNum(Ratecode ratecode, OrderInfo orderInfo, Long[] ids, Long[] nums) {
        Long[] refundedArr = new Long[ids.length];
        Long[] refundArr = new Long[ids.length];
        ComboInfo comboInfo = this.comboInfoBiz.getByRateCode(ratecode.getRateCode());
        List<ComboDetail> comboDetails = this.comboDetailBiz.listByComboId(comboInfo.getId());
        List<OrderDetail> odetails = this.orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        Map<Long, ComboDetail> cDetails = new HashMap<>();
        for (ComboDetail comboDetail : comboDetails) {
            for (OrderDetail odetail : odetails) {
                if (comboDetail.getModelCode().equals(odetail.getModelCode()))
                    cDetails.put(odetail.getId(), comboDetail);
            }
        }
        for (int i = 0; i < ids.length; i++) {
            OrderDetail orderDetail = this.orderDetailBiz.get(ids[i]);
            refundedArr[i] = orderDetail.getRefundAmount();
            refundArr[i] = Long.valueOf(orderDetail.getRefundAmount().longValue() + nums[i].longValue());
        }
        Long refundedNum = Long.valueOf(refundedArr[0].longValue() / cDetails.get(ids[0]).getNum().longValue());
        for (int j = 1; j < refundedArr.length; j++) {
            long wholeSets = refundedArr[j].longValue() / cDetails.get(ids[j]).getNum().longValue();
            if (wholeSets < refundedNum.longValue())
            refundedNum = Long.valueOf(wholeSets);
        }
        Long refundNum = Long.valueOf(refundArr[0].longValue() / cDetails.get(ids[0]).getNum().longValue());
        for (int i = 1; i < refundArr.length; i++) {
            long wholeSets = refundArr[i].longValue() / cDetails.get(ids[i]).getNum().longValue();
            if (wholeSets < refundNum.longValue())
            refundNum = Long.valueOf(wholeSets);
        }
        return Long.valueOf(refundNum.longValue() - refundedNum.longValue());
    }


    /**
     * Pages the buyer's refund orders for the member front end; buyer id, page number and page
     * size are required and the buyer must exist as a member. Order number, phone and business
     * type narrow the query only when not blank; orderStatus is not applied.
     */
    @Override
    public DataGrid<WebOrderInfoVo> getRefundOrder(String orderNo, String tele, Long buyerId, String orderStatus, String businessType, Integer currPage, Integer pageSize) {
        if (null == buyerId || null == currPage || null == pageSize) {
            throw new BusinessException("参数有误！");
        }
        LeaguerInfo leaguerInfo=this.leaguerInfoBiz.get(buyerId);
        if(null==leaguerInfo){
            throw new BusinessException("用户不存在！");
        }
        WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
        webOrderInfoVo.setBuyerId(buyerId);
        if (StringUtils.isNotBlank(businessType)) {
            webOrderInfoVo.setOrderType(businessType);
        }
        if (StringUtils.isNotBlank(orderNo)) {
            webOrderInfoVo.setOrderNo(orderNo);
        }
        if (StringUtils.isNotBlank(tele)) {
            webOrderInfoVo.setLinkMobile(tele);
        }
        // The page is built with the size and then given the requested page number.
        Page page = new Page(0, pageSize.intValue());
        page.setPage(currPage.intValue());
        DataGrid<WebOrderInfoVo> refundOrders = this.orderInfoBiz.pageRefundOrder(webOrderInfoVo, page);
        if (null != refundOrders) {
            // Each row gets a model code and image by order type: combos from the rate code and
            // its web combo info, parks, hotels, shops and eateries from the dependency of the
            // order's first detail, with shops also taking the send type from their goods record.
            // Every row then gets its comment and audit flags.
            refundOrders.getRows().forEach(orderVo -> {
                List<OrderDetail> details = this.orderDetailBiz.listByOrderNo(orderVo.getOrderNo());
                if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.COMBO.value())) {
                    Ratecode rateCode = this.ratecodeBiz.get(orderVo.getRateId());
                    orderVo.setModelCode(rateCode.getModelCode());
                    orderVo.setImgUrl(this.webComboInfoBiz.getEntityByCode(rateCode.getModelCode(), rateCode.getRateCode(), orderVo.getCorpCode()).getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.PARK.getValue())) {
                    ParkInfo parkInfo = this.parkInfoBiz.get(details.get(0).getModelDependId());
                    orderVo.setModelCode(parkInfo.getGoodsCode());
                    orderVo.setImgUrl(parkInfo.getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
                    HotelInfo hotelInfo = this.hotelInfoBiz.get(details.get(0).getModelDependId());
                    orderVo.setModelCode(hotelInfo.getGoodsCode());
                    orderVo.setImgUrl(hotelInfo.getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.SHOP.value())) {
                    ShopInfo shopInfo = this.shopInfoBiz.get(details.get(0).getModelDependId());
                    ShopMdse shopMdse = this.shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
                    OrderGoods orderGoods = this.orderGoodsBiz.getByOrderNo(orderVo.getOrderNo());
                    orderVo.setSendType(orderGoods.getSendType());
                    orderVo.setModelCode(shopInfo.getGoodsCode());
                    orderVo.setImgUrl(shopMdse.getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.EATERY.value())) {
                    EateryInfo eateryInfo = this.eateryInfoBiz.get(details.get(0).getModelDependId());
                    orderVo.setModelCode(eateryInfo.getGoodsCode());
                    orderVo.setImgUrl(eateryInfo.getLinkImg());
                }
                orderVo.setComment(this.commentBiz.checkIsCommentByOrderNo(orderVo.getOrderNo()));
                orderVo.setIsAudit(this.orderInfoBiz.orderIsAudit(orderVo.getOrderNo()));
                });
        }

        return refundOrders;
    }

    /**
     * Builds the mobile view of one order and one refund: order fields are copied, then
     * type-specific names, address, price list and image are read from the first order detail. An
     * order without details is an error.
     */
    @Override
    public WebOrderInfoVo getWapRefundVoByOrderNo(String orderNo, String refundNo) {
        OrderInfo orderInfo = this.orderInfoBiz.getByOrderNo(orderNo);
        WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
        BeanUtils.copyProperties(orderInfo, webOrderInfoVo);
        webOrderInfoVo.setComment(this.commentBiz.checkIsCommentByOrderNo(orderNo));
        List<OrderDetail> list = this.orderDetailBiz.listByOrderNo(orderNo);
        if (list.isEmpty()) {
            throw new BusinessException("订单无效！");
        }
        OrderDetail orderDetail = list.get(0);
        Ratecode ratecode = this.ratecodeBiz.get(orderDetail.getRateId());
        // The refundable quantity shown is the first detail's leftAmount only.
        webOrderInfoVo.setCanRefundNum(orderDetail.getLeftAmount());
        if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.COMBO.value())) {
            webOrderInfoVo.setModelCode(ratecode.getModelCode());
            ComboInfo comboInfo = this.comboInfoBiz.getComboInfoByModelCode(ratecode.getModelCode());
            webOrderInfoVo.setBaseName(comboInfo.getModelName());
            List<BigDecimal> priceList = new ArrayList<>();
            priceList.add(orderDetail.getPrice());
            webOrderInfoVo.setDailyPriceList(priceList);
            WebComboInfo webComboInfo = this.webComboInfoBiz.getByModelCode(comboInfo.getModelCode(), ratecode.getRateCode(), orderInfo.getCorpCode());
            if (webComboInfo != null) {
                webOrderInfoVo.setImgUrl(webComboInfo.getLinkImg());
            }
        } else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
            HotelInfo hotelInfo = this.hotelInfoBiz.get(orderDetail.getModelDependId());
            HotelRoom hotelRoom = this.hotelRoomBiz.getByModelCode(orderDetail.getModelCode());
            webOrderInfoVo.setBaseName(hotelInfo.getName());
            webOrderInfoVo.setAddr(hotelInfo.getAddr());
            webOrderInfoVo.setProductName(hotelRoom.getModelName());
            webOrderInfoVo.setModelCode(hotelInfo.getGoodsCode());
            List<OrderDetailModel> priceList = this.orderDetailModelBiz.getHotelDailyPrice(orderNo, hotelRoom.getModelCode());
            webOrderInfoVo.setHotelPriceList(priceList);
            // Hotel stays show whole days between the first detail's start and end dates.
            webOrderInfoVo.setStayNum(Long.valueOf(DateUtil.between(orderDetail.getStartDate(), orderDetail.getEndDate(), DateUnit.DAY)));
            webOrderInfoVo.setImgUrl(hotelInfo.getLinkImg());
        } else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.PARK.getValue())) {
            ParkInfo parkInfo = this.parkInfoBiz.get(orderDetail.getModelDependId());
            ParkTicket parkTicket = this.parkTicketBiz.getByModelCode(orderDetail.getModelCode());
            webOrderInfoVo.setBaseName(parkInfo.getName());
            webOrderInfoVo.setAddr(parkInfo.getAddr());
            webOrderInfoVo.setProductName(parkTicket.getModelName());
            webOrderInfoVo.setModelCode(parkInfo.getGoodsCode());
            List<BigDecimal> priceList = new ArrayList<>();
            priceList.add(orderDetail.getPrice());
            webOrderInfoVo.setDailyPriceList(priceList);
            webOrderInfoVo.setImgUrl(parkInfo.getLinkImg());
        } else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.EATERY.value())) {
            EateryInfo eateryInfo = this.eateryInfoBiz.get(orderDetail.getModelDependId());
            EateryRepast eateryRepast = this.eateryRepastBiz.getEntityByModelCode(orderDetail.getModelCode());
            webOrderInfoVo.setBaseName(eateryInfo.getAliasName());
            webOrderInfoVo.setAddr(eateryInfo.getAddr());
            webOrderInfoVo.setProductName(eateryRepast.getModelName());
            webOrderInfoVo.setModelCode(eateryInfo.getGoodsCode());
            List<BigDecimal> priceList = new ArrayList<>();
            priceList.add(orderDetail.getPrice());
            webOrderInfoVo.setDailyPriceList(priceList);
            webOrderInfoVo.setImgUrl(eateryInfo.getLinkImg());
        } else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.SHOP.value())) {
            ShopInfo shopInfo = this.shopInfoBiz.get(orderDetail.getModelDependId());
            ShopMdse shopMdse = this.shopMdseBiz.getEntityByModelCode(orderDetail.getModelCode());
            OrderGoods orderGoods = this.orderGoodsBiz.getByOrderNo(orderNo);
            webOrderInfoVo.setBaseName(shopInfo.getName());
            webOrderInfoVo.setAddr(shopInfo.getAddr());
            webOrderInfoVo.setProductName(shopMdse.getModelName());
            webOrderInfoVo.setLinkAddr(orderInfo.getLinkAddr());
            webOrderInfoVo.setSendType(orderGoods.getSendType());
            webOrderInfoVo.setModelCode(shopInfo.getGoodsCode());
            List<BigDecimal> priceList = new ArrayList<>();
            priceList.add(orderDetail.getPrice());
            webOrderInfoVo.setDailyPriceList(priceList);
            webOrderInfoVo.setImgUrl(shopMdse.getLinkImg());
        }
        // Refund fields are filled only when the refund number resolves to exactly one row;
        // otherwise they stay empty.
        OrderRefund refund = getEntityByOrderRefundNo(refundNo);
        if (null != refund) {
            webOrderInfoVo.setRejectReason(refund.getRejectReason());
            webOrderInfoVo.setRefundSum(refund.getRefundSum());
            webOrderInfoVo.setRefundNum(refund.getRefundNum());
            webOrderInfoVo.setRefundTime(refund.getRefundTime());
            webOrderInfoVo.setRefundStatus(refund.getStatus());
        }
        return webOrderInfoVo;
    }

    @Override
    @Transactional
    public HashMap<String, Object> doHotelForceRefund(Long[] ids, Long[] nums, BigDecimal refundSum, Map<String, String[]> cardNos, BigDecimal refundFee) {
        return null;
    }

    /**
     * Same as getRefundOrder, but the buyer is optional and not checked: a null or zero buyer id
     * leaves the query open to all buyers.
     */
    @Override
    public DataGrid<WebOrderInfoVo> getQueryRefundOrder(String orderNo, String tele, Long buyerId, String orderStatus, String businessType, Integer currPage, Integer pageSize) {
        if (null == currPage || null == pageSize) {
            throw new BusinessException("参数有误！");
        }
        WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
        if (buyerId != null && buyerId.longValue() != 0L)
            webOrderInfoVo.setBuyerId(buyerId);
        if (StringUtils.isNotBlank(businessType)) {
            webOrderInfoVo.setOrderType(businessType);
        }
        if (StringUtils.isNotBlank(orderNo)) {
            webOrderInfoVo.setOrderNo(orderNo);
        }
        if (StringUtils.isNotBlank(tele)) {
            webOrderInfoVo.setLinkMobile(tele);
        }
        Page page = new Page(0, pageSize.intValue());
        page.setPage(currPage.intValue());
        DataGrid<WebOrderInfoVo> refundOrders = this.orderInfoBiz.pageRefundOrder(webOrderInfoVo, page);
        if (null != refundOrders) {
            refundOrders.getRows().forEach(orderVo -> {
                List<OrderDetail> details = this.orderDetailBiz.listByOrderNo(orderVo.getOrderNo());
                if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.COMBO.value())) {
                    Ratecode rateCode = this.ratecodeBiz.get(orderVo.getRateId());
                    orderVo.setModelCode(rateCode.getModelCode());
                    orderVo.setImgUrl(this.webComboInfoBiz.getEntityByCode(rateCode.getModelCode(), rateCode.getRateCode(), orderVo.getCorpCode()).getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.PARK.getValue())) {
                    ParkInfo parkInfo = this.parkInfoBiz.get(details.get(0).getModelDependId());
                    orderVo.setModelCode(parkInfo.getGoodsCode());
                    orderVo.setImgUrl(parkInfo.getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
                    HotelInfo hotelInfo = this.hotelInfoBiz.get(details.get(0).getModelDependId());
                    orderVo.setModelCode(hotelInfo.getGoodsCode());
                    orderVo.setImgUrl(hotelInfo.getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.SHOP.value())) {
                    ShopInfo shopInfo = this.shopInfoBiz.get(details.get(0).getModelDependId());
                    ShopMdse shopMdse = this.shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
                    OrderGoods orderGoods = this.orderGoodsBiz.getByOrderNo(orderVo.getOrderNo());
                    orderVo.setSendType(orderGoods.getSendType());
                    orderVo.setModelCode(shopInfo.getGoodsCode());
                    orderVo.setImgUrl(shopMdse.getLinkImg());
                } else if (StringUtils.equals(orderVo.getOrderType(), ProductEnum.Primary.EATERY.value())) {
                    EateryInfo eateryInfo = this.eateryInfoBiz.get(details.get(0).getModelDependId());
                    orderVo.setModelCode(eateryInfo.getGoodsCode());
                    orderVo.setImgUrl(eateryInfo.getLinkImg());
                }
                orderVo.setComment(this.commentBiz.checkIsCommentByOrderNo(orderVo.getOrderNo()));
                orderVo.setIsAudit(this.orderInfoBiz.orderIsAudit(orderVo.getOrderNo()));
            });
        }
        return refundOrders;
    }


    /**
     * Marks each given refund for batch payout in one transaction. Each refund needs a paid pay
     * order and a trade number; it then gets the batch status and the operator's id and real name,
     * a RETURN_MONEY flow task is saved, an SMS is queued and an order log is written.
     */
    @Override
    @Transactional
    public void refundAll(Long[] ids, Long opid) {
        final List<OrderRefund> list = new ArrayList<>();
        for (final Long id : ids) {
            final OrderRefund orderRefund = this.get(id);
            // A refund already at REFUND_MONEY_BATCH stops the whole call, including ids after it.
            if (orderRefund.getRefundStatus().equals(RefundStatusEnum.REFUND_MONEY_BATCH.getKey())) {
                throw new BusinessException(orderRefund.getOrderNo()+ "订单已经完成退款!");
            }
            final OrderInfo orderInfo = this.orderInfoBiz.get(orderRefund.getOrderId());
            final PayOrderDO payOrderDO = this.payOrderBiz.getByOrderNo(orderInfo.getPayOrderNo());
            if (null == payOrderDO) {
                throw new BusinessException("订单号" + orderRefund.getOrderNo() + "支付记录不存在!");
            }
            if (!payOrderDO.getPayStatus().equals(PayStatusEnum.PAID.getKey())) {
                throw new BusinessException("订单号" +orderRefund.getOrderNo() + "未支付成功");
            }
            if (null == orderRefund.getTransNo()) {
                throw new BusinessException("订单号" +orderRefund.getOrderNo() + "交易号未找到，退款失败");
            }
            orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_BATCH.getKey());
            //更改退款人信息
            final UserInfo userInfo = this.userInfoBiz.get(opid);
            orderRefund.setRefundLoginId(opid);
            orderRefund.setRefundLoginName(userInfo.getRealName());
            list.add(orderRefund);
            //保存流水信息
            final FlowOrderTask task = new FlowOrderTask();
            task.setAccountType(orderInfo.getAccountType());
            task.setOrderId(orderInfo.getId());
            task.setOrderNo(orderInfo.getOrderNo());
            task.setOrderType(orderInfo.getOrderType());
            task.setPayType(orderInfo.getPayType());
            task.setTransType(BalanceTransTypeEnum.RETURN_MONEY.getKey());
            task.setTransTime(new Date());
            task.setTransNum(orderRefund.getRefundNum());
            task.setTransSum(orderRefund.getRefundSum());
            task.setWayType(orderInfo.getWayType());
            task.setFeeSum(orderRefund.getRefundFee());
            task.setCreateBy(userInfo.getRealName());
            task.setModifyBy(opid.toString());
            task.setRemark("退款提交成功");
            this.tktFlowService.saveFlowTask(task);
            //发送退款通知信息
            final MsgSendDto msgSendVo = new MsgSendDto();
            msgSendVo.setMsgType(MsgEnum.SMS.getValue());
            msgSendVo.setDelay(false);
            msgSendVo.setMobile(orderInfo.getLinkMobile());
            // Tourist orders use the REFUND_SUCCESS SMS template; agent, window and machine orders
            // use REFUND_AGENT_SUCCESS; any other account type throws before the message is sent.
            if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
                msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.REFUND_SUCCESS.getValue());
            }
            else if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
                msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.REFUND_AGENT_SUCCESS.getValue());
            }
            else if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.WINDOW.getKey())) {
                msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.REFUND_AGENT_SUCCESS.getValue());
            }
            else {
                if (!orderInfo.getAccountType().equals(OrderAccountTypeEnum.MACHINE.getKey())) {
                    throw new BusinessException("发送信息失败");
                }
                msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.REFUND_AGENT_SUCCESS.getValue());
            }
            msgSendVo.setObj(orderRefund);
            msgSendVo.setOrderId(orderInfo.getId());
            // A queue failure becomes a BusinessException that ends the batch.
            try {
                this.rabbitMsgSender.sendMessage(msgSendVo);
            }
            catch (Exception e) {
                throw new BusinessException("发送信息失败");
            }
            //记录订单日志
            this.orderOptLogBiz.saveOrderOptLogNew("订单退款", orderInfo, null, String.format("主单号:%s,退单号：%s", orderRefund.getOrderNo(), orderRefund.getRefundNo()), opid, false);
        }
        // Refund rows are written together only after every id has passed, so any exception in the
        // loop leaves updateBatch uncalled; flow tasks and messages already issued for earlier ids
        // are not undone by this method.
        updateBatch(list);
    }


    /**
     * Refunds each order in turn through OrderEnterService; the loop adds no checks of its own.
     */
    @Override
    @Transactional
    public void batchRefund(Long[] ids, boolean feeFlag, String userId, String userName, String loginName) {
        for (final Long orderId : ids) {
            this.orderEnterService.refundOrder(orderId, feeFlag, userId, userName, loginName);
        }
    }

    /**
     * Pays back one refund through the payment service and always persists the refund's resulting
     * status in the finally block. Only refunds waiting for money or that failed before can be
     * paid.
     */
    @Override
    public void RefundMoney(OrderRefund orderRefund, Long operateId, OrderInfo orderInfo) {
        log.info("订单{}请求退款，退单号：{}，退款金额：¥{}，参数：refundId:{}；operateId:{}", orderRefund.getOrderNo(),
                orderRefund.getRefundNo(),
                orderRefund.getRefundSum(),
                orderRefund.getId(),
                operateId);
        BigDecimal refundSum=orderRefund.getRefundSum();
        // Client accounts are refunded as customer platform users; every other account type is
        // refunded as a business user.
        String userType= UserPlatformTypeEnum.BUSINESS.getKey();
        if(StrUtil.equals(orderInfo.getAccountType(),SysParamEnum.ACC_TYPE_CLIENT.getKey())){
            userType=UserPlatformTypeEnum.CUSTOMER.getKey();
        }
        try {
            if (!(orderRefund.getRefundStatus().equals(RefundStatusEnum.REFUND_MONEY_WAIT.getKey()) ||
                    orderRefund.getRefundStatus().equals(RefundStatusEnum.REFUND_MONEY_FAIL.getKey()))) {
                throw new BusinessException("该退单记录不是待退款状态");
            }

            // The refund id is passed as a small JSON string alongside the pay order, pay type,
            // user type, operator and amount.
            ApiResponse response = this.orderPayBiz.doRefund(orderInfo.getPayOrderNo(),orderInfo.getPayType(),userType,operateId,refundSum,"{\"refundId\":"+orderRefund.getId()+"}");
            log.info("订单{}请求退款，退单号：{}，退款返回：{}", orderRefund.getOrderNo(),
                    orderRefund.getRefundNo(),
                    JSONUtil.toJsonStr(response));
            if (!response.getSuccess()) {
                orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_FAIL.getKey());
                throw new BusinessException(response.getMessage());
            }

            orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey());
            orderRefund.setPayType(orderInfo.getPayType());

            this.orderOptLogBiz.saveOrderOptLog("退款成功。", orderInfo, null, String.format("主单号:%s,退单号：%s", orderInfo.getOrderNo(),
                    orderRefund.getRefundNo()), operateId);

        } catch (BusinessException e) {
            // Any BusinessException, including the state check and a failed payment response,
            // marks the refund REFUND_MONEY_FAIL, logs the reason and is rethrown; other
            // exceptions skip this block, so the finally step saves whatever status the refund
            // holds at that point.
            orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_FAIL.getKey());
            e.printStackTrace();
            this.orderOptLogBiz.saveOrderOptLog("退款失败。", orderInfo, null, String.format("主单号:%s,退单号：%s,原因:%s",
                    orderInfo.getOrderNo(),
                    orderRefund.getRefundNo(),
                    e.getMessage()),
                    operateId);

            throw new BusinessException(e.getMessage());
        } finally {
            update(orderRefund);
        }

    }

    /**
     * Prices a refund of nums[i] units from each order detail orderIds[i] at the detail's unit
     * price; hotel orders add each detail's night-based fee. The final amount comes from
     * getRefundMoney, and the fee is returned as computed.
     */
    @Override
    public Map<String, Object> getRefundSum(Long id, Long[] orderIds, Long[] nums) {
        Map<String,Object> refundMap = new HashMap<>();
        Long allRefundAmount = 0l;
        BigDecimal refundSum = BigDecimal.ZERO;
        BigDecimal refundFee = BigDecimal.ZERO;
        OrderInfo orderInfo= orderInfoBiz.get(id);
        AssertUtil.notNull(orderInfo,"主订单信息不存在");
        for (int i = 0; i < orderIds.length; i++) {
            OrderDetail orderDetail=orderDetailBiz.get(orderIds[i]);
            AssertUtil.notNull(orderDetail,"订单明细不存在");
            // Example: two details at 100 with 1 and 2 units give 300 and a refunded quantity of
            // 3.
            refundSum = refundSum.add(orderDetail.getPrice().multiply(new BigDecimal(nums[i])));
            allRefundAmount += nums[i];
            if(orderInfo.getOrderType().equals(ProductEnum.Primary.HOTEL.getValue())) {
                Ratecode ratecode = ratecodeBiz.get(orderDetail.getRateId());
                AssertUtil.notNull(ratecode, "渠道码信息不存在");
                RuleCheck ruleCheck = new RuleCheck(ratecode.getRuleSoldCode(), ratecode.getRateCode(), null, null
                        , null, orderInfo.getStartTime(), "SOLD_RETREAT", ratecode.getName());
                refundFee = refundFee.add(getOrderHotelRefundFee(nums[i],orderInfo,orderDetail,ruleCheck));
            }
        }
        refundSum = getRefundMoney( orderInfo, refundSum,refundFee,allRefundAmount);
        refundMap.put("refundSum", refundSum);
        refundMap.put("refundFee", refundFee);
        return refundMap;
    }

    /**
     * Refunds whose status is REFUND_TICKET_SUCCESS, the status dxRefundNotice sets once every
     * detail is refunded; getRefundMoney treats them as already settled.
     */
    public List<OrderRefund> getSuccessRefundByOrderNo(String orderNo){
        OrderRefund entity=new OrderRefund();
        entity.setOrderNo(orderNo);
        entity.setStatus(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey());
        return list(entity);
    }

     @Transactional
    public BigDecimal getRefundMoney(OrderInfo orderInfo,BigDecimal refundSum,BigDecimal refundFee,Long refundAmount) {
        if (orderInfo.getOrderType().equals(ProductEnum.Primary.COMBO.getValue())) {
            return orderInfo.getOrderSum();
        }else{
            Boolean isLastRefund= true;
            //查询退票成功的退单
            final List<OrderRefund> successOrderRefunds = getSuccessRefundByOrderNo(orderInfo.getOrderNo());
            // Units already refunded are the refundNum of each successful refund added up, 0 when
            // there are none.
            Long allRefundAmount = successOrderRefunds.stream().map(o->o.getRefundNum()).reduce((a,b)-> a+b).orElse(0L);
            if(!orderInfo.getAmount().equals(allRefundAmount+refundAmount)){
                isLastRefund = false;
            }
            //最后一次退单时退款金额为订单金额减去已退金额
            if (isLastRefund) {
                // Example: order of 3 units for 300, earlier refunds of 2 units returning 190,
                // refunding the last unit: 300 - 190 = 110, and a fee of 10 leaves 100.
                if (CollectionUtil.isNotEmpty(successOrderRefunds)) {
                    BigDecimal refundSumAgo = successOrderRefunds.stream().map(o -> o.getRefundSum()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                    refundSum = orderInfo.getOrderSum().subtract(refundSumAgo);
                }
            }else{
                refundSum.divide(orderInfo.getFinalPaySum(),2,BigDecimal.ROUND_HALF_UP);
            }
            //扣除退款手续费
            refundSum = refundSum.subtract(refundFee);
            // The check runs after the fee, so a fee equal to the sum also throws.
            if (refundSum.compareTo(BigDecimal.ZERO) <= 0) {
                throw new BusinessException("退单金额小于等于0,无需退");
            }
            return refundSum;
        }
    }

    /**
     * Moves refundAmount units from leftAmount to refundAmount on the given object only; the
     * caller has to save it.
     */
    public OrderDetail changeAmountByRefund(OrderDetail orderDetail,Long refundAmount) {
        orderDetail.setRefundAmount(orderDetail.getRefundAmount() + refundAmount);
        orderDetail.setLeftAmount(orderDetail.getLeftAmount() - refundAmount);
        return orderDetail;
    }

    /**
     * Deletes every sync row of the order one by one; no rows means nothing is deleted.
     */
    public void delOrderSync(String orderNo) {
        List<OrderSync> syncs = this.orderSyncBiz.listSyncByOrderNo(orderNo);
        syncs.forEach(sync -> this.orderSyncBiz.delete(sync));
    }

    @Transactional(rollbackFor = Exception.class)
    public OrderRefund updateOrderRefund(OrderRefund orderRefund, String status, String refundStatus, List<OrderRefundDetail> orderRefundDetails) {
        orderRefund.setStatus(status);
        orderRefund.setRefundStatus(refundStatus);
        if (CollectionUtil.isNotEmpty(orderRefundDetails)) {
            orderRefundDetails.forEach(orderRefundDetail -> {
                orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());
                this.orderRefundDetailBiz.update(orderRefundDetail);
            });
        }
        return orderRefund;
    }

    /**
     * Coupon return errors are logged and swallowed so that a refund can complete even when the
     * coupons cannot be returned.
     */
    public void retreatCoupon(OrderInfo orderInfo) {
        try {
            this.couponDetailBiz.backCoupon(orderInfo.getOrderNo(), orderInfo.getBuyerId(), null, null);
        } catch (Exception e) {
            log.error(String.format("订单%s全部退单，返还优惠券报错：%s",
                    orderInfo.getOrderNo(), e.getMessage()));
        }
    }

    /**
     * Settles an order after a refund using fresh detail rows: every unit refunded sets
     * ORDER_FINSHED and returns coupons; otherwise every unit used or refunded (all leftAmount
     * zero) sets ORDER_FINSHED, sends a member consumption message, recalculates points, saves and
     * sends a points message. Orders with units still left are not changed.
     */
    public void doSomethingAfterRefunded(OrderInfo orderInfo) {
        boolean isFinished = true;
        boolean isAllRefund = true;
        List<OrderDetail> odList = this.orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        for (OrderDetail od : odList) {
            if (od.getAmount() != od.getRefundAmount().longValue())
                isAllRefund = false;
            if (od.getLeftAmount() != 0L)
                isFinished = false;
        }
        if (isAllRefund) {
            orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            this.orderInfoBiz.update(orderInfo);
            retreatCoupon(orderInfo);
        } else if (isFinished) {
            orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            LeaguerConsumeDto consumeDto = new LeaguerConsumeDto();
            consumeDto.setLeaguerId(orderInfo.getOperatorId());
            consumeDto.setConsumeMoney(orderInfo.getOrderSum());
            consumeDto.setConsumeCount(Long.valueOf(1L));
            this.rabbitLeaguerSender.sendConsumeMessage(consumeDto);
            orderInfo = this.orderInfoBiz.calcPoints(orderInfo);
            this.orderInfoBiz.update(orderInfo);
            this.rabbitLeaguerSender.sendPointMessage(orderInfo.getOrderNo());
        }
    }

    /**
     * Sends an email to the address held in the EXCEPTION_ORDER_EMAIL system parameter; the custom
     * email is an inner-class instance, so it is created through the message object.
     */
    public void sendEmail(String reamrk, String title) {

        MsgSendDto msgSendDto = new MsgSendDto();
        msgSendDto.setMsgType(MsgEnum.EMAIL.getValue());
        msgSendDto.setEmailAddress(this.sysParamBiz.getParamValue(SysParamEnum.EXCEPTION_ORDER_EMAIL.getValue()));
        MsgSendDto.CustomEmail customEmail = msgSendDto.new CustomEmail();
        customEmail.setEmailContent(reamrk);
        customEmail.setEmailTitle(title);
        msgSendDto.setCustomEmail(customEmail);
        this.rabbitMsgSender.sendMessage(msgSendDto);
    }

    /**
     * Adds up refundSum over the detail's refund-detail rows marked REFUND_SUECCESS; no rows gives
     * zero.
     */
    public BigDecimal getRefundSumByOrderDetailNo(String orderDetailNo) {
        OrderRefundDetail entity = new OrderRefundDetail();
        entity.setOrderDetailNo(orderDetailNo);
        entity.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());
        List<OrderRefundDetail> orderRefundDetails = this.orderRefundDetailBiz.list(entity);
        BigDecimal refundSum = orderRefundDetails.stream().map(o -> o.getRefundSum()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        return refundSum;
    }

    @Transactional
    public Map<String, Object> dxRefundNotice(final String retreatBatchNo, final boolean flag) {
        final Map<String, Object> result = new HashMap<String, Object>();
        Boolean isRefund = true;
        OrderRefund orderRefund = null;
        OrderInfo orderInfo = null;
        try {
            orderRefund = new OrderRefund();
            orderRefund.setRefundExternalPatchNo(retreatBatchNo);
            // If selectOne throws, orderRefund keeps the probe object while orderInfo is still
            // null; if it returns null, orderRefund becomes null. Either way the outer catch sees
            // a missing value and rethrows.
            try {
                orderRefund= selectOne(orderRefund);
                AssertUtil.notNull(orderRefund, "退单记录不存在");
            }
            catch (Exception e) {
                log.error(e.getMessage());
                throw new BusinessException("退单记录查询失败");
            }
            orderInfo = this.orderInfoBiz.getByOrderNo(orderRefund.getOrderNo());
            AssertUtil.notNull(orderInfo, "主订单信息不存在");
            if (!orderRefund.getStatus().equals(RefundStatusEnum.REFUND_WAIT.getKey())) {
                throw new BusinessException("不是等待退单状态");
            }
            final List<OrderRefundDetail> orderRefundDetails = this.orderRefundDetailBiz.listByOrderNo(orderRefund.getOrderNo(), orderRefund.getRefundNo());
            if (CollectionUtil.isEmpty(orderRefundDetails)) {
                throw new BusinessException("退单明细不存在");
            }
            //判断审核状态是否是待审核状态
            if (orderRefund.getAuditStatus().equals(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey())) {
                // A refund still waiting for audit is handed to dxRefundNoticeAudit and returned
                // early; that path saves the refund itself and its result uses "refund" and
                // "onlineUser" keys instead of "orderRefund" and "operateId".
                return this.dxRefundNoticeAudit(orderRefundDetails, orderInfo, orderRefund);
            }
            if(flag){
                // First pass checks every ticket detail has enough units left before any detail is
                // changed, so one short detail stops the notice without partly applying it.
                for (final OrderRefundDetail orderRefundDetail : orderRefundDetails) {
                    OrderDetail orderDetail = this.orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
                    AssertUtil.notNull(orderDetail, "订单明细不存在");
                    if (orderDetail.getModelType().equals(ProductEnum.Second.TICKET.getValue())
                            && orderDetail.getLeftAmount()<orderRefundDetail.getRefundNum()) {
                        throw new BusinessException(String.format("%s可退数量不足,剩余%s,申请退单数量%s",
                                orderDetail.getOrderInfo(), orderDetail.getLeftAmount(),
                                orderRefundDetail.getRefundNum()));
                    }
                }
                for (final OrderRefundDetail orderRefundDetail : orderRefundDetails) {
                    OrderDetail orderDetail = this.orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
                    AssertUtil.notNull(orderDetail, "订单明细不存在");
                    // Non-ticket details are not changed here; any of them not yet REFUND_SUECCESS
                    // keeps the refund open, so isRefund becomes false.
                    if (!orderDetail.getModelType().equals(ProductEnum.Second.TICKET.getValue())) {
                        if(!(orderRefundDetail.getStatus().equals(RefundDetailStatusEnum.REFUND_SUECCESS.getKey()))){
                            isRefund = false;
                        }
                        continue;
                    }
                    //门票明细扣减剩余数量
                    if(orderDetail.getLeftAmount()<orderRefundDetail.getRefundNum()){
                        throw new BusinessException(String.format("%s可退数量不足,剩余%s,申请退单数量%s",
                                orderDetail.getOrderInfo(), orderDetail.getLeftAmount(),
                                orderRefundDetail.getRefundNum()));
                    }
                    // Ticket details move the refunded units from leftAmount to refundAmount and
                    // their refund-detail row becomes REFUND_SUECCESS.
                    orderDetail.setRefundAmount(orderDetail.getRefundAmount() + orderRefundDetail.getRefundNum());
                    orderDetail.setLeftAmount(orderDetail.getLeftAmount() - orderRefundDetail.getRefundNum());
                    this.orderDetailBiz.update(orderDetail);
                    orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());
                    this.orderRefundDetailBiz.update(orderRefundDetail);
                }
                // Only when every detail is refunded does the refund become REFUND_TICKET_SUCCESS
                // waiting for money, and the order is settled by doSomethingAfterRefunded;
                // otherwise only a log entry records that remaining details are still waiting.
                if(isRefund){
                    orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey());
                    orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_WAIT.getKey());
                    this.orderOptLogBiz.saveOrderOptLog("地心退单成功，待退款。", orderInfo, null,
                            String.format("主单号:%s,退单数量:%d",
                                    orderRefund.getOrderNo(),
                                            orderRefund.getRefundNum()),
                            orderInfo.getBuyerId());
                    doSomethingAfterRefunded(orderInfo);
                }else {
                    this.orderOptLogBiz.saveOrderOptLog("套票(门票)地心退单成功,等待剩余退单。", orderInfo, null,
                            String.format("主单号:%s,退单数量:%d",
                                    orderRefund.getOrderNo(),
                                            orderRefund.getRefundNum()),
                            orderInfo.getBuyerId());
                }
            }else{
                // A rejection marks the refund REFUND_TICKET_FAIL and leaves every order detail
                // unchanged.
                isRefund = false;
                orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
                this.orderOptLogBiz.saveOrderOptLog("地心退单失败,地心返回拒绝退单。", orderInfo, null,
                        String.format("主单号:%s,退单数量:%d",
                                orderRefund.getOrderNo(),
                                        orderRefund.getRefundNum()),
                        orderInfo.getBuyerId());
            }
        }
        catch (Exception e2) {
            // When the refund and order are both known, the exception is only logged and not
            // rethrown, so the method goes on to save the refund and return isRefund false.
            isRefund=false;
            e2.printStackTrace();
            if (orderRefund == null || orderInfo == null) {
                throw new BusinessException(e2.getMessage());
            }
            this.orderOptLogBiz.saveOrderOptLog("地心退单失败,原因:" + e2.getMessage(), orderInfo, null,
                    String.format("主单号:%s,退单数量:%d",
                            orderRefund.getOrderNo(),
                                    orderRefund.getRefundNum()),
                    orderInfo.getBuyerId());
        }
        // Saves the refund for every path except the early audit return and the rethrown errors.
        this.update(orderRefund);
        result.put("orderRefund", orderRefund);
        result.put("operateId", orderInfo.getBuyerId());
        result.put("orderInfo", orderInfo);
        result.put("isRefund", isRefund);
        return result;
    }


    @Override
    public double getRefundFee(Double refundSumBase, Long orderId) {
        return 0;
    }

    @Override
    public DataGrid<OrderRefundVo> listAgentVoPage(OrderRefundVo orderRefund, Page page) {
        this.userContext.getOnlineUser();
        final Params params = Params.create();
        params.add("entity", orderRefund);
        return this.selectPage(this.getMethodName(), params, page);
    }

    public List<OrderRefund> queryRefundList(String refundStatus){
        return this.mapper.queryRefundList(refundStatus);
    }

    /**
     * Returns the hours by which date1 is later than date2, as a fraction; 90 minutes later gives
     * 1.5, and an equal or earlier date1 gives 0.0.
     */
    public static Double getBetweenHour(Date date1, Date date2) {
        Long diffMillis = 0L;
        if(date1.getTime()>date2.getTime()){
            diffMillis= date1.getTime() - date2.getTime();
            return diffMillis/60.0/60.0/1000.0;
        }
        return 0.0;
    }

    @Transactional
    public List<WebOrderRefundVo> getWebReturnSyncOpt(BaseReq baseReq) {
        List<WebOrderRefundVo> webReturnSyncOpt = this.mapper.getWebReturnSyncOpt(baseReq);
        return webReturnSyncOpt;
    }

    @Transactional
    public Integer getWebReturnSyncOptCount(BaseReq baseReq) {
        Integer count = this.mapper.getWebReturnSyncOptCount(baseReq);
        return count;
    }


}
