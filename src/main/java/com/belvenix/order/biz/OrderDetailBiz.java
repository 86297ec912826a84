/*
 * Manages order detail rows (one per product line of an order): it looks them up by order number,
 * detail number, rate code or external number, serves paged grids, and changes them through manual
 * check-off, manual confirmation and ESB edits. Check-off and confirmation first update the
 * detail, then the related OrderCheck, log and model rows, and finally mark the parent OrderInfo
 * finished or confirmed once no other detail of the same order is outstanding. The rate-code
 * counting methods resolve comma-joined codes to rate ids and sum per-id counts from the mapper,
 * for callers that enforce purchase limits. The ESB helpers copy incoming values onto existing
 * details, or flatten details, team data and certificates into query views.
 */
package com.belvenix.order.biz;

import com.github.pagehelper.PageInfo;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StrUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.dto.leaguer.LeaguerConsumeDto;
import com.belvenix.order.dao.OrderDetailMapper;
import com.belvenix.order.dto.OrderInfoDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.esb.EsbOrderDetailDto;
import com.belvenix.order.dto.esb.EsbOrderInfoDto;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.mq.RabbitLeaguerSender;
import com.belvenix.order.vo.OrderDetailSumVo;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.OrderLinkVo;
import com.belvenix.order.vo.TransOrderVo;
import com.belvenix.order.vo.esb.QueryOrderDetailVo;
import com.belvenix.order.vo.esb.XxTradeVo;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.springmvc.cache.UserHelper;
import com.xiaoleilu.hutool.date.DatePattern;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.lang.Assert;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * Description：订单明细业务类。 <br/>
 */
@Service
public class OrderDetailBiz extends BaseBiz<OrderDetailMapper, OrderDetail, Long> {

    /**
     * Supplies the refund requests of an order; the hotel confirmation refuses to run while any of
     * them has an audit status other than "4".
     */
    @Autowired
    private OrderRefundBiz orderRefundBiz;
    
    /**
     * Resolves rate codes to Ratecode rows in both order-count methods, whose mapper queries take
     * the rate id rather than the code.
     */
    @Autowired
    private RatecodeBiz ratecodeBiz;
    
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private RatecodeBiz rateCodeBiz;

    @Autowired
    private ParkInfoBiz parkInfoBiz;

    /**
     * Supplies the logged-in user, who is recorded as operator in the check logs; when nobody is
     * logged in, checkAll writes null operator fields instead.
     */
    @Autowired
    private UserHelper userContext;

    @Autowired
    private UserSupplierBiz userSupplierBiz;

    /**
     * Holds the per-detail OrderCheck record whose running check count checkAll raises.
     */
    @Autowired
    private OrderCheckBiz orderCheckBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;

    @Autowired
    private HotelInfoBiz hotelInfoBiz;

    /**
     * Receives one consume message each time checkAll completes the last outstanding detail of an
     * order.
     */
    @Autowired
    private RabbitLeaguerSender leaguerSender;
    
    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;
    
    /**
     * Supplies the distributor, supplier and price data that generateQueryVoList copies into each
     * ESB view.
     */
    @Autowired
    private OrderDetailTeamBiz orderDetailTeamBiz;


    /**
     * A blank order number is rejected up front, so an empty probe can never match every detail
     * row.
     */
    public List<OrderDetail> listByOrderNo(String orderNo) {
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单无效！");
        }
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderNo(orderNo);
        return list(orderDetail);
    }

    /**
     * Unlike listByOrderNo, this uses an explicit Example filter and then replaces each row's
     * print flag with what PrintFlagEnum.getValue returns for it; the change is made in memory
     * only and nothing is written back.
     */
    public List<OrderDetail> listByOrderNoEnable(String orderNo) {
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单无效！");
        }
        Example example = new Example(OrderDetail.class);
        Example.Criteria c = example.createCriteria();
        c.andEqualTo("orderNo", orderNo);
        List<OrderDetail> list = selectByExample(example);
        for (OrderDetail det : list) {
            det.setPrintFlag(PrintFlagEnum.getValue(det.getPrintFlag()));
        }
        return list;
    }

    /**
     * A null argument is left unset on the probe so it does not narrow the lookup; the result is
     * the single detail matching whichever numbers are given.
     */
    public OrderDetail getByOrderNoAndOrderDetailNo(String orderNo, String orderDetailNo) {
        OrderDetail orderDetail = new OrderDetail();
        if (null != orderNo) {
            orderDetail.setOrderNo(orderNo);
        }
        if (null != orderDetailNo) {
            orderDetail.setOrderDetailNo(orderDetailNo);
        }
        return selectOne(orderDetail);
    }

    public List<OrderDetailVo> listVo(String orderNo) {
        return this.mapper.listVo(orderNo);
    }

    public List<OrderLinkVo> listLinkVo(String orderNo) {
        return this.mapper.listLinkVo(orderNo);
    }

    public List<OrderDetailVo> listTeamVo(String orderNo, String modelType) {
        return this.mapper.listTeamVo(orderNo, modelType);
    }

    /**
     * The rate code must exist, since its id is read straight from the lookup result; the details
     * are then filtered by order number and that rate id.
     */
    public List<OrderDetail> getByOrderNoAndRateCode(String orderNo, String rateCode) {
        Ratecode byRateCode = this.rateCodeBiz.getByRateCode(rateCode);
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderNo(orderNo);
        orderDetail.setRateId(byRateCode.getId());
        return list(orderDetail);
    }


    public DataGrid<OrderDetailVo> pageVo(OrderDetailVo orderDetailVo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        UserSupplier temp = new UserSupplier();
        temp.setCorpCode(onlineUser.getCorpCode());

        // Newest rows first: every grid built this way sorts by createTime descending, overriding
        // whatever sort the caller put on the page.
        page.setSort("createTime");
        page.setOrder("desc");
        return this.selectPage(getMethodName(), Params.create().add(orderDetailVo), page);
    }

    /*订单产品列表*/
    public DataGrid<OrderDetailVo> pageOrderInfoVo(OrderDetailVo orderDetailVo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        UserSupplier temp = new UserSupplier();
        temp.setCorpCode(onlineUser.getCorpCode());
        page.setSort("createTime");
        page.setOrder("desc");
        return this.selectPage(getMethodName(), Params.create().add(orderDetailVo), page);
    }

    /**
     * 列表统计
     */
    public DataGrid<OrderDetailSumVo> pageSumVo(OrderDetailVo orderDetailVo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        UserSupplier temp = new UserSupplier();
        temp.setCorpCode(onlineUser.getCorpCode());
        // The summary grid always reads the first page with at most 10 rows, whatever paging the
        // caller passed in.
        page.setPage(1);
        page.setLimit(10);
        return this.selectPage(getMethodName(), Params.create().add(orderDetailVo), page);
    }

    public DataGrid<OrderDetailVo> pageVoForMsg(OrderDetailVo orderDetailVo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        UserSupplier temp = new UserSupplier();
        temp.setCorpCode(onlineUser.getCorpCode());
        page.setSort("createTime");
        page.setOrder("desc");

        return this.selectPage(getMethodName(), Params.create().add(orderDetailVo), page);
    }

    public DataGrid<OrderDetailVo> gridTravel(OrderDetailVo orderDetailVo, Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        UserSupplier temp = new UserSupplier();
        temp.setCorpCode(onlineUser.getCorpCode());
        page.setSort("createTime");
        page.setOrder("desc");

        return this.selectPage(getMethodName(), Params.create().add(orderDetailVo), page);
    }

    /**
     * Checks off everything still left on one detail in a single transaction, so the detail, check
     * record, log, model rows and order status change together or not at all.
     */
    @Transactional
    public OrderInfo checkAll(String orderDetailNo) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();

        OrderDetail od = this.getByOrderDetailNo(orderDetailNo);
        AssertUtil.notNull(od, "订单不存在。");

        OrderInfo orderInfo = orderInfoBiz.getByOrderNo(od.getOrderNo());
        AssertUtil.notNull(orderInfo, "订单不存在。");


        // 该明细已核销量
        Long checkAmount = od.getCheckAmount() == null ? 0 : od.getCheckAmount();
        // 该明细剩余量
        Long leftAmount = od.getLeftAmount();

        // The quantity consumed by this call is the whole remaining amount; leftAmount must be
        // non-null, because it is unboxed here.
        int checkNum = leftAmount.intValue();

        // Moves the remainder into the checked total: with 2 already checked and 3 left, the
        // detail ends with 5 checked, 0 left and status CHECKED.
        od.setCheckAmount(checkAmount + leftAmount);
        od.setLeftAmount(0L);
        od.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
        update(od);


        // The OrderCheck record is optional; when it exists its count grows by the same checkNum,
        // and when it does not the log below stores a null check id.
        OrderCheck oc = orderCheckBiz.getByOrderDetailNo(od.getOrderDetailNo());
        if (null != oc) {
            oc.setCheckNum(oc.getCheckNum() + checkNum);
            oc.setModifyTime(new Date());
            oc.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            orderCheckBiz.update(oc);
        }

        // 保存核销日志
        OrderCheckLog ocl = new OrderCheckLog(orderInfo.getOrderNo(), od.getOrderDetailNo(),
                (null == oc ? null : oc.getId()), null, leftAmount, leftAmount, new Date(),
                (null == onlineUser ? null : onlineUser.getId()),
                (null == onlineUser ? null : onlineUser.getName()),
                "供应商手动核销。", null, "2", "1");
        orderCheckLogBiz.insert(ocl);

        // The order counts as finished only if every other detail has exactly 0 left; a null
        // leftAmount on a sibling counts as still open, because Objects.equals(null, 0L) is false.
        boolean checkFlag = true;
        List<OrderDetail> details = listByOrderNo(od.getOrderNo());
        for (OrderDetail temp : details) {
            if (!Objects.equals(temp.getId(), od.getId())) {
                if (!Objects.equals(temp.getLeftAmount(), 0L)) {
                    checkFlag = false;
                }
            }
        }

        // Requiring checkNum > 0 stops a second call on a detail already at 0 from finishing the
        // order again and sending a duplicate consume message; e.g. siblings at 0 and 2 checked
        // here finish the order and report its orderSum with a count of 1.
        if (checkFlag && checkNum > 0) {
            orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            orderInfoBiz.update(orderInfo);
            LeaguerConsumeDto consumeDto = new LeaguerConsumeDto();
            consumeDto.setLeaguerId(orderInfo.getOperatorId());
            consumeDto.setConsumeMoney(orderInfo.getOrderSum());
            consumeDto.setConsumeCount(1L);
            leaguerSender.sendConsumeMessage(consumeDto);
        }

        // Collects the ids of model rows newly marked used as a comma-terminated string, for
        // example "12,15,", which is handed to checkTicket for park products.
        String odmids = "";

        List<OrderDetailModel> odmList = orderDetailModelBiz.listByOrderDetaiNo(od.getOrderDetailNo());
        if (CollectionUtil.isNotEmpty(odmList)) {
            for (OrderDetailModel odm : odmList) {
                // Only rows still at BASE_STATUS_FALSE are stamped and flipped, so rows already
                // used keep their original apply time and are not repeated in odmids.
                if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(odm.getChecked())) {
                    odm.setApplyTime(new Date());
                    odm.setChecked(SysParamEnum.BASE_STATUS_TRUE.getKey());
                    orderDetailModelBiz.update(odm);

                    odmids += odm.getId() + ",";
                }
            }
        }

        // Only details whose model type is the park primary type go through the ticket step; other
        // product types stop after the model rows.
        if (StringUtils.equals(od.getModelType(), ProductEnum.Primary.PARK.getValue())) {
            checkTicket(od, orderInfo, checkNum, odmids);
        }

        orderOptLogBiz.saveOrderOptLog("手动核销", orderInfo, od.getOrderDetailNo(),
                String.format("订单%s，子单%s手动核销。", orderInfo.getOrderNo(), od.getOrderDetailNo()),
                null == onlineUser ? null : onlineUser.getId());
        return orderInfo;
    }

    /**
     * 景点票务手动核销
     *
     * @param od         订单明细
     * @param orderInfo  订单
     * @param checkNum   核销门票数量
     * @param odmids     确认使用的实名制id
     */
    @Transactional
    public void checkTicket(OrderDetail od, OrderInfo orderInfo, int checkNum, String odmids) {
        // The park is loaded through the detail's modelDependId and must exist, since its sync
        // platform is read directly.
        ParkInfo parkInfo = parkInfoBiz.get(od.getModelDependId());

        if (ObjectUtil.isNotNull(parkInfo.getSyncPlatform()) && parkInfo.getSyncPlatform() != ""
                && !StringUtils.equals(parkInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
        }
    }

    /**
     * Throws through AssertUtil on an empty number, and turns any exception from the single-row
     * lookup, such as more than one matching row, into null, which checkAll then rejects as a
     * missing order.
     */
    private OrderDetail getByOrderDetailNo(String orderDetailNo) {
        AssertUtil.notEmpty(orderDetailNo, "子单号无效。");

        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderDetailNo(orderDetailNo);
        try {
            return selectOne(orderDetail);
        } catch (Exception e) {
            // 查询异常时返回 null
        }
        return null;
    }

    public int getOrderNumByIdOrTeleForTeamOrder(Date startDate, Date endDate, String idCardNo, String tele, String rateCode) {
        if (startDate == null) {
            throw new BusinessException("开始时间为空！");
        }
        if (endDate == null) {
            throw new BusinessException("结束时间为空！");
        }
        if (StringUtils.isBlank(rateCode)) {
            throw new BusinessException("渠道码不能为空！");
        }
        if (startDate.after(endDate)) {
            throw new BusinessException("开始时间晚于结束时间！");
        }

        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so a start at 14:30
        // becomes midnight of the same day before it reaches the mapper.
        startDate = DateUtil.parse(DateUtil.format(startDate, DatePattern.NORM_DATE_FORMAT));
        endDate = DateUtil.parse(DateUtil.format(endDate, DatePattern.NORM_DATE_FORMAT));
        int count = 0;
        // Rate codes arrive comma-joined; the HashSet removes repeats, so "A,A,B" queries A once,
        // and blank or unknown codes add nothing, which leaves the result at 0 when none resolve.
        String[] ratecodes = rateCode.split(",");
        Set set = new HashSet(Arrays.asList(ratecodes));
        for (Object ratecode : set) {
            if (StringUtils.isNotBlank((String) ratecode)) {
                Ratecode code = ratecodeBiz.getByRateCode((String) ratecode);
                if (code != null) {//渠道码存在
                    count += this.mapper.getOrderNumByIdOrTeleForTeamOrder(startDate, endDate, idCardNo, tele, code.getId());
                }
            }
        }
        return count;
    }

    /**
     * Public variant of the detail-number lookup: a blank number or a failed query gives null
     * instead of an exception, so callers must check the result.
     */
    public OrderDetail getbyOrderDetailNo(String orderDetailNo) {
        if (StringUtils.isNotBlank(orderDetailNo)) {
            OrderDetail orderDetail = new OrderDetail();
            orderDetail.setOrderDetailNo(orderDetailNo);
            try {
                return selectOne(orderDetail);
            } catch (Exception e) {
                // 查询异常时返回 null
            }

        }
        return null;
    }

    /**
     * @Description 获取子单详情，包括已删除的子单
     *
     * @param orderDetailNo
     * @return
     */
    public OrderDetail getbyOrderDetailNoIncludeDeleted(String orderDetailNo) {
        // Goes through a dedicated mapper query so that rows marked deleted are returned too;
        // failures and blank numbers yield null.
        if (StringUtils.isNotBlank(orderDetailNo)) {
            try {
                return this.mapper.getbyOrderDetailNoIncludeDeleted(orderDetailNo);
            } catch (Exception e) {
                // 查询异常时返回 null
            }

        }
        return null;
    }

    /**
     * @param idCards   身份证号字符串，拼接后的
     * @param rateCode  渠道码字符串，拼接后的
     * @return map
     * @Description 根据实名制获取下单量
     */
    public Map getOrderNumByRealNameIdCards(Date startDate, Date endDate, String idCards, String rateCode, String corpCode) {
        // Returns one entry per id card, holding the number of orders summed over every rate code
        // that resolves; the date rules match the team-order count above.
        Map<String, Integer> map = new HashMap<String, Integer>();
        if (startDate == null) {
            throw new BusinessException("开始时间为空！");
        }
        if (endDate == null) {
            throw new BusinessException("结束时间为空！");
        }
        if (StringUtils.isBlank(rateCode)) {
            throw new BusinessException("渠道码不能为空！");
        }
        if (startDate.after(endDate)) {
            throw new BusinessException("开始时间晚于结束时间！");
        }

        startDate = DateUtil.parse(DateUtil.format(startDate, DatePattern.NORM_DATE_FORMAT));
        endDate = DateUtil.parse(DateUtil.format(endDate, DatePattern.NORM_DATE_FORMAT));
        // idCards must be non-null; a repeated id card is simply counted again and its map entry
        // overwritten with the same total.
        String[] idnos = idCards.split(",");
        for (String idno : idnos) {
            int count = 0;
            String[] ratecodes = rateCode.split(",");
            // The rate code set is rebuilt and each code looked up again for every id card, so the
            // cost grows with id cards times distinct codes.
            Set set = new HashSet(Arrays.asList(ratecodes));
            for (Object ratecode : set) {
                if (StringUtils.isNotBlank((String) ratecode)) {
                    Ratecode code = ratecodeBiz.getByRateCode((String) ratecode);
                    if (code != null) {//渠道码存在
                        count += this.mapper.getOrderNumByRealNameIdCards(startDate, endDate, idno, code.getId());
                    }
                }
            }
            map.put(idno, count);
        }
        return map;
    }

    public DataGrid<OrderDetailVo> confirmGrid(OrderDetailVo orderDetailVo, Page page) {
        return this.selectPage(getMethodName(), Params.create().add(orderDetailVo), page);
    }


    /**
     * 手动确认
     *
     * @param orderDetailNo
     */
    @Transactional
    public void updateConfirmPass(String orderDetailNo) {
        // The detail must exist, and its order must exist and be paid, before anything changes; an
        // unpaid order raises an exception and nothing is saved.
        OrderDetail orderDetail = this.getbyOrderDetailNo(orderDetailNo);
        AssertUtil.notNull(orderDetail, "订单不存在。");
        OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderDetail.getOrderNo());
        if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())) {
            throw new BusinessException("订单未成功支付，请支付后再进行确认。");
        }
        boolean allConfirmed = true; //是否全部子单都手动确认
        orderDetail.setConfirmStatus(ConfirmStatusEnum.CONFIRM_SUCCESS.getKey());
        List<OrderDetail> details = this.listByOrderNo(orderDetail.getOrderNo());
        if (CollectionUtil.isNotEmpty(details)) {
            for (OrderDetail od : details) {
                // Siblings are scanned for any still at CONFIRM_WAIT; the first one found stops
                // the scan, and a sibling with a null confirm status would throw here.
                if (!od.getId().equals(orderDetail.getId())) {

                    if (od.getConfirmStatus().equals(ConfirmStatusEnum.CONFIRM_WAIT.getKey())) {
                        allConfirmed = false;
                        break;
                    }
                }
            }
        }
        // The detail is saved as confirmed in every case; the order itself is marked confirmed
        // only when no sibling is still waiting, e.g. 3 details with the other two already
        // confirmed.
        this.update(orderDetail);
        if (allConfirmed) {
            orderInfo.setConfirmStatus(ConfirmStatusEnum.CONFIRM_SUCCESS.getKey());
            orderInfoBiz.update(orderInfo);
        }
    }

    /**
     * 根据订单号 查询该订单下有几个子单
     *
     * @param orderNo
     * @return
     */
    public int selectCountByByOrderNo(String orderNo) {
        return this.mapper.selectCountByByOrderNo(orderNo);
    }

    /**
     * B2c酒店手动确认
     *
     * @param orderNo
     */
    @Transactional
    public void updateConfirmPassForHotelB2c(String orderNo) {

        // The order must be paid and still waiting for confirmation; either check failing throws
        // before any row is touched.
        OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderNo);
        if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())) {
            throw new BusinessException("订单未成功支付，请支付后再进行确认。");
        }
        if (!StringUtils.equals(orderInfo.getConfirmStatus(), ConfirmStatusEnum.CONFIRM_WAIT.getKey())) {
            throw new BusinessException("此订单不是未确认订单");
        }
        // Every refund request on the order must have audit status "4"; a single one with any
        // other status blocks confirmation, while an order with no refunds passes.
        List<OrderRefund> refunds = orderRefundBiz.getByOrderNo(orderNo);
        for (OrderRefund refund : refunds) {
            if (!StringUtils.equals(refund.getAuditStatus(), "4")) {
                throw new BusinessException("该订单已退单或者存在未审核的退单申请");
            }
        }
        boolean allConfirmed = true; //是否全部子单都手动确认
        // Confirms every detail of the order one by one; an order without details still has its
        // own confirm status set below.
        List<OrderDetail> details = this.listByOrderNo(orderNo);
        if (CollectionUtil.isNotEmpty(details)) {
            for (OrderDetail od : details) {
                od.setConfirmStatus(ConfirmStatusEnum.CONFIRM_SUCCESS.getKey());
                this.update(od);
            }
        }

        if (allConfirmed) {
            orderInfo.setConfirmStatus(ConfirmStatusEnum.CONFIRM_SUCCESS.getKey());
            orderInfoBiz.update(orderInfo);
            String orderDetailNo = "";
            for (OrderDetail detail : details) {
                orderDetailNo += detail.getOrderDetailNo() + ",";

            }
            if (orderDetailNo.length() > 512) {
                orderDetailNo = orderDetailNo.substring(0, 512);
            }
            // For hotel orders the hotel behind the first detail must exist; this needs at least
            // one detail, and a missing hotel fails the call, taking the confirmations above back
            // with it.
            if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
                HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
                AssertUtil.notNull(hotelInfo, "酒店信息不存在!");
            }
        }
    }

    /**
     * 保存子订单
     */
    @Override
    public OrderDetail save(OrderDetail entity) {
        return super.save(entity);
    }

    @Override
    public void update(OrderDetail entity) {
        super.update(entity);
    }

    @Override
    public void insert(OrderDetail entity) {
        super.insert(entity);
    }

    /**
     * @Function：listOrderDetail
     * @Description: 按订单号和产品类型查询子单
     */
    public List<OrderDetail> listOrderDetail(String orderNo, String modelType) {
        // Both arguments are required; hutool's Assert.notEmpty throws IllegalArgumentException
        // when either is null or empty.
        Assert.notEmpty(orderNo);
        Assert.notEmpty(modelType);
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderNo(orderNo);
        orderDetail.setModelType(modelType);
        return list(orderDetail);
    }

    public List<OrderDetail> getListByIds(Long[] ids) {
        return this.mapper.getListByIds(ids);
    }

    public List<RefundOrderDetailDto> listRefund(List<String> list) {
        return this.mapper.listRefund(list);
    }

    public DataGrid<OrderInfoDTO> listDetailVo(String orderNo, Page page) {
        // The grid total is the size of the returned list, and the page count comes from PageInfo
        // over that same list.
        List<OrderInfoDTO> orderInfoDTOList = this.mapper.listDetailVo(orderNo);
        PageInfo<OrderInfoDTO> pageInfo = new PageInfo<OrderInfoDTO>(orderInfoDTOList);
        DataGrid<OrderInfoDTO> dataGrid = new DataGrid<OrderInfoDTO>(pageInfo.getList(), orderInfoDTOList.size(), pageInfo.getPages());
        return dataGrid;
    }

    public List<OrderDetailVo> travelDemandPageVo(List<String> ids) {
        return this.mapper.travelDemandPageVo(ids);
    }

    /**
     * 计算所有子订单剩余核销数量
     */
    public Long getSumLeft(String orderNo) {
        // Adds up the remaining quantity of every detail, e.g. 2 + 0 + 3 gives 5; an order without
        // details gives 0, and a null leftAmount would fail on unboxing.
        Long sum = 0L;
        for (OrderDetail d : this.listByOrderNo(orderNo)) {
            sum += d.getLeftAmount();
        }
        return sum;
    }

    /**
     * 获取该订单下全部已退款金额
     * @param orderNo
     * @return
     */
    public Long getRefundSum(String orderNo){
        return this.mapper.getRefundSum(orderNo);
    }

    public DataGrid<OrderDetailSumVo> prePageSumVo(OrderDetailVo orderDetailVo,
                                                   Page page) {
        OnlineUser onlineUser = this.userContext.getOnlineUser();
        UserSupplier temp = new UserSupplier();
        temp.setCorpCode(onlineUser.getCorpCode());
        page.setPage(1);
        page.setLimit(10);
        // Caps the grid at the first page of 10 rows and sorts by the column qualified with the oi
        // alias, which the underlying query must define.
        page.setSort("oi.createTime");
        return this.selectPage(getMethodName(), Params.create().add(orderDetailVo), page);
    }

    public List<TransOrderVo> queryTransRecord(String beginDate, String endDate, String orderNo, Long sellerId) {
        List<TransOrderVo> transOrders = new ArrayList<TransOrderVo>();
        List<OrderInfo> orders = orderInfoBiz.queryTransRecord(beginDate, endDate, orderNo, sellerId);
        // Runs one detail query per order, pairing each OrderInfo with its detail views in the
        // order returned by the order query.
        for (OrderInfo order : orders) {
            TransOrderVo transOrderVo = new TransOrderVo();
            List<OrderDetailVo> orderDetailVos = orderInfoBiz.queryTransRecordDetailVos(order.getOrderNo());
            transOrderVo.setOrderInfo(order);
            transOrderVo.setOrderDetailVos(orderDetailVos);
            transOrders.add(transOrderVo);
        }
        return transOrders;
    }

    public List<OrderDetail> listByOrderDetail(String orderNo, List<EsbOrderDetailDto> orderDetailList) {
        AssertUtil.notEmpty(orderNo, "订单号不能为空");
        AssertUtil.isTrue(CollectionUtil.isNotEmpty(orderDetailList), "订单明细不能为空");
        List<OrderDetail> resultList = new ArrayList<>();
        // Results keep the order of the input list, and a detail number that is not found adds a
        // null entry instead of failing.
        orderDetailList.forEach(d -> resultList.add(this.getbyOrderDetailNo(d.getSubOrderCode())));
        return resultList;
    }

    public OrderDetail getByOrderNoAndExternalOrderNo(String orderNo, String externalOrderNo) {
        AssertUtil.notEmpty(orderNo, "订单号不能为空");
        AssertUtil.notEmpty(externalOrderNo, "订单明细外部订单号不能为空");
        OrderDetail filter = new OrderDetail();
        filter.setOrderNo(orderNo);
        filter.setExternalOrderNo(externalOrderNo);
        // Both numbers are required, and the pair must match exactly one detail, otherwise an
        // exception names the order and the external number.
        OrderDetail orderDetail = selectOne(filter);
        AssertUtil.notNull(orderDetail, "订单" + orderNo + " 明细外部订单号" + externalOrderNo + "不存在");
        return orderDetail;
    }

    public List<OrderDetail> modifyDetail(String methodName, OrderInfo orderInfo, EsbOrderInfoDto esbOrderInfoDto,
            List<EsbOrderDetailDto> orderDetailList, Date currentTime) {
        // Applies ESB edits to existing details in memory and returns them; nothing is saved here,
        // and orderInfo may also be changed, so the caller must persist both.
        List<OrderDetail> resultList = new ArrayList<OrderDetail>();
        for (EsbOrderDetailDto d : orderDetailList) {
            AssertUtil.notEmpty(d.getSubOrderCode(), "明细单号不能为空");
            OrderDetail detail = this.getByOrderNoAndOrderDetailNo(orderInfo.getOrderNo(), d.getSubOrderCode());
            // Every listed detail must exist and have a check amount of exactly 0; an already
            // checked detail rejects the whole change.
            AssertUtil.isTrue(detail.getCheckAmount() == 0, "订单" + orderInfo.getOrderNo() + " 明细" + d.getSubOrderCode() + "已核销，不允许修改订单");
            // Each field takes the incoming value when present and otherwise keeps the stored one,
            // through StrUtil.nvl.
            detail.setCorpCode(StrUtil.nvl(d.getBuyCorpCode(), detail.getCorpCode()));
            detail.setAmount(StrUtil.nvl(d.getQuantity(), detail.getAmount()));
            detail.setCheckAmount(StrUtil.nvl(d.getCheckCount(), detail.getCheckAmount()));
            detail.setRefundAmount(StrUtil.nvl(d.getReturnNum(), detail.getRefundAmount()));
            // The remainder is recomputed from the merged values: amount 5 with 1 returned and 0
            // checked leaves 4.
            detail.setLeftAmount(detail.getAmount() - detail.getRefundAmount() - detail.getCheckAmount());
            detail.setPrice(StrUtil.nvl(d.getClosePrice(), detail.getPrice()));
            detail.setPaySum(StrUtil.nvl(d.getCloseTotalPrice(), detail.getPaySum()));
            detail.setOrderSum(StrUtil.nvl(d.getCloseTotalPrice(), detail.getOrderSum()));
            // A new travel date also needs both a begin and an end date; the start is taken from
            // the travel date, the end from the end date, and the order start time follows the
            // travel date. All three are epoch milliseconds.
            if (ObjectUtil.isNotNull(d.getTravelDate())) {
                if (ObjectUtil.isNull(d.getBeginDate()) || ObjectUtil.isNull(d.getEndDate())) {
                    throw new BusinessException("【改签】游玩开始时间、结束时间不能为空");
                }
                detail.setStartDate(new Date(d.getTravelDate()));
                detail.setEndDate(new Date(d.getEndDate()));
                orderInfo.setStartTime(new Date(d.getTravelDate()));
            }

            detail.setModifyTime(currentTime);
            resultList.add(detail);

            if (StrUtil.isNotEmpty(d.getRemarkDist())) {
                // Per-detail remarks are appended to the order remark as "detailNo:remark;", so
                // one call with two remarks adds two segments.
                orderInfo.setRemark(StringUtils.defaultString(orderInfo.getRemark()) + d.getSubOrderCode() + ":" + d.getRemarkDist() + ";");
            }
        }
        return resultList;
    }

    /**
     * The order number is required; the ticket total itself comes from the mapper's sum query.
     */
    public Long sumTicketCountByOrderNo(String orderNo) {
        AssertUtil.notEmpty(orderNo, "订单号不能为空");
        return this.mapper.sumTicketCountByOrderNo(orderNo);
    }

    public BigDecimal sumPaySum(String orderNo) {
        AssertUtil.notEmpty(orderNo, "订单号不能为空");
        return this.mapper.sumPaySum(orderNo);
    }

    /**
     * Looks up by external number alone, which must match exactly one detail or an exception names
     * the number.
     */
    public OrderDetail getByExternalOrderNo(String externalOrderNo) {
        AssertUtil.notEmpty(externalOrderNo, "订单明细外部订单号不能为空");
        OrderDetail filter = new OrderDetail();
        filter.setExternalOrderNo(externalOrderNo);
        OrderDetail orderDetail = selectOne(filter);
        AssertUtil.notNull(orderDetail, " 明细外部订单号" + externalOrderNo + "不存在");
        return orderDetail;
    }

    public List<QueryOrderDetailVo> generateQueryVoList(String orderNo) {
        List<QueryOrderDetailVo> resultList = new ArrayList<QueryOrderDetailVo>();
        // The order must exist, because its number is read straight away; each detail must have a
        // team row, dates and timestamps, all of which are dereferenced below.
        OrderInfo main = orderInfoBiz.getByOrderNo(orderNo);
        List<OrderDetail> webBillDetailList = this.listByOrderNo(main.getOrderNo());
        for (OrderDetail d : webBillDetailList) {
            OrderDetailTeam detailTeam = orderDetailTeamBiz.listByOrderDetailNo(d.getOrderDetailNo());
            QueryOrderDetailVo vo = new QueryOrderDetailVo();
            vo.setSubOrderCode(d.getOrderDetailNo());//web单号
            vo.setSubThirdCode(d.getExternalOrderNo());//外部订单号
            // Order type is fixed to "scenic", and the park code, online goods code and online
            // check count are sent empty or 0.
            vo.setOrderType("scenic");//景点订单
            vo.setBuyCorpCode(detailTeam.getFxCode());//分销商
            vo.setBuyCorpName(detailTeam.getFxName());//分销商
            vo.setSellCorpCode(detailTeam.getGyCode());//供应商
            vo.setParkCode("");
            // Travel date and validity start both come from the detail's start date, converted to
            // epoch milliseconds.
            vo.setTravelDate(d.getStartDate().getTime());//开始日期
            vo.setBeginDate(d.getStartDate().getTime());//使用有效期开始
            vo.setEndDate(d.getEndDate().getTime());//使用有效期结束
            vo.setGoodsCode(d.getModelCode());//web商品编码
            vo.setGoodsName(d.getRateName());//商品名称
            vo.setOnlineGoodsCode("");
            vo.setCheckCount(d.getCheckAmount());//web销售（核销）量
            vo.setNeedCheckNum(d.getAmount());//采购量
            vo.setOnlineCheckNum(0L);//OL核销量

            vo.setQuantity(d.getAmount());//购买数量
            vo.setReturnNum(d.getRefundAmount());
            vo.setSellPrice(detailTeam.getUnitPrice());//采购单价
            vo.setTotalPrice(detailTeam.getUnitTotalSum());//采购总价
            vo.setClosePrice(detailTeam.getPrice());//结算单价
            vo.setCloseTotalPrice(detailTeam.getTotalSum());//结算总价
            vo.setCreateTime(d.getCreateTime().getTime());
            vo.setModifyTime(d.getModifyTime().getTime());

            vo.setCerts(orderDetailModelBiz.generateQueryVo(d));
            // The certificate flag is BASE_STATUS_TRUE when at least one certificate view was
            // built for the detail, and BASE_STATUS_FALSE otherwise.
            if (CollectionUtil.isNotEmpty(vo.getCerts())) {
                vo.setIsCertAuth(SysParamEnum.BASE_STATUS_TRUE.getKey());
            } else {
                vo.setIsCertAuth(SysParamEnum.BASE_STATUS_FALSE.getKey());
            }
            resultList.add(vo);
        }
        return resultList;
    }

    /**
     * 获取订单明细的方法
     */
    public List<OrderDetailVo> getTransOrderDetails(OrderInfo orderInfo) {
        return this.mapper.getTransOrderDetails(orderInfo);
    }

    /**
     * Gives the row count that goes with getxxTradeList for the same request, so the two can be
     * combined into a paged answer.
     */
    public Integer getxxTradeListCount(BaseReq baseReq) {
        return this.mapper.getxxTradeListCount(baseReq);
    }

    public List<XxTradeVo> getxxTradeList(BaseReq baseReq) {
        return this.mapper.getxxTradeList(baseReq);
    }

    public List<OrderDetail> queryYesterdayOrderDetail(String orderNo) {
        return this.mapper.queryYesterdayOrderDetail(orderNo);
    }
}
