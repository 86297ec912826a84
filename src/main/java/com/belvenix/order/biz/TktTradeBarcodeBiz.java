/*
 * Manages electronic ticket barcodes (TktTradeBarcode rows): building them from order data,
 * reissuing them with new codes, marking them checked at gates or in batches, and returning query
 * views for screens and exports. The two gate-check paths, updateByCheck and tlvCheck, load the
 * gate and the barcode, set the used flag and check times, and write a TktCheckedDtl row. They
 * then bring the order detail counters, the OrderCheck progress and the order status in line, in
 * that order. Reprint and signed-bill settlement change barcodes first and then write audit rows
 * (reprint, operation log, SingTrans, order log). Many remaining methods hand a filter straight to
 * the mapper or to BaseBiz.selectPage with a named statement. No mutable state is kept between
 * calls; Redis is read for face-change data while identity rows are built.
 */
package com.belvenix.order.biz;

import com.google.gson.Gson;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.TicketClassEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.Assert;
import com.belvenix.common.util.StrUtil;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.dto.check.TradeDivSendDto;
import com.belvenix.icCard.biz.IcAccinfoBiz;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.IcAccinfo;
import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderDTO;
import com.belvenix.order.dto.TradeBarcodeInterflowDTO;
import com.belvenix.order.entity.LecturerOrder;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOptLog;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.SingTrans;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.mq.RabbitTradeBarcodeSender;
import com.belvenix.order.vo.window.WindowParamVo;
import com.belvenix.pay.api.PayService;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPrintGuiderBiz;
import com.belvenix.pwb.biz.TktRecheckDetailBiz;
import com.belvenix.pwb.biz.TktReprintTicketBiz;
import com.belvenix.pwb.biz.TktTicketDivRuleBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktTradeDivBiz;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.dao.TktTradeBarcodeMapper;
import com.belvenix.pwb.dto.OrderDetailDto;
import com.belvenix.pwb.dto.TktTradeBarcodeDTO;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktRecheckDetail;
import com.belvenix.pwb.entity.TktReprintTicket;
import com.belvenix.pwb.entity.TktSellerSign;
import com.belvenix.pwb.entity.TktTicketDivRule;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktTradeDiv;
import com.belvenix.pwb.entity.TktTradeDtl;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.pwb.vo.BarCodeVo;
import com.belvenix.pwb.vo.PayAndBarsVo;
import com.belvenix.pwb.vo.TktBarCodeVo;
import com.belvenix.pwb.vo.TktCheckParkVo;
import com.belvenix.pwb.vo.TktOrderDetailVo;
import com.belvenix.pwb.vo.TktProBarcodeVo;
import com.belvenix.pwb.vo.TktProOrderVo;
import com.belvenix.pwb.vo.TktTradeBarcodeVo;
import com.belvenix.pwb.vo.TktTransInfoVo;
import com.belvenix.pwb.vo.esb.EsbTktTradeBarcodeVo;
import com.belvenix.springmvc.cache.UserHelper;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * Spring service over TktTradeBarcodeMapper; get, update, list, selectOne, selectByExample,
 * updateBatch and selectPage come from BaseBiz, and this.mapper reaches the custom SQL statements.
 */
@Service
public class TktTradeBarcodeBiz extends BaseBiz<TktTradeBarcodeMapper,TktTradeBarcode,Long> {

    /**
     * Static logger; inside the cinema B-type block of tlvCheck a local variable named log hides
     * it from its declaration onward.
     */
    private static final Logger log = LoggerFactory.getLogger(TktTradeBarcodeBiz.class);
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private TktPrintGuiderBiz tktPrintGuiderBiz;
    /**
     * Reference to this same service as Spring injects it; getByBarcode, isAllPrinted and get are
     * called through it in some methods instead of directly on this.
     */
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    protected TktTradeDtlBiz tktTradeDtlBiz;
    /**
     * Same type as pwOrderFactory below; doRepairBarcode draws its new barcodes and valid codes
     * from this field.
     */
    @Autowired
    protected PwOrderFactory orderFactory;
    @Autowired
    protected TktReprintTicketBiz tktReprintTicketBiz;
    @Autowired
    private UserHelper userHelper;
    @Autowired
    protected OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private TktParkGateBiz tktParkGateBiz;
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;
    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;
    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private TktRecheckDetailBiz tktRecheckDetailBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    /**
     * Used by initBarcode for barcode and valid-code generation and by checkPreOrder to build the
     * common TktOrderLog.
     */
    @Autowired
    private PwOrderFactory pwOrderFactory;
    @Autowired
    private UserInfoBiz userInfoBiz;
    @Autowired
    private TktFlowService tktFlowService;
    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;
    @Autowired
    private PayService payService;
    @Autowired
    private IcAccinfoBiz icAccinfoBiz;
    @Autowired
    private PayOrderBiz payOrderBiz;
    /**
     * Same type as tktParkZoneBiz; tradeDiv resolves park zones by code through it, and
     * queryTransBarcodes turns park ids into names with it.
     */
    @Autowired
    private TktParkZoneBiz parkZoneBiz;
    @Autowired
    private TicketHandler ticketHandler;
    @Autowired
    private TktTradeDivBiz tktTradeDivBiz;
    @Autowired
    private TktTicketDivRuleBiz tktTicketDivRuleBiz;
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;
    /**
     * Publishes the old-to-new barcode pairs collected by doRepairBarcode as one JSON message.
     */
    @Autowired
    private RabbitTradeBarcodeSender rabbitTradeBarcodeSender;
    @Autowired
    private SingTransBiz singTransBiz;
    @Autowired
    private LecturerOrderBiz lecturerOrderBiz;
    /**
     * Raw template; doSaveIdentity reads an OrderDetailModel stored under the key "real" + order
     * id + cert number to learn about face changes and a main ID card.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Each argument is added to the filter as given, including nulls; the mapper statement decides
     * how a null filter is treated.
     */
    public DataGrid<Map<String, Object>> listApiBarCode(String detailId, String barcode, Integer operatorId, Page page) {
        Params params = Params.create();
        params.add("detailId", detailId);
        params.add("barcode", barcode);
        params.add("operatorId", operatorId);
        return getMapDataGrid(page, params);
    }

    /**
     * Runs the listApiBarCode statement and wraps every row in its own map under the key "info". A
     * null or empty row list gives an empty list, but total and pages are still copied from the
     * query grid, so paging stays consistent.
     */
    private DataGrid<Map<String, Object>> getMapDataGrid(Page page, Params params) {
        DataGrid<TktTradeBarcodeVo> infoContentGrid = selectPage("listApiBarCode", params, page);
        List<TktTradeBarcodeVo> icvList = infoContentGrid.getRows();
        List<Map<String, Object>> maplist = new ArrayList<Map<String, Object>>();
        if (icvList != null && icvList.size() > 0) {
            for (TktTradeBarcodeVo infoContent : icvList) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("info", infoContent);
                maplist.add(map);
            }
        }
        DataGrid<Map<String, Object>> mapGrid = new DataGrid<>();
        mapGrid.setRows(maplist);
        mapGrid.setTotal(infoContentGrid.getTotal());
        mapGrid.setPages(infoContentGrid.getPages());
        return mapGrid;
    }

    /**
     * Gathers a ticket's check status per park, a base-info block and ticket-model data into one
     * map with the keys tktCheckParkList, leftCheckPark, leftCheckPeople, baseInfo and
     * tktTicketModel. Validation runs in a fixed order: barcode row, order id, park list, detail
     * id, detail row, rate code, ticket id. Each failure throws BusinessException before any
     * lookup that depends on it.
     */
    public Map<String, Object> listTktInfoByBarCode(String barcode) {
        Map<String, Object> map = new HashMap<>();
        TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.getByBarcode(barcode);
        if (tktTradeBarcode == null) {
            throw new BusinessException("门票信息不存在");
        }
        if (null == tktTradeBarcode.getOrderId()) {
            throw new BusinessException("订单信息不存在");
        }
        if (TxtUtil.isEmpty(tktTradeBarcode.getParkCodeList())) {
            throw new BusinessException("景区不存在");
        }
        if (null == tktTradeBarcode.getOrderDetailId()) {
            throw new BusinessException("orderDetailId为空");
        }

        OrderInfo orderInfo = orderInfoBiz.get(tktTradeBarcode.getOrderId());
        // The park list is comma separated, so "12,15,20" gives three park codes and leftCheckPark
        // starts at 3.
        String[] array = tktTradeBarcode.getParkCodeList().split(",");
        OrderDetail orderDetail = orderDetailBiz.get(tktTradeBarcode.getOrderDetailId());
        if (orderDetail == null) {
            throw new BusinessException("订单详细信息不存在");
        }
        
        if(TxtUtil.isEmpty(orderDetail.getRateCode())){
        	throw new BusinessException("票型编码不存在");
        }
        
        if(tktTradeBarcode.getTicketId() == null){
        	throw new BusinessException("票型ID不存在");
        }

        // The park rows are looked up for this barcode and ticket within the order; an empty
        // result stops the method, because the counters below need at least one row.
        List<TktCheckParkVo> tktCheckParkList = tktParkZoneBiz.listByParkCodes(array, orderInfo.getId(), tktTradeBarcode.getBarcode(), tktTradeBarcode.getTicketId());
        if (tktCheckParkList == null || tktCheckParkList.size() == 0) {
            throw new BusinessException("检票景点信息不存在");
        }
        // leftCheckPeople sums leftCheckNum, with null counting as 0. leftCheckPark loses one for
        // each row whose leftCheckNum is exactly 0; a null does not reduce it. For three parks
        // with left counts 2, 0 and null the result is people 2 and parks 3 - 1 = 2.
        int leftCheckPeople = 0;
        int leftCheckPark = array.length;
        for (TktCheckParkVo t : tktCheckParkList) {
            leftCheckPeople = (int) (leftCheckPeople + (t.getLeftCheckNum() == null ? 0L : t.getLeftCheckNum()));
            if (t.getLeftCheckNum() != null && t.getLeftCheckNum() == 0) {
                leftCheckPark--;
            }
            // A park counts as checked once its checkNum is above zero; a null or 0 checkNum gives
            // the unchecked label.
            if (t.getCheckNum() != null && t.getCheckNum() > 0) {
                t.setCheckStatus("已检");
            } else {
                t.setCheckStatus("未检");
            }
            // A refunded barcode overrides every row: the label becomes the refunded-and-unchecked
            // text and both counters are reset to 0. The reset runs on the last row as well, so
            // after the loop both totals are 0 whenever the list is non-empty.
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTradeBarcode.getRefundFlag())) {
                t.setCheckStatus("未检已退");
                leftCheckPark = 0;
                leftCheckPeople = 0;
                t.setLeftCheckNum(0L);
                t.setNeedCheckNum(0L);

            }
        }
        map.put("tktCheckParkList", tktCheckParkList);
        map.put("leftCheckPark", leftCheckPark);
        map.put("leftCheckPeople", leftCheckPeople);
        Map<String, Object> baseInfoMap = new HashMap<>();

        // The transaction number is looked up through the pay service. A blank result or one
        // containing the not-found text becomes "", and any exception is logged and also becomes
        // "", so a failing lookup never stops the query.
        try {
            String transNo = payService.queryTransNo(orderInfo.getPayOrderNo());
            if(TxtUtil.isEmpty(transNo) || transNo.contains("交易信息不存在")){
            	transNo = "";
            }
            baseInfoMap.put("transNo", transNo);
        } catch (Exception e) {
        	log.info("交易信息不存在,订单号："+orderInfo.getOrderNo()+";订单来源（0:pc 1:微信 2:wap,3.app,4管理员后台操作,5B2B,6OTA）："+orderInfo.getWayType());
            baseInfoMap.put("transNo", "" );
        }
        // Only PRINT_TYPE_1 gets its own label; any other print type, null included, shows the
        // PRINT_TYPE_2 label.
        if (SysParamEnum.PRINT_TYPE_1.getKey().equals(orderDetail.getPrintType())) {
            baseInfoMap.put("printType", SysParamEnum.PRINT_TYPE_1.getValue());
        } else {
            baseInfoMap.put("printType", SysParamEnum.PRINT_TYPE_2.getValue());
        }
        if (OrderTeamTypeEnum.TEAM.getKey().equals(orderInfo.getTeamType())) {
            baseInfoMap.put("clientType", "团队");
        } else {
            baseInfoMap.put("clientType", "散客");
        }
        // When the barcode's client type equals the ACC_STATUS_1 key the personal name is shown;
        // otherwise the client (buyer) name is used.
        if (SysParamEnum.ACC_STATUS_1.getKey().equals(tktTradeBarcode.getClientType())) {
            baseInfoMap.put("name", tktTradeBarcode.getName());
        } else {
            baseInfoMap.put("name", tktTradeBarcode.getClientName());
        }
        // Amount shown is unit price times ticketNoCount, e.g. 80 × 3 = 240; both values must be
        // non-null for the multiply to run.
        baseInfoMap.put("money", tktTradeBarcode.getTicketModelPrice().multiply(new BigDecimal(tktTradeBarcode.getTicketNoCount())));
        baseInfoMap.put("payType", orderInfo.getPayTypeView());
        baseInfoMap.put("payTime", orderInfo.getPayTime());
        baseInfoMap.put("seller", tktTradeBarcode.getSeller());
        baseInfoMap.put("refundFlag", tktTradeBarcode.getRefundFlag());
        baseInfoMap.put("refundTime", tktTradeBarcode.getRefundTime());
        map.put("baseInfo", baseInfoMap);

        // The ticket model comes from the barcode's ticketId, and its rate code, name and ticket
        // class appear beside the barcode's own price and validity window. The check type is a
        // fixed label.
        TktTicketModel tktTicketModel = tktTicketModelBiz.getTicketListById(tktTradeBarcode.getTicketId());
        Map<String, Object> tktTicketModelMap = new HashMap<>();
        tktTicketModelMap.put("rateCode", tktTicketModel.getRateCode());
        tktTicketModelMap.put("rateName", tktTicketModel.getRateName());
        tktTicketModelMap.put("rateName", tktTicketModel.getRateName());
        tktTicketModelMap.put("price", tktTradeBarcode.getTicketModelPrice());
        tktTicketModelMap.put("beginTime", tktTradeBarcode.getBeginTime());
        tktTicketModelMap.put("endTime", tktTradeBarcode.getEndTime());
        tktTicketModelMap.put("checkType", "部分景点检票");
        tktTicketModelMap.put("ticketClass", TicketClassEnum.getValue(tktTicketModel.getTicketClass()));
        tktTicketModelMap.put("userCount", tktTradeBarcode.getUserCount());
        tktTicketModelMap.put("ticketNoCount", tktTradeBarcode.getTicketNoCount());
        map.put("tktTicketModel", tktTicketModelMap);
        return map;
    }

    /**
     * Same wrapping as listApiBarCode, but it runs the listApiRerundQuery statement filtered by
     * order number and barcode.
     */
    public DataGrid<Map<String, Object>> listApiRerundQuery(String orderNo, String barCode, Page page) {
        Params params = Params.create();
        params.add("orderNo", orderNo);
        params.add("barCode", barCode);
        return getRerundMapDataGrid(page, params);
    }

    /**
     * 说明: 查询结果包装为 DataGrid<Map<String, Object>> 结构
     *
     * @param page
     * @param params
     * @return DataGrid<Map < String, Object>> DataGrid结构
     */
    private DataGrid<Map<String, Object>> getRerundMapDataGrid(Page page, Params params) {
        // Each TktOrderDetailVo row is placed in its own map under "info"; total and pages come
        // unchanged from the query grid, even when the row list is null.
        DataGrid<TktOrderDetailVo> infoContentGrid = selectPage("listApiRerundQuery", params, page);
        List<TktOrderDetailVo> icvList = infoContentGrid.getRows();
        List<Map<String, Object>> maplist = new ArrayList<Map<String, Object>>();
        if (icvList != null && icvList.size() > 0) {
            for (TktOrderDetailVo infoContentVo : icvList) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("info", infoContentVo);
                maplist.add(map);
            }
        }
        DataGrid<Map<String, Object>> mapGrid = new DataGrid<>();
        mapGrid.setRows(maplist);
        mapGrid.setTotal(infoContentGrid.getTotal());
        mapGrid.setPages(infoContentGrid.getPages());
        return mapGrid;
    }


    /**
     * 根据子订单号获取电子票信息
     *
     * @param orderDetailId 子订单号
     * @return
     */
    public List<TktTradeBarcode> getByOrderDetailId(Long orderDetailId) {
        // A null id is rejected before querying; a detail with no barcodes yields an empty list.
        if (orderDetailId == null) {
            throw new BusinessException("子订单id不能为空！");
        }
        Example example = new Example(TktTradeBarcode.class);
        example.createCriteria().andEqualTo("orderDetailId", orderDetailId);
        return selectByExample(example);
    }

    /**
     * Same as getByOrderDetailId, but keeps only rows whose printFlag equals the BASE_STATUS_FALSE
     * key, i.e. barcodes not yet printed.
     */
    public List<TktTradeBarcode> getByOrderDetailIdAndNotPrint(Long orderDetailId) {
        if (orderDetailId == null) {
            throw new BusinessException("子订单id不能为空！");
        }
        Example example = new Example(TktTradeBarcode.class);
        example.createCriteria().andEqualTo("orderDetailId", orderDetailId)
                .andEqualTo("printFlag", SysParamEnum.BASE_STATUS_FALSE.getKey());
        return selectByExample(example);
    }


    /**
     * 根据订单编号、身份证号获取电子票信息
     *
     * @param orderDetailId 子订单编号
     * @param certNo        身份证号
     * @return
     */
    public TktTradeBarcode getByDetailidCertno(Long orderDetailId, String certNo) {
        // The detail id is required; certNo is passed into the filter as given, and the row is
        // fetched with BaseBiz.selectOne.
        if (orderDetailId == null) {
            throw new BusinessException("子订单id不能为空！");
        }

        TktTradeBarcode filter = new TktTradeBarcode();
        filter.setOrderDetailId(orderDetailId);
        filter.setCertNo(certNo);

        return this.selectOne(filter);
    }


    /**
     * 根据条码号获取电子票信息
     *
     * @param barcode 条码号
     * @return
     */
    public TktTradeBarcode getByBarcode(String barcode) {
        // Only a null barcode is rejected; an empty string still runs the query.
        if (barcode == null) {
            throw new BusinessException("条码号不能为空！");
        }

        Example example = new Example(TktTradeBarcode.class);
        Example.Criteria criteria = example.createCriteria();

        criteria.andEqualTo("barcode", barcode);

        List<TktTradeBarcode> lists = this.selectByExample(example);

        // When several rows share a barcode the first row returned by the query is used; no match
        // gives null, which callers such as listTktInfoByBarCode turn into their own error.
        if (lists != null && lists.size() != 0) {

            return lists.get(0);

        } else {
            return null;
        }
    }

    /**
     * 说明: app小程序 获取我的条码
     *
     * @param sellerId
     * @param barCode
     * @param currPage
     * @param pageSize
     * @return DataGrid<TktTradeBarcodeVo>
     */
    public DataGrid<TktTradeBarcodeVo> getMyBarcode(Long sellerId, String barCode, Integer currPage, Integer pageSize) {
        // Lists barcodes sold by this seller that are marked printed ("T"), optionally filtered by
        // barcode. The page is built with size pageSize and then moved to currPage.
        if (null == sellerId) {
            throw new BusinessException("售票员不能为空");
        }

        if (null == currPage || null == pageSize) {
            throw new BusinessException("分页参数有误!");
        }
        Page page = new Page(0, pageSize);
        page.setPage(currPage);
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setSellerId(sellerId.intValue());
        tktTradeBarcode.setBarcode(barCode);
        tktTradeBarcode.setPrintFlag("T");
        return this.selectPage("getMyBarcode", Params.create().add(tktTradeBarcode), page);
    }

    /**
     * 补打
     *
     * @param barArr
     * @param parkId
     * @param posCode    补打表需要记录补打设备编号
     * @return
     */
    public List<TktTradeBarcode> doRepairBarcode(String[] barArr, Long parkId, String posCode) {
        // Reissues each barcode whose record id is in barArr. It stops at the first barcode that
        // is already checked, refunded, on a refunded order or on a manual-entry sale. For each
        // one it draws a new barcode and valid code, raises printCount, rewrites the matching
        // check-park rows, and writes a reprint record and an operation log. Identity rows and
        // interflow messages are collected and sent once after the loop. Entries in barArr must be
        // numeric ids, because Long.valueOf parses them.
        List<TktTradeBarcode> barcodes = new ArrayList<TktTradeBarcode>();
        List<TktIdentityType> tktIdentityTypes = new ArrayList<TktIdentityType>();
        // The park zone is needed later for the reprint record's park name, so parkId must resolve
        // to an existing zone.
        TktParkZone tktParkZone = tktParkZoneBiz.get(parkId);
        Gson gson = new Gson();
        List<TradeBarcodeInterflowDTO> tradeBarcodeInterflows = new ArrayList<TradeBarcodeInterflowDTO>();
        for (int i = 0; i < barArr.length; i++) {
            String barId = barArr[i];
            TktTradeBarcode tktTradeBarcode = get(Long.valueOf(barId));
            //已经被删除
            if (null == tktTradeBarcode) {
                throw new BusinessException("条形码记录不存在");
            }
            // uesedFlag is compared with equals, so it must be non-null; "T" means the barcode has
            // already passed a check and cannot be reprinted.
            if (tktTradeBarcode.getUesedFlag().equals("T")) {
                throw new BusinessException("该条形码已检票，不支持重打");
            }
            Long orderId = tktTradeBarcode.getOrderId();
            String oldBarCode = tktTradeBarcode.getBarcode();
            String oldValidCode = tktTradeBarcode.getValidCode();
            //判断订单是否正常
            OrderInfo orderInfo = orderInfoBiz.get(orderId);
            // Refund is detected either on the order (REFUND_ORDER_STATUS_2) or on the barcode's
            // own refundFlag "T".
            if (RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey().equals(orderInfo.getRefundStatus()) || tktTradeBarcode.getRefundFlag().equals("T")) {
                throw new BusinessException("该订单状态不正常,不能补打");
            }

            // Sale type "2" is the manual-entry sale named in the exception message and cannot be
            // reprinted.
            if (orderInfo.getSaleType().equals("2")) {
                throw new BusinessException("该订单销售类型为手工票补录,不能补打");
            }
            OrderDetail orderDetail = orderDetailBiz.get(tktTradeBarcode.getOrderDetailId());
            if (null == orderDetail) {
                throw new BusinessException("订单明细不存在");
            }
            // The new barcode is drawn from the order's corp code before the old record is
            // changed.
            String barcode = orderFactory.getBarcode(orderInfo.getCorpCode());

            // 当前票若存在景点检票数据,同步更改条码
            List<TktCheckPark> tktCheckParkInfo = tktCheckParkBiz.getTktCheckParkInfo(oldBarCode);
            //条码规则
            String validCode = orderFactory.getValidCodeByBarCode(barcode);
            tktTradeBarcode.setBarcode(barcode);
            //设置校验码
            tktTradeBarcode.setValidCode(validCode);
            //更改打印次数
            tktTradeBarcode.setPrintCount(tktTradeBarcode.getPrintCount() + 1);
            //保存到表中
            update(tktTradeBarcode);
            // Every check-park row found under the old barcode is moved to the new barcode in one
            // batch update.
            if (tktCheckParkInfo != null) {
                for (TktCheckPark tktCheckPark : tktCheckParkInfo) {
                    tktCheckPark.setBarcode(tktTradeBarcode.getBarcode());
                }
                tktCheckParkBiz.updTktCheckParkInfo(tktCheckParkInfo);
            }

            // Identity rows are built from the already-updated barcode so they carry the new code;
            // they are saved together after the loop.
            tktIdentityTypes.addAll(this.doSaveIdentity(tktTradeBarcode));
            //记录补打表
            UserInfo userInfo = userInfoBiz.get(orderInfo.getOperatorId());
            TktReprintTicket reprintTicket = new TktReprintTicket();
            reprintTicket.setServiceCode(orderInfo.getCorpCode());
            reprintTicket.setOrderId(orderInfo.getId());
            reprintTicket.setOldBarcode(oldBarCode);
            reprintTicket.setOldValidCode(oldValidCode);
            reprintTicket.setNewBarcode(tktTradeBarcode.getBarcode());
            reprintTicket.setNewValidCode(tktTradeBarcode.getValidCode());
            reprintTicket.setPrintTime(new Date());
            reprintTicket.setPosCode(posCode);
            reprintTicket.setSellerId(tktTradeBarcode.getSellerId());
            reprintTicket.setSeller(tktTradeBarcode.getSeller());
            reprintTicket.setCreateBy(null != orderInfo.getCreateBy() ? orderInfo.getCreateBy() : userInfo.getAccName());
            reprintTicket.setCreateTime(new Date());
            reprintTicket.setModifyBy(null != orderInfo.getCreateBy() ? orderInfo.getCreateBy() : userInfo.getAccName());
            reprintTicket.setModifyTime(new Date());
            reprintTicket.setDeleted("F");
            reprintTicket.setParkId(parkId);
            reprintTicket.setParkName(tktParkZone.getParkName());
            tktReprintTicketBiz.save(reprintTicket);

            //记录操作日志
            String content = "补打成功" + ",原条形码:" + oldBarCode + ",原校验码:" + oldValidCode + ",新条形码:" + tktTradeBarcode.getBarcode() + ",新校验码:" + tktTradeBarcode.getValidCode();

            orderOptLogBiz.saveOrderOptLog("补打", orderInfo, orderDetail.getOrderDetailNo(), content, Long.valueOf(tktTradeBarcode.getSellerId()));
            barcodes.add(tktTradeBarcode);

            //产品推送 补打电子票号
            TktTicketModel byRateCode = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
            if ("T".equals(byRateCode.getInterflow())) {
                TradeBarcodeInterflowDTO tradeBarcodeInterflowDTO = new TradeBarcodeInterflowDTO();
                tradeBarcodeInterflowDTO.setOldBarCode(oldBarCode);
                tradeBarcodeInterflowDTO.setNewBarCode(tktTradeBarcode.getBarcode());
                tradeBarcodeInterflows.add(tradeBarcodeInterflowDTO);
            }
        }
        // All identity rows gathered in the loop are stored in one call, after every barcode has
        // been reissued.
        tktIdentityTypeBiz.saves(tktIdentityTypes);

        //发送补打票码
        if (tradeBarcodeInterflows.size() > 0) {
            rabbitTradeBarcodeSender.sendTradeBarcodeMessage(gson.toJson(tradeBarcodeInterflows));
        }

        return barcodes;
    }

    /**
     * 未检票列表
     */
    public DataGrid<TktTradeBarcodeVo> uncheckedTicketList(Params params, Page page) {
        // Paged query through the uncheckedTicketList statement; the filter content depends on the
        // caller's params.
        return selectPage("uncheckedTicketList", params, page);
    }

    public List<TktTradeBarcodeDTO> listRefundBarCode(List<String> list) {
        // Barcode details for the given barcode strings, as returned by the mapper's
        // listRefundBarCode statement.
        return this.mapper.listRefundBarCode(list);
    }

    /**
     * 判断订单下是否已无未检且未退的条码
     *
     * @param orderId 订单ID
     * @return
     */
    public boolean isAllPrinted(Long orderId) {
        // Returns true when the order has no barcode that is both unused (uesedFlag "F") and
        // unrefunded (refundFlag "F"). For example, three barcodes where two are used and one is
        // refunded give true. tlvCheck uses the result to decide between finished and partly
        // checked.
        Example example = new Example(TktTradeBarcode.class);
        Example.Criteria criteria = example.createCriteria();

        criteria.andEqualTo("orderId", orderId);
        criteria.andEqualTo("uesedFlag", "F");
        criteria.andEqualTo("refundFlag", "F");
        List<TktTradeBarcode> lists = this.selectByExample(example);

        if (lists != null && lists.size() != 0) {

            return false;

        } else {
            return true;
        }
    }

    /**
     * 电子票号导出查询
     *
     * @param tktTradeBarcode
     * @param page
     * @return
     */
    public DataGrid<TktTradeBarcode> exportorder(TktTradeBarcode tktTradeBarcode, Page page) {
        // The caller's filter object has its serviceCode overwritten with the signed-in user's
        // corp code, so an export never crosses into another corp's barcodes.
        OnlineUser onlineUser = userHelper.getOnlineUser();
        tktTradeBarcode.setServiceCode(onlineUser.getCorpCode());
        return this.selectPage("pageVo", Params.create().add(tktTradeBarcode), page);
    }

    /**
     * 批量更新条码信息
     *
     * @param barcode
     * @return
     */
    public int saveUpdateBarCodes(List<String> barcode) {
        // Batch update keyed by barcode strings; the returned int is the mapper's affected-row
        // count.
        return this.mapper.updateBarCodes(barcode);
    }

    /**
     * 超级管理员批量更新条码信息
     *
     * @param barcode
     * @return
     */
    public int saveIsAdminUpdateBarCodes(List<String> barcode) {
        // Variant of the batch barcode update that runs the saveIsAdminUpdateBarCodes statement.
        return this.mapper.saveIsAdminUpdateBarCodes(barcode);
    }

    /**
     * 获取联系人信息
     *
     * @param list
     * @return
     */
    public Map<String, Object> getLinkManDetail(List<String> list) {
        // Contact data for the given barcodes, returned as a single map by the mapper.
        return this.mapper.getLinkManDetail(list);
    }

    /**
     * 获取条码
     *
     * @param orderId
     * @return
     */
    public TktBarCodeVo getSellerBarcode(Long orderId, Long sellerId) {
        // The transaction number is looked up only when the way type is not ZYB and the account
        // type is not EMPLOY; in every other case it stays "". The order must exist, since its
        // fields are read directly.
        OrderInfo orderInfo = orderInfoBiz.get(orderId);
        String transNo = "";
        if (!WayTypeEnum.ZYB.getKey().equals(orderInfo.getWayType())) {
            if (!OrderAccountTypeEnum.EMPLOY.getKey().equals(orderInfo.getAccountType())) {
                transNo = payService.queryTransNo(orderInfo.getPayOrderNo());
            }
        } else {
            // 自有报交易流水 -- 不展示
            transNo = "";
        }
        Map<String, String> map = new HashMap<>();
        map.put("transNo", transNo);
        // 打印小票显示订单号
        map.put("orderNo", orderInfo.getOrderNo());
        map.put("payTypeView", orderInfo.getPayTypeView());
        // String.valueOf turns a null order sum into the text "null" rather than throwing.
        map.put("paySum", String.valueOf(orderInfo.getOrderSum()));
        // Barcodes for the receipt are this seller's printed, unused and unrefunded ones on the
        // order, sorted by TicketHandler when any are found.
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setOrderId(orderId);
        tktTradeBarcode.setSellerId(sellerId.intValue());
        tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
        tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
        tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
        List<TktTradeBarcode> list = this.list(tktTradeBarcode);
        if (list.size() > 0) {
            ticketHandler.listSortBarCodes(list);
        }
        TktBarCodeVo tktBarCodeVo = new TktBarCodeVo();
        tktBarCodeVo.setBarcodeList(list);
        tktBarCodeVo.setMap(map);
        return tktBarCodeVo;
    }

    // =================================================
    // 以下用于检票业务
    // =================================================

    public List<TktTradeBarcode> queryByCheck(Long parkId, String barcode, String certNo,
   		 String checkNo) {
    	// Gate-check candidates by park, barcode, cert number or check code, as chosen by the
    	// queryByCheck statement.
    	return this.mapper.queryByCheck(parkId, barcode, certNo, checkNo);
	}

    /**
     * 更新检票次数
     *
     * @param machineNo
     * @param id
     * @param num
     * @param remainSum
     */

    @Transactional(rollbackFor = Exception.class)
    public void updateByCheck(String machineNo, Long id,Long num, Long remainSum) {
        // 1.查询机器
        TktParkGate tktParkGate = tktParkGateBiz.get(Long.valueOf(machineNo));
        // Counts one gate check of num people against a barcode. The gate id comes from machineNo,
        // which must be numeric for Long.valueOf. The method is transactional with rollbackFor
        // Exception, so any exception below, including the one for an order already written off,
        // undoes the barcode update and inserts made earlier.
        if (tktParkGate == null) {
            throw new BusinessException("[票务检票查询]未找到有效闸机:" + machineNo);
        }
        // 2.查询票
        TktTradeBarcode tktTradeBarcode = this.get(id);
        // The barcode must exist, must not be refunded and must be enabled; refundFlag and
        // enabledFlag are compared with equals, so both must be non-null.
        if (tktTradeBarcode == null) {
            throw new BusinessException("[检票更新]未找到有效记录id:" + id);
        }
        // 检查是否退票
        if (tktTradeBarcode.getRefundFlag().equals(EnumBool.TRUE.value)) {
            throw new BusinessException("[检票更新] 条码" + tktTradeBarcode.getBarcode() + " 已退票");
        }
        // 检查可用状态
        if (!tktTradeBarcode.getEnabledFlag().equals(EnumBool.TRUE.value)) {
            throw new BusinessException("[检票更新] 条码" + tktTradeBarcode.getBarcode() + " 状态不可用");
        }

        // 3.查询订单
        OrderInfo orderInf = orderInfoBiz.get(tktTradeBarcode.getOrderId());
        // A missing order or one in ORDER_LOCK status stops the check before anything is written.
        if (orderInf == null || OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInf.getOrderStatus())) {
            throw new BusinessException("[检票更新] 订单不存在或已锁定");
        }

        // 4.检票
        java.util.Date checkTime = new Date();
        // firstCheckTime is set only on the first check; later checks move only lastCheckTime, so
        // the first entry time is kept.
        if (!tktTradeBarcode.getUesedFlag().equals(EnumBool.TRUE.value)) {
            // 新检
            tktTradeBarcode.setUesedFlag(EnumBool.TRUE.value);
            tktTradeBarcode.setFirstCheckTime(checkTime);
            tktTradeBarcode.setLastCheckTime(checkTime);
        } else {
            // 已检
            tktTradeBarcode.setLastCheckTime(checkTime);
        }

        boolean usedThisPark = false;
        
        // usedAmount is how many times this barcode was already used in the gate's park zone; any
        // earlier use there sets usedThisPark, which later decides whether an already-closed
        // OrderCheck is an error.
        int usedAmount = this.tktCheckedDtlBiz.getUsedAmount(tktTradeBarcode.getBarcode(), tktTradeBarcode.getId(), tktParkGate.getParkZoneId());
        
        if(usedAmount > 0){
        	usedThisPark = true;
        }
        // Remaining uses are ticketCount minus usedAmount. A ticketCount of 2 with 1 use gives 1,
        // a normal check; with 2 uses it gives 0, and the recheck branch records the entry
        // instead. num itself is not compared with the remainder.
        Long unUsedAmount = tktTradeBarcode.getTicketCount()-usedAmount;
        //检票剩余次数大于0
 		if (unUsedAmount > 0) {
 			//增加检票成功记录
            TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
            // The checked-detail row stores num as its check count, the gate's zone id as park
            // code and a label made of the gate id.
            tktCheckedDtl.setOrderId(tktTradeBarcode.getOrderId());
            tktCheckedDtl.setServiceCode(tktTradeBarcode.getServiceCode());
            tktCheckedDtl.setCheckType("01");
            tktCheckedDtl.setTicketId(tktTradeBarcode.getTicketId());
            tktCheckedDtl.setRateCode(tktTradeBarcode.getRateCode());
            tktCheckedDtl.setRateName(tktTradeBarcode.getRateName());
            tktCheckedDtl.setBarcode(tktTradeBarcode.getBarcode());
            tktCheckedDtl.setValidCode(tktTradeBarcode.getValidCode());
            tktCheckedDtl.setCertNo(tktTradeBarcode.getCertNo());
            tktCheckedDtl.setTicketModelPrice(tktTradeBarcode.getTicketModelPrice());
            tktCheckedDtl.setCheckCount(num);
            tktCheckedDtl.setParkCode(tktParkGate.getParkZoneId().toString());
            tktCheckedDtl.setUseTime(checkTime);
            tktCheckedDtl.setGateNo(tktParkGate.getGateNo());
            tktCheckedDtl.setGateIp(tktParkGate.getGateIp());
            tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value); // 先不考虑重入功能
            tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value); // 先不考虑退票
            tktCheckedDtl.setBarcodeId(tktTradeBarcode.getId());
            tktCheckedDtl.setTicketModelKind("闸机检票"+tktParkGate.getId().toString());
            // The barcode update and the detail insert come before the order-level steps, so they
            // are rolled back if the written-off check below throws.
            this.update(tktTradeBarcode);
            this.tktCheckedDtlBiz.insert(tktCheckedDtl);
            //修改订单检票信息
            OrderInfo order = orderInfoBiz.get(tktTradeBarcode.getOrderId());
            // Only window and machine orders adjust the detail counters, by num: checkAmount 3,
            // leftAmount 2 and num 1 become 4 and 1.
            if (WayTypeEnum.WINDOW.getKey().equals(order.getWayType()) || WayTypeEnum.MACHINE.getKey().equals(order.getWayType())) {
                OrderDetail detail = orderDetailBiz.get(tktTradeBarcode.getOrderDetailId());
                detail.setCheckAmount(detail.getCheckAmount() + num);
                detail.setLeftAmount(detail.getLeftAmount() - num);
                orderDetailBiz.update(detail);
            }
            
            // OrderCheck progress is counted only while it is WAIT_CHECK or CHECKING. checkNum
            // rises by num and turns CHECKED once it reaches needCheckNum; with need 5, 4 already
            // counted and num 1 it becomes 5 and CHECKED. A matching OrderCheckLog row is then
            // written.
            OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(tktTradeBarcode.getOrderDetailId());
            if (orderCheck != null && (orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                    || orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey()))) {
                orderCheck.setCheckNum(orderCheck.getCheckNum() + num);
                orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
                if (orderCheck.getCheckNum() >= orderCheck.getNeedCheckNum()) {
                    orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                }
                orderCheckBiz.update(orderCheck);

                //新增检票记录
                OrderDetail orderDetail = orderDetailBiz.get(tktTradeBarcode.getOrderDetailId());
                OrderCheckLog orderCheckLog = new OrderCheckLog();
                orderCheckLog.setOrderNo(orderDetail.getOrderNo());
                orderCheckLog.setOrderDetailNo(orderDetail.getOrderDetailNo());
                orderCheckLog.setOrderCheckId(orderCheck.getId());
                orderCheckLog.setCheckNo(id.toString());
                orderCheckLog.setNeedCheckNum(num);
                orderCheckLog.setCheckNum(num);
                orderCheckLog.setCheckTime(checkTime);
                orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                orderCheckLog.setCheckType("1");  //1 客检检票
                orderCheckLog.setReceiveMsg("闸机检票,remainNum: " + remainSum);
                orderCheckLogBiz.insert(orderCheckLog);
            } else if (orderCheck != null && usedThisPark) {
            	//本景点已检过且订单已核销 报错
                throw new BusinessException("订单已被核销，不允许检票");
            }
            
        } else {
            // 更新补检记录
            TktRecheckDetail tktRecheckDetail = new TktRecheckDetail();
            // With no uses left, the entry goes to the recheck table with the full ticketCount.
            // The barcode's new check time is still saved, but no order counters change.
            tktRecheckDetail.setServiceCode(tktTradeBarcode.getServiceCode());
            tktRecheckDetail.setCheckType("01");
            tktRecheckDetail.setBarcode(tktTradeBarcode.getBarcode());
            tktRecheckDetail.setCheckCount(tktTradeBarcode.getTicketCount());
            tktRecheckDetail.setParkCode(tktParkGate.getParkZoneId().toString());
            tktRecheckDetail.setUseTime(checkTime);
            tktRecheckDetail.setGateNo(tktParkGate.getGateNo());
            this.update(tktTradeBarcode);
            tktRecheckDetailBiz.insert(tktRecheckDetail);
        }

    }

    /**
     * 子订单下所有条码置为已检
     *
     * @param orderDetailId
     */
    public void checkAllBarcode(Long orderDetailId) {

        // Marks every barcode of the detail as used and sets both check times to now, which
        // replaces any earlier first-check time. A null detail id is rejected by
        // getByOrderDetailId, and all rows go out in one batch update.
        List<TktTradeBarcode> barList = this.getByOrderDetailId(orderDetailId);
        for (TktTradeBarcode b : barList) {
            b.setUesedFlag("T");
            b.setLastCheckTime(new Date());
            b.setFirstCheckTime(new Date());
        }
        this.updateBatch(barList);
    }

    /**
     * 资源票条码数据初始化
     *
     * @param map
     * @return
     */
    public TktTradeBarcode resBarcode(Map<String, String> map) {
        // ticketId must be present and numeric and must name an existing ticket model before the
        // barcode is built.
        String ticketId = map.get("ticketId");
        if (null == ticketId || "".equals(ticketId)) {
            throw new BusinessException("票型ID为空");
        }
        TktTicketModel ticketModel = tktTicketModelBiz.get(Long.valueOf(ticketId));
        if (null == ticketModel) {
            throw new BusinessException("票型为空");
        }
        return initBarcode(map, ticketModel);
    }

    /**
     * 散客单票 还是 组合票转成单票条码处理
     *
     * @param map
     * @param ticketModel
     * @return
     */
    private TktTradeBarcode initBarcode(Map<String, String> map, TktTicketModel ticketModel) {
        // Builds an unsaved barcode from string map values. orderId and orderDetailId are parsed
        // with Long.parseLong, so both keys must hold numbers. unitCount and the park list come
        // from the ticket model, not from the map.
        String serviceCode = map.get("serviceCode");
        String ticketId = map.get("ticketId");
        String rateCode = map.get("rateCode");
        String rateName = map.get("rateName");
        String orderId = map.get("orderId");
        String orderDetailId = map.get("orderDetailId");
        String tradeType = map.get("tradeType");
        String clientType = map.get("clientType");
        String clientCode = map.get("clientCode");
        String clientName = map.get("clientName");
        String ticketModelPrice = map.get("ticketModelPrice");
        String ticketNoCount = map.get("ticketNoCount");
        String name = map.get("name");
        String certNo = map.get("certNo");
        String certType = map.get("certType");
        String unitCount = map.get("unitCount");
        String parkCodeList = map.get("parkCodeList");
        String beginTime = map.get("beginTime");
        String endTime = map.get("endTime");
        String remark = map.get("remark");
        String sellerId = map.get("sellerId");
        String seller = map.get("seller");
        String barCode = map.get("barCode");
        String checkType = map.get("checkType");
        // With no barCode in the map, a new one is generated with an empty corp code.
        if (null == barCode || "".equals(barCode)) {
            barCode = pwOrderFactory.getBarcode("");
        }

        String comboModelCode = map.get("comboModelCode");

        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setServiceCode(serviceCode);
        tktTradeBarcode.setTicketId(null != ticketId ? Long.valueOf(ticketId) : null);
        tktTradeBarcode.setRateCode(rateCode);
        tktTradeBarcode.setRateName(rateName);
        tktTradeBarcode.setOrderId(Long.parseLong(orderId));
        tktTradeBarcode.setOrderDetailId(Long.parseLong(orderDetailId));
        // Both times must match the pattern yyyy-MM-dd HH:mm:ss when present; absent keys leave
        // the fields null.
        tktTradeBarcode.setBeginTime(null != beginTime ? DateUtil.parse(beginTime, "yyyy-MM-dd HH:mm:ss") : null);
        tktTradeBarcode.setEndTime(null != endTime ? DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss") : null);
        tktTradeBarcode.setTradeType(tradeType);
        tktTradeBarcode.setClientType(clientType);
        tktTradeBarcode.setClientCode(clientCode);
        tktTradeBarcode.setClientName(clientName);
        tktTradeBarcode.setTicketModelPrice(null != ticketModelPrice ? new BigDecimal(ticketModelPrice) : null);
        // Every barcode built here stands for exactly one ticket; userCount below is derived from
        // this count.
        tktTradeBarcode.setTicketCount(1L);
        tktTradeBarcode.setTicketNoCount(null != ticketNoCount ? Long.valueOf(ticketNoCount) : null);
        tktTradeBarcode.setName(name);
        tktTradeBarcode.setCertNo(certNo);
        tktTradeBarcode.setCertType(certType);
        tktTradeBarcode.setUnitCount(ticketModel.getUnitCount());
        tktTradeBarcode.setParkCodeList(ticketModel.getCheckParkList());
        //默认为未检票
        tktTradeBarcode.setUesedFlag(SysParamEnum.TKT_BARCODE_ENABLED_F.getKey());
        //默认未退票
        tktTradeBarcode.setRefundFlag(SysParamEnum.TKT_BARCODE_ENABLED_F.getKey());
        //默认有效
        tktTradeBarcode.setEnabledFlag(SysParamEnum.TKT_BARCODE_ENABLED_T.getKey());
        //默认未打印
        tktTradeBarcode.setPrintFlag(SysParamEnum.TKT_BARCODE_ENABLED_F.getKey());
        tktTradeBarcode.setRemark(remark);
        tktTradeBarcode.setSellerId(null != sellerId ? Integer.valueOf(sellerId) : null);
        tktTradeBarcode.setSeller(seller);
        //条码规则：条码后拼接校验码
        tktTradeBarcode.setBarcode(barCode);
        // The valid code is computed from the bare barcode and then appended to it. If the
        // generator returns B and the valid code is V, the stored barcode is B followed by V,
        // while validCode keeps V alone.
        tktTradeBarcode.setValidCode(pwOrderFactory.getValidCodeByBarCode(tktTradeBarcode.getBarcode()));
        tktTradeBarcode.setBarcode(tktTradeBarcode.getBarcode() + tktTradeBarcode.getValidCode());
        tktTradeBarcode.setComboModelCode(comboModelCode);


        // userCount is ticketCount (1) times the model's minUsePeople, e.g. a minimum of 2 gives
        // 2; minUsePeople must be non-null.
        tktTradeBarcode.setUserCount(tktTradeBarcode.getTicketCount() * ticketModel.getMinUsePeople());
        tktTradeBarcode.setCheckType(checkType);
        return tktTradeBarcode;
    }

    /**
     * 根据订单ID获取电子票
     *
     * @param id
     */
    public List<TktTradeBarcode> getBarcodesByOrderId(Long id) {
        // All barcodes of the order, filtered only by order id through BaseBiz.list.
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setOrderId(id);
        return this.list(tktTradeBarcode);
    }

    public List<TktTradeBarcode> getPartBarcodesByOrderId(Long id, OrderDetailDto orderDetailDto) {
        // Passes the detail's id and its print amount to the mapper, which picks the subset of
        // barcodes to return.
        return this.mapper.getPartBarcodesByOrderId(id, orderDetailDto.getId(), orderDetailDto.getPrintAmount());
    }

    /**
     * 获取需要检票的票信息
     *
     * @param zoneId
     * @param barcode
     * @param idcard
     * @return
     */
    public List<TktTradeBarcode> getForCheckTicket(Long zoneId, String barcode, String idcard) {
        // Barcodes open for checking in a park zone, matched by barcode or ID card number in the
        // queryBarByCheck statement.
        return this.mapper.queryBarByCheck(zoneId, barcode, idcard);
    }

    /**
     * TLV终端系统检票
     * @param checkNo   检票识别码
     * @param barId     条码ID，以NK开头为年卡
     * @param parkCode
     * @param checktype
     * @param gateno
     * @param gateip
     * @param stamp
     */

    @Transactional(rollbackFor = Exception.class)
    public void tlvCheck(String checkNo, String barId, String parkCode, String checktype, String gateno,String gateip,String stamp) {

        // 1.查询机器
        TktParkGate gate = new TktParkGate();
        // Terminal check for one barcode or one year card. The gate is found by gate number and
        // the park zone by park code; in both lookups the first match is used and no match throws.
        // The method is transactional with rollbackFor Exception.
        gate.setGateNo(gateno);
        List<TktParkGate> gateList = tktParkGateBiz.list(gate);
        if (gateList == null || gateList.size() == 0) {
            throw new BusinessException("通道未找到gateno=" + gateno+",ip="+gateip);
        }
        gate = gateList.get(0);
        // 2.查询景区
        TktParkZone zone = new TktParkZone();
        zone.setParkCode(parkCode);
        List<TktParkZone> zoneList = tktParkZoneBiz.list(zone);
        if (zoneList == null || zoneList.size() == 0) {
            throw new BusinessException("景区未找到parkCode=" + parkCode);
        }
       
        zone = zoneList.get(0);

        // 2.查询票
        //IC卡处理
        boolean isYearCard = barId.startsWith("NK");
        TktTradeBarcode bar = null;
        if(!isYearCard){
        	bar = this.get(Long.parseLong(barId));
        }
        
        // Year cards are accepted only with check type "2". The IC account is found by checkNo and
        // one check of count 1 is handed to icAccinfoBiz.check, after which the method returns
        // without touching any barcode or order. An unknown card throws.
        if(isYearCard){
            if(!"2".equals(checktype)){
                throw new BusinessException("没有可检票的条码");
            }
        	 //IC卡检票
           IcAccinfo ic = new IcAccinfo();
           ic.setIccardNo(checkNo);
		   List<IcAccinfo> icList = icAccinfoBiz.list(ic);
		   if(!icList.isEmpty()){
       			IcAccinfo icAccinfo = icList.get(0);
	            IcCheckdetail checkDetail = new IcCheckdetail();
	            checkDetail.setIccardId(icAccinfo.getId());
	            checkDetail.setGuiderName(icAccinfo.getAccName());
	            checkDetail.setCheckType("02");
	            checkDetail.setCertNo(checkNo);
	            checkDetail.setCheckCount(1L);
	            checkDetail.setParkId(zone.getId());
	            checkDetail.setParkName(zone.getParkName());
	            checkDetail.setGateNo(gate.getGateNo());
	            checkDetail.setGateIp(gate.getGateIp());
	            icAccinfoBiz.check(icAccinfo,checkDetail,gate.getParkZoneId());
            	return;
       		}
            throw new BusinessException("年卡信息不存在");
        }
        // 导游条码处理
        boolean barChecked = false;
        // barChecked records whether the barcode was used before this visit, read before the flag
        // is set below; the order counters and OrderCheck depend on it to count only the first
        // entry.
        if (bar.getUesedFlag().equals(EnumBool.TRUE.value)) {
            // 记录该条码已检
            barChecked = true;
        }
        // Guider barcodes are recorded as checked but never reduce the order detail's remaining
        // count.
        boolean isGuider = tktPrintGuiderBiz.isGuiderBarcode(bar.getBarcode());

        // 3.条码检票
        java.util.Date checkTime = new Date();
        // First check sets both check times; a repeat check moves only lastCheckTime.
        if (!bar.getUesedFlag().equals(EnumBool.TRUE.value)) {
            // 新检
            bar.setUesedFlag(EnumBool.TRUE.value);
            bar.setFirstCheckTime(checkTime);
            bar.setLastCheckTime(checkTime);
        } else {
            // 已检
            bar.setLastCheckTime(checkTime);
        }

        // The ticket model may be absent; then the checked-detail row gets an empty ticket kind.
        TktTicketModel model = tktTicketModelBiz.getByRateCode(bar.getRateCode());
        // 新增每一张票的检票记录
        TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        // Each terminal check records one use, with the passed check type and the zone id as park
        // code.
        tktCheckedDtl.setOrderId(bar.getOrderId());
        tktCheckedDtl.setServiceCode(bar.getServiceCode());
        tktCheckedDtl.setCheckType(checktype);
        tktCheckedDtl.setTicketId(bar.getTicketId());
        tktCheckedDtl.setRateCode(bar.getRateCode());
        tktCheckedDtl.setRateName(bar.getRateName());
        tktCheckedDtl.setBarcode(bar.getBarcode());
        tktCheckedDtl.setValidCode(bar.getValidCode());
        tktCheckedDtl.setCertNo(bar.getCertNo());
        tktCheckedDtl.setTicketModelPrice(bar.getTicketModelPrice());
        tktCheckedDtl.setCheckCount(1L);
        tktCheckedDtl.setParkCode(zone.getId().toString());
        tktCheckedDtl.setUseTime(checkTime);
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setBarcodeId(bar.getId());
        tktCheckedDtl.setTicketModelKind((model == null) ? "" : model.getTicketKind()); // 增加票型分类记录
        this.update(bar);
        this.tktCheckedDtlBiz.insert(tktCheckedDtl);

        // 同步订单
        // 4.查询订单
        OrderInfo order = orderInfoBiz.get(bar.getOrderId());
        // If the order is gone, the barcode update and the checked-detail row stay, and the order,
        // OrderCheck, cinema and flow-task steps are skipped.
        if (order == null) {
            log.info("检票-订单不存在orderId=" + bar.getOrderId());
            return;
        }

        // 5.更新订单明细和订单状态
        if (ProductEnum.Primary.ROUTE.getValue().equals(order.getOrderType())) {
            // 路书模块，所有检票情况下都算成功检票
            OrderDetail detail = orderDetailBiz.get(bar.getOrderDetailId());
            detail.setCheckAmount(detail.getLeftAmount()); //如果检票剩余为多人票，则全部算为已检
            detail.setLeftAmount(0L);
            orderDetailBiz.update(detail);

            // 同步订单信息
            order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
            order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            orderInfoBiz.update(order);
        } else {
            // For other orders only an unprinted, first-time, non-guider barcode lowers the detail
            // by one, e.g. check 1 and left 2 become 2 and 1. isAllPrinted then decides between
            // finished and partly checked.
            if (EnumBool.FALSE.value.equals(bar.getPrintFlag()) && !barChecked && !isGuider) {
                // 首次检票则更新可用次数。
                OrderDetail detail = orderDetailBiz.get(bar.getOrderDetailId());
                detail.setCheckAmount(detail.getCheckAmount() + 1);
                detail.setLeftAmount(detail.getLeftAmount() - 1);
                orderDetailBiz.update(detail);

                //订单剩余可用票号
                boolean allPrint = tktTradeBarcodeBiz.isAllPrinted(order.getId());
                if (allPrint) {
                    order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                    order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                    order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
                } else {
                    order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
                    order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
                }
                orderInfoBiz.update(order);

            }
        }

        // 6.更新订单检票记录 若存在
        OrderDetail orderDetail = orderDetailBiz.get(bar.getOrderDetailId());
        OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(bar.getOrderDetailId());
        // OrderCheck rises by one only under the same unprinted and first-check condition, and
        // only while WAIT_CHECK or CHECKING; it becomes CHECKED once checkNum reaches
        // needCheckNum.
        if (orderCheck != null &&
                EnumBool.FALSE.value.equals(bar.getPrintFlag()) && !barChecked
                && (orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey()) || orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey()))) {
            orderCheck.setCheckNum(orderCheck.getCheckNum() + 1);
            orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
            if (orderCheck.getCheckNum() >= orderCheck.getNeedCheckNum()) {
                orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            }
            orderCheckBiz.update(orderCheck);

            //新增检票记录
            OrderCheckLog orderCheckLog = new OrderCheckLog();
            orderCheckLog.setOrderNo(orderDetail.getOrderNo());
            orderCheckLog.setOrderDetailNo(orderDetail.getOrderDetailNo());
            orderCheckLog.setOrderCheckId(orderCheck.getId());
            orderCheckLog.setCheckNo(bar.getId().toString());
            orderCheckLog.setNeedCheckNum(1L);
            orderCheckLog.setCheckNum(1L);
            orderCheckLog.setCheckTime(checkTime);
            orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            orderCheckLog.setCheckType("1");  //1 客检检票
            orderCheckLog.setReceiveMsg("闸机检票,barcode: " + bar.getBarcode());
            orderCheckLogBiz.insert(orderCheckLog);
        }


        // 7.更新验票表
        
        OrderDetailModel m = null;
        // Cinema orders also update the real-name row for this detail and cert number. A row not
        // already ISSUE_CANCEL becomes check_CANCEL, takes its explainSum from the model price of
        // its own model code and gets a cinema check log. In both cases the row is marked checked.
        if (ProductEnum.Primary.CINEMA.value().equals(order.getOrderType())) {
            m = orderDetailModelBiz.getByOrderDetailIdCertNo(bar.getOrderDetailId(), bar.getCertNo());
            if (m != null) {
                // 非补检，则更新状态和补差
                if (!CheckTypeEnum.ISSUE_CANCEL.getKey().equals(m.getCheckType())) {
                    m.setCheckType(CheckTypeEnum.check_CANCEL.getKey());
                    TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(m.getModelCode());
                    m.setExplainSum(ticketModel == null ? null : ticketModel.getPrice());

                    // 写电影验票流水
                    insertTktOrderLog(order, orderDetail, m, gate);
                }
                m.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
                orderDetailModelBiz.update(m);
            }
        }

        //检B类票时，保存检票轨迹
        if(ProductEnum.Primary.CINEMA.getValue().equals(order.getOrderType())
        		&&SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(order.getTicketKind())){
        	 // This call still uses the class logger, because the local variable named log is
        	 // declared on the next line.
        	 log.info("B类票保存订单检票轨迹，检票条码：{}", bar.getBarcode());
        	OrderOptLog log = new OrderOptLog();
        	log.setOrdId(order.getId());
            log.setOrderNo(order.getOrderNo());
            log.setOrderType(ProductEnum.Primary.CINEMA.getValue());
            log.setAccountType(order.getAccountType());
            log.setAccountId(order.getBuyerId());
            log.setAccountName(order.getBuyerName());
            log.setTitle("闸机检票");
            log.setContent("订单号检票核销：" + order.getOrderNo() + ",检票景点:" + zone.getParkName() + ",检票条码:" + bar.getBarcode());
            log.setLogTime(new Date());
            orderOptLogBiz.save(log);
        }
        
        // 保存任务表数据
        if (order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
            FlowOrderTask task = new FlowOrderTask();
            task.setAccountType(order.getAccountType());
            task.setOrderId(order.getId());
            task.setOrderNo(order.getOrderNo());
            task.setOrderType(order.getOrderType());
            task.setPayType(order.getPayType());
            task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
            task.setTransTime(new Date());
            task.setTransNum(1L);
            task.setTransSum(m == null ? orderDetail.getPrice() : m.getPrice());
            task.setWayType(order.getWayType());
            task.setFeeSum(new BigDecimal(0));
            tktFlowService.saveFlowTask(task);
        }
        
    }

    /**
     * @Title insertTktOrderLog
     * @Description 保存影院验票流水
     */
    private void insertTktOrderLog(OrderInfo order, OrderDetail orderDetail, OrderDetailModel m,TktParkGate gate) {
        // Builds and inserts a cinema check log for one ticket. The paid sum is the explainSum
        // already set on the real-name row, and the park comes from the gate's zone when that zone
        // exists. accountType must be numeric for Long.parseLong, and a ticket model must exist
        // for the detail's rate code.
        TktOrderLog log = new TktOrderLog();
        log.setServiceCode(orderDetail.getCorpCode());
        log.setOrderId(orderDetail.getOrderId());
        log.setTradeType(SysParamEnum.TRADE_TYPE2_4.getKey());
        log.setTicketId(orderDetail.getModelId());
        log.setRateCode(orderDetail.getRateCode());
        log.setRateName(orderDetail.getRateName());
        log.setTicketModelPrice(orderDetail.getPrice());
        log.setAmount(1L);
        log.setPaySum(m.getExplainSum());
        log.setPayGateway(order.getPayType());
        log.setRemark("闸机检票");
        log.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
        log.setBalanceFlag(EnumBool.FALSE.value);
        log.setTransNo(order.getOrderNo());
        //景区id和名称
   		TktParkZone tktParkZone = tktParkZoneBiz.get(gate.getParkZoneId());
   		if(tktParkZone != null){
   			
   			log.setParkName(tktParkZone.getParkName());
   			log.setParkId(tktParkZone.getParkId());
   		}

        TktTicketModel ticket = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
        String ticketModelKind = ticket.getTicketKind();
        log.setTicketModelKind(ticketModelKind);
        // Six cinema ticket-kind keys map to their display names; any other kind leaves the name
        // empty.
        String ticketKindName = "";
        if (SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
        } else if (SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
        } else if (SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
        } else if (SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
        } else if (SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
        } else if (SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
        }
        log.setTicketKindName(ticketKindName);
        log.setWayType(order.getWayType());
        tktOrderLogBiz.insert(log);
    }
    
    public List<TktTradeBarcodeVo> queryPreOrder(String barCode, String orderNo,String preBeginDate,String preEndDate ) {
        // Prepaid-order barcodes matching barcode, order number and a pre-order date range, as
        // filtered by the queryPreOrder statement.
        return this.mapper.queryPreOrder(barCode,orderNo,preBeginDate,preEndDate);
    }

    @Transactional
    public void checkPreOrder(List<PreOrderDTO> preOrderDTOS,String checkDate){
        // For each pre-order, every comma-separated barcode id is marked used on checkDate and
        // takes one from its detail's remaining count. The order's status is then recomputed, and
        // one TktOrderLog is written per distinct detail.
        for(PreOrderDTO preOrder:preOrderDTOS){
            Long orderId = preOrder.getOrderId();
            OrderInfo orderInfo = orderInfoBiz.get(orderId);
            String[] barIds=preOrder.getBarIds().split(",");
            for(int i=0;i<barIds.length;i++){
                String barId=barIds[i];
                TktTradeBarcode barcode=updateBarCode(barId,checkDate);
                updateOrderDetail(barcode);
            }
            List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            // Remaining amounts of all the order's details are summed; an empty list counts as 0.
            // Left counts 2 and 0 give 2, which keeps the order CHECKING, while a total of 0 marks
            // it CHECKED and finished.
            Long allLeftAmount = orderDetails.stream().map(OrderDetail::getLeftAmount).reduce((a,b)->a+b).orElse(0L);
            if(allLeftAmount>0){
                orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
            }else{
                orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            }
            orderInfoBiz.update(orderInfo);

            // The pos code comes from the TktTradeDtl row that shares the detail's id. The same
            // OrderParamsDTO is reused, and its pos code is overwritten for each detail.
            List<OrderDetail> details = getDetailsByBarIds(barIds);
            OrderParamsDTO orderParamsDTO = new OrderParamsDTO();
            orderParamsDTO.setSellerId(orderInfo.getOperatorId());
            for(OrderDetail detail:details){
                TktTradeDtl tktTradeDtl = tktTradeDtlBiz.get(detail.getId());
                orderParamsDTO.setPosCode(tktTradeDtl.getPosCode());
                TktOrderLog tktOrderLog = pwOrderFactory.getCommonTktOrderLog(orderInfo,detail,orderParamsDTO);
                tktOrderLogBiz.save(tktOrderLog);
            }
        }
    }

    /**
     * 签单入账
     * @param barcodeIds
     * @param realName
     * @param payType
     * @param checkDate
     * @param lecturerIds
     * @return
     */
    @Transactional
    public String checkPreOrder(String[] barcodeIds,String realName,String payType,Date checkDate,String[] lecturerIds,TktPos tktPos){
        // Settles selected barcodes and lecturer records as a signed bill. The steps run in order:
        // team-order check, lecturer check, lecturer SingTrans rows, screening of already checked
        // barcodes, write-off, barcode SingTrans rows, and finally the order log. SingTrans rows
        // are written only when payType is ADVANCE, and payType must be non-null whenever either
        // list is non-empty.
        if(barcodeIds != null&& barcodeIds.length > 0){
            //判断是否是个人微信签单和团队信息
            int count = this.mapper.checkOrderInfo(barcodeIds);
            // A count above zero from checkOrderInfo means some selected barcode is not on a team
            // order, and the whole settlement is refused before anything is written.
            if(count > 0){
                throw new BusinessException("只有团队订单支持签单支付，请重新选择！");
            }
        }
        //选择点评人信息
        if(lecturerIds != null && lecturerIds.length > 0){
            //验证是否存在业务数据
            this.mapper.checkLecturer(lecturerIds);
            //签单入账 新增
            if(payType.equals(PayTypeEnum.ADVANCE.getKey())){
                for(String lecturerId : lecturerIds) {
                    this.saveSingTrans(null, lecturerId);
                }

            }
        }
        //选择条码
        if(barcodeIds != null && barcodeIds.length > 0){
            //判断是否已经核销
            List<String> newBarcodeIds = this.mapper.screeningUnCheckdBarCodes(barcodeIds);
            // Every selected barcode must still be unchecked. Three selected with two unchecked
            // makes the sizes differ (2 against 3), and the request is rejected before the
            // write-off.
            if(newBarcodeIds == null || newBarcodeIds.size() == 0){
                throw new BusinessException("已经核销！！");
            }
            if(newBarcodeIds.size() != barcodeIds.length){
                throw new BusinessException("存在已经核销记录，请重新选择！");
            }
            // The screened ids are copied back into the caller's array in the order the mapper
            // returned them; the sizes were just checked to be equal.
            int i = 0;
            for(String id : newBarcodeIds){
                barcodeIds[i] = id;
                i++;
            }

        	//核销
            this.mapper.checkBarCodes(barcodeIds);

            // 签单入账 新增
            if(payType.equals(PayTypeEnum.ADVANCE.getKey())){
                for(String barcodeId : barcodeIds) {
                    this.saveSingTrans(barcodeId, null);
                }

            }

            this.mapper.checkOrderLog(barcodeIds,realName,payType,checkDate,tktPos);
        }
        return "入账成功";
    }

    /**
     * 签单入账
     * 记录签单的信息
     * lecturerId 点评人ID
     * barcodeId 条码ID
     */
    public void saveSingTrans(String barcodeId,String lecturerId){
        // Records one signed-bill entry for either a barcode or a lecturer order. For a barcode
        // the total and unverified amount are unit price times ticketNoCount, e.g. 50 × 4 = 200;
        // for a lecturer order both are its price. The id must name an existing record, and if
        // both ids are given the lecturer values win.
        SingTrans singTrans = new SingTrans();
        OrderInfo orderInfo = null;

        if(null != barcodeId) {
            TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.get(Long.parseLong(barcodeId));
            if (null != tktTradeBarcode) {
                orderInfo = orderInfoBiz.get(tktTradeBarcode.getOrderId());
            }
            singTrans.setTotalSum(tktTradeBarcode.getTicketModelPrice().multiply(new BigDecimal(tktTradeBarcode.getTicketNoCount().toString())));
            singTrans.setLeftVerify(tktTradeBarcode.getTicketModelPrice().multiply(new BigDecimal(tktTradeBarcode.getTicketNoCount().toString())));
        }
        if(null != lecturerId) {
            LecturerOrder lecturerOrder = lecturerOrderBiz.get(Long.parseLong(lecturerId));
            if (null != lecturerOrder) {
                orderInfo = orderInfoBiz.get(lecturerOrder.getOrderId());
            }
            singTrans.setTotalSum(lecturerOrder.getPrice());
            singTrans.setLeftVerify(lecturerOrder.getPrice());
        }
        // Without an order, neither the buyer nor the order number is known, so the entry is
        // refused before saving.
        if(null == orderInfo){
            throw new BusinessException("无效的订单信息!");
        }
        singTrans.setTravelId(orderInfo.getBuyerId());
        singTrans.setOrderNo(orderInfo.getOrderNo());
        singTrans.setTravelName(orderInfo.getBuyerName());
        // A new entry starts with nothing verified and status 0.
        singTrans.setAlreadyVerify(new BigDecimal(0));
        singTrans.setVerifyStatus(0L);
        singTransBiz.save(singTrans);
    }

    /**
     * Returns the distinct order details behind the barcode ids, in first-seen order. For ids a
     * (detail 1), b (detail 1) and c (detail 2) the result is [detail 1, detail 2]. barIds must be
     * non-empty, since index 0 is read first.
     */
    private List<OrderDetail> getDetailsByBarIds(String[] barIds){
        List<OrderDetail> details = new ArrayList<>();
        TktTradeBarcode  barcode0 = this.get(Long.valueOf(barIds[0]));
        OrderDetail orderDetail = orderDetailBiz.get(barcode0.getOrderDetailId());
        details.add(orderDetail);
        for(int i=0;i<barIds.length;i++){
            TktTradeBarcode barcode = this.get(Long.valueOf(barIds[i]));
            if(details.stream().noneMatch(d -> Objects.equals(d.getId(), barcode.getOrderDetailId()))){
                details.add(orderDetailBiz.get(barcode.getOrderDetailId()));
            }
        }
        return details;
    }
    
    /**
     * Moves one ticket from left to checked. Left 1 becomes 0, which marks the detail CHECKED; any
     * other result keeps it CHECKING.
     */
    private void updateOrderDetail(TktTradeBarcode barcode){
        OrderDetail orderDetail = orderDetailBiz.get(barcode.getOrderDetailId());
        Long checkAmount = orderDetail.getCheckAmount();
        Long leftAmount = orderDetail.getLeftAmount();
        orderDetail.setCheckAmount(checkAmount+1);
        orderDetail.setLeftAmount(leftAmount-1);
        if(orderDetail.getLeftAmount()==0){
            orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
        }else{
            orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
        }
        orderDetailBiz.update(orderDetail);
    }

    /**
     * Sets lastCheckTime from a yyyy-MM-dd date at midnight and flags the barcode used;
     * firstCheckTime is not touched.
     */
    private TktTradeBarcode updateBarCode(String barId, String checkDate) {
        TktTradeBarcode barcode = get(Long.valueOf(barId));
        barcode.setLastCheckTime(DateUtil.parse(checkDate,"yyyy-MM-dd"));
        barcode.setUesedFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
        update(barcode);
        return barcode;
    }

	/**
	 * Finds successful, unrefunded orders that have no barcodes. Without an order number it scans
	 * paid orders whose start time falls in [day D, D + 1) and skips window, machine, unsuccessful
	 * and refunded ones. With an order number it throws for an unsuccessful or refunded order and
	 * returns it only if it is neither window nor machine and has no barcodes.
	 */
	public List<OrderInfo> getOrderByOrderAndDate(String orderNo,
			String date) {
		List<OrderInfo> orderInfos = new ArrayList<>();
		if("".equals(orderNo)||null == orderNo){
			DateTime parse = DateUtil.parse(date,"yyyy-MM-dd");
			Example example = new Example(TktSellerSign.class);
        Example.Criteria criteria = example.createCriteria();
        	criteria.andCondition("pay_status =", PayStatusEnum.PAID.getKey());
        	criteria.andCondition("start_time>=", DateUtil.format(parse,"yyyy-MM-dd"));
        	criteria.andCondition("start_time<", DateUtil.format(DateUtil.offsetDay(parse,1),"yyyy-MM-dd"));
			// A single page of size 999999999 is requested so that every order of the day is read
			// in one call.
			Page page = new Page(0,999999999);
			page.setPage(1);
			DataGrid<OrderInfo> infoDataGrid = orderInfoBiz.page(example, page);
			List<OrderInfo> list = infoDataGrid.getRows();
    		for (OrderInfo order : list) {
    			if(WayTypeEnum.WINDOW.getKey().equals(order.getWayType())
    					||WayTypeEnum.MACHINE.getKey().equals(order.getWayType())){
    				continue;
    			}
    			if(!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(order.getOrderStatus())){
    				continue;
    			}if(!RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey().equals(order.getRefundStatus())){
    				continue;
    			}
    			List<TktTradeBarcode> barcodes = getBarCodesByOrder(order);
    			if(barcodes.size()==0){
    				orderInfos.add(order);
    			}
    			
    		}
    		
		}else{
			OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderNo);
			if(!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(orderInfo.getOrderStatus())){
				throw new BusinessException("该订单不是成功订单");
			}
			if(!RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey().equals(orderInfo.getRefundStatus())){
				throw new BusinessException("该订单已退单");
			}
			if(!WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
					&&!WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType())){
				List<TktTradeBarcode> list = getBarCodesByOrder(orderInfo);
				if(list.size()==0){
					orderInfos.add(orderInfo);
				}
			}
		}
		
		return orderInfos;
	}
    //获取该订单下的条码
    private List<TktTradeBarcode> getBarCodesByOrder(OrderInfo orderInfo) {
    	// Counts only barcodes not flagged deleted, so an order whose barcodes are all deleted
    	// still qualifies as barcode-less.
    	TktTradeBarcode barcode = new TktTradeBarcode();
    	barcode.setOrderId(orderInfo.getId());
    	barcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		return this.mapper.getBarCodesByOrder(barcode);
	}

    /** 说明: 获取到流水，和条码
     *
     * @param orderId
     * @param orderDetailId
     * @return
     */
    public Map<String,Object> queryTransBarcodes(Long orderId,Long orderDetailId){
        // Returns the pay type and paid sum from the order's pay record together with the detail's
        // barcodes, each with readable park names and a usage label. The order must exist, and a
        // pay record is expected for its pay order number.
        Map<String,Object> map = new HashMap<>();
        OrderInfo orderInfo = orderInfoBiz.get(orderId);
        if(null == orderInfo){
            throw new BusinessException("订单不存在");
        }
        PayOrderDO payOrder = payOrderBiz.getByOrderNo(orderInfo.getPayOrderNo());
        //支付方式和支付金额
        map.put("payType",payOrder.getPayTypeView());
        map.put("paySum",payOrder.getPaySum());
        //查询条码
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setOrderId(orderId);
        tktTradeBarcode.setOrderDetailId(orderDetailId);
        List<TktTradeBarcodeVo> barcodeVos = this.mapper.queryTransBarcodes(tktTradeBarcode);
        if(barcodeVos.size()>0){
            for (TktTradeBarcodeVo barcodeVo:barcodeVos){
                //解析景区
                String parkCodeList = barcodeVo.getParkCodeList();
                StringBuffer parkCodeListStr = new StringBuffer();
                String[] parkCodeArr = parkCodeList.split(",");
                for(int i=0;i<parkCodeArr.length;i++){
                    String parkName = parkZoneBiz.get(Long.valueOf(parkCodeArr[i])).getParkName();
                    parkCodeListStr.append(parkName+",");
                }
                parkCodeList = parkCodeListStr.toString().substring(0,parkCodeListStr.toString().length()-1);
                barcodeVo.setParkCodeList(parkCodeList);
                //解析是否使用
                if(SysParamEnum.BASE_STATUS_FALSE.getKey().equals(barcodeVo.getUesedFlag())
                        &&SysParamEnum.BASE_STATUS_FALSE.getKey().equals(barcodeVo.getRefundFlag())){
                    barcodeVo.setUesedFlag("未使用");
                }else if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(barcodeVo.getUesedFlag())){
                    barcodeVo.setUesedFlag("已使用");
                }else if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(barcodeVo.getRefundFlag())){
                    barcodeVo.setUesedFlag("已退单");
                }
            }
        }
        map.put("barCodes",barcodeVos);
        return map;
    }

    public void saveBarCodes(List<TktTradeBarcode> tktTradeBarcodes) {
        // Batch insert of the given barcodes through the saveBarCodes statement.
        this.mapper.saveBarCodes(tktTradeBarcodes);
    }

    public void deleteByIds(List<Long> oldBarIds) {
        // Removes the barcodes with the given ids through the mapper's deleteByIds statement.
        this.mapper.deleteByIds(oldBarIds);
    }

    public void updateByOrderId(TktTradeBarcode ttb) {
        // Updates barcodes by the order id carried in ttb, with the changed columns chosen by the
        // updateByOrderId statement.
        this.mapper.updateByOrderId(ttb);
    }

    public void updateBarcodes(List<TktTradeBarcode> barcodes) {
        // Batch update of the given barcode rows through the updateBarcodes statement.
        this.mapper.updateBarcodes(barcodes);

    }

    /**
     * Collects the barcodes of each detail with listByOrderId, in the order the details are given.
     */
    public List<TktTradeBarcode> listByOrderDetail(Long orderId, List<OrderDetail> orderDetailList) {
        List<TktTradeBarcode> result = new ArrayList<>();
        orderDetailList.forEach(d->result.addAll(this.listByOrderId(orderId,d.getOrderDetailNo())));
        return result;
    }

    /** 说明: 根据订单ID和子订单号获取条码
     *
     * @param orderId
     * @param orderDetailNo
     * @return
     */
    public List<TktTradeBarcode> listByOrderId(Long orderId, String orderDetailNo) {
        // A given orderId with an empty detail number is rejected. The detail is then looked up by
        // its number, and only non-null ids are placed in the filter.
        if (null != orderId && StrUtil.isEmpty(orderDetailNo)) {
            throw new BusinessException("订单ID、子订单号都不能为空");
        }
        OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderDetailNo);
        
        TktTradeBarcode filter = new TktTradeBarcode();
        if (orderId != null) {
            filter.setOrderId(orderId);
        }
        if (orderDetail.getId() != null) {
            filter.setOrderDetailId(orderDetail.getId());
        }
        return this.list(filter);
    }


    /**
     * 统计源订单中已使用票
     */
    public Long countUsedRow(Long orderId,Long orderDetailId) {
        // Count of used barcodes for the order and detail, as computed by countUsedRow.
        return this.mapper.countUsedRow(orderId,orderDetailId);
    }

    public List<TktTradeBarcodeVo> getAdvanceList(String orderIds) {
        return null;
    }

    /**
     * OTA orders build their transaction info from the order itself, with "---" as the transaction
     * number; other accounts ask orderInfoBiz. Each barcode then gets single, team and e-commerce
     * print model ids from its ticket model. Rows without a model also miss teamType and
     * accountType.
     */
    public PayAndBarsVo queryPayAndBarCodes(WindowParamVo windowParamVo) {
        PayAndBarsVo payAndBarsVo = new PayAndBarsVo();
        OrderInfo orderInfo = orderInfoBiz.get(windowParamVo.getOrderId());
        TktTransInfoVo transInfoVo = new TktTransInfoVo();
        if(OrderAccountTypeEnum.OTA.getKey().equals(orderInfo.getAccountType())){
            transInfoVo.setTransNo("---");
            transInfoVo.setGateway(orderInfo.getPayTypeView());
            transInfoVo.setPayAmount(orderInfo.getOrderSum());
            transInfoVo.setRemark(orderInfo.getRemark());
        }else{
            transInfoVo = orderInfoBiz.queryTransInfo(windowParamVo);
        }
        List<TktTradeBarcodeVo> barcodeVos = this.mapper.queryBarCodes(windowParamVo.getOrderId(),windowParamVo.getOrderDetailId());
        for (TktTradeBarcodeVo barcodeVo : barcodeVos) {
            TktTicketModel byRateCode = tktTicketModelBiz.getByRateCode(barcodeVo.getRateCode());
            if(null != byRateCode){
                barcodeVo.setSkPrintModelId(byRateCode.getSinglePrintModelId());
                barcodeVo.setTdPrintModelId(byRateCode.getTeamPrintModelId());
                barcodeVo.setDsPrintModelId(byRateCode.getElectricityPrintModelId());
                barcodeVo.setTeamType(orderInfo.getTeamType());
                barcodeVo.setAccountType(orderInfo.getAccountType());
            }
        }
        payAndBarsVo.setTktTransInfoVo(transInfoVo);
        payAndBarsVo.setBarcodeVos(barcodeVos);
        return payAndBarsVo;
    }

    /**
     * Barcode rows come first and lecturer rows are appended after them, in one list.
     */
    public List<TktProBarcodeVo> listPreBarcode(String[] orderIds) {
        List<TktProBarcodeVo> lecturerList = this.mapper.listLecturer(orderIds);
        List<TktProBarcodeVo> preBarcodeList = this.mapper.listPreBarcode(orderIds);
        preBarcodeList.addAll(lecturerList);
        return preBarcodeList;
    }

    public List<TktProOrderVo> listPreOrder(String orderNo,String barcode,String preStartTime,String preEndTime,String queryType){
        // Pre-order listing filtered by order number, barcode, a time range and queryType, as
        // handled by the listPreOrder statement.
        return this.mapper.listPreOrder(orderNo,barcode,preStartTime,preEndTime,queryType);
    }

    /**
     * Splits one checked barcode's revenue among parks. The barcode is flagged as divided and
     * saved first; each rule of its ticket with divMethod "0" then yields a TktTradeDiv row. The
     * method is transactional.
     */
    @Transactional
    public void tradeDiv(TradeDivSendDto tradeDivSendDto) {
        Assert.isNull(tradeDivSendDto.getBarId(),"条形码ID不能为空!");
        TktTradeBarcode bar = get(tradeDivSendDto.getBarId());
        Assert.isNull(bar,"未查询到有效的条形码");
        bar.setDivFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
        update(bar);
        log.info("====================检票分成业务开始,barId:{},barCode:{},rateName:{}",bar.getId(),bar.getBarcode(),bar.getRateName());
        TktTicketModel tktTicketModel = tktTicketModelBiz.get(bar.getTicketId());
        Assert.isNull(tktTicketModel,"未查询到票型!");
        //检票分成
        List<TktTicketDivRule> tktTicketDivRules = tktTicketDivRuleBiz.getByTicketId(bar.getTicketId());
        tktTicketDivRules.stream().forEach(tktTicketDivRule -> {
            if("0".equals(tktTicketDivRule.getDivMethod())){
                log.info("====================检票分成,parkCode:{}",tktTicketDivRule.getParkCode());
                TktParkZone parkZone = parkZoneBiz.getByCode(tktTicketDivRule.getParkCode());
                BigDecimal divMoney = tktTicketDivRule.getDivMoney();
                TktTradeDiv tktTradeDiv = new TktTradeDiv();
                tktTradeDiv.setBarcode(bar.getBarcode());
                tktTradeDiv.setDivideMoney(divMoney);
                tktTradeDiv.setDividTime(new Date());
                // parkCode is stored as the park id, so rule park codes must be numeric for
                // Long.valueOf.
                tktTradeDiv.setParkId(Long.valueOf(tktTicketDivRule.getParkCode()));
                tktTradeDiv.setRateCode(bar.getRateCode());
                tktTradeDiv.setRefundFlag("F");
                tktTradeDiv.setOrderId(bar.getOrderId()+"");
                tktTradeDiv.setRateName(bar.getRateName());
                tktTradeDiv.setTicketModelPrice(bar.getTicketModelPrice());
                tktTradeDiv.setTicketCount(bar.getTicketCount());
                tktTradeDiv.setTicketType(tktTicketDivRule.getTicketType());
                tktTradeDiv.setTicketId(bar.getTicketId());
                // Total share is the rule's amount times the barcode's ticketCount, e.g. 15 × 2 =
                // 30.
                tktTradeDiv.setDivideTotal(divMoney.multiply(new BigDecimal(bar.getTicketCount()+"")));
                //防止没数据报错
                if(parkZone != null){
                    tktTradeDiv.setParkName(parkZone.getParkName());
                    tktTradeDiv.setRemark(parkZone.getParkName()+ "分成:"+divMoney);
                }
                tktTradeDiv.setOptorCode(tradeDivSendDto.getGateNo());

                tktTradeDivBiz.save(tktTradeDiv);

            }
        });
        log.info("====================检票分成业务结束");
    }

    /**
     * @Title getTktTradeBarcodeCount
     * @Description 获取对应总数
     */
    public Integer getTktTradeBarcodeCount(BaseReq baseReq) {
        // Row count for the query built from baseReq by getTktTradeBarcodeCount.
        return this.mapper.getTktTradeBarcodeCount(baseReq);
    }

    /**
     * @Title getTktTradeBarcode
     * @Description 获取信息
     */
    public List<EsbTktTradeBarcodeVo> getTktTradeBarcode(BaseReq baseReq) {
        // Barcode rows for the same baseReq, mapped to EsbTktTradeBarcodeVo.
        return this.mapper.getTktTradeBarcode(baseReq);
    }

    /**
     * @Description 保存实名制身份证
     */
    @Transactional
    public List<TktIdentityType> doSaveIdentity(TktTradeBarcode barcode) {
        List<TktIdentityType> tktIdentityTypes = new ArrayList<TktIdentityType>();
        TktTicketModel byRateCode = tktTicketModelBiz.getByRateCode(barcode.getRateCode());
        // For COMMON client type the real-name flag is cleared on the fetched model object, so
        // such barcodes always take the single-row path at the end.
        if(OrderTeamTypeEnum.COMMON.getKey().equals(barcode.getClientType())){
            byRateCode.setSaleRegIdcard(SysParamEnum.BASE_STATUS_FALSE.getKey());
        }
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getSaleRegIdcard())){
            //如果是多人散客，则转入订单详情人信息
            List<OrderDetailModel> orderDetailModelByOrderDetailNo = this.orderDetailModelBiz.getByOrderDetailId(barcode.getOrderDetailId());
            //如果当前订单详情下有实名信息，则按照人-条码-身份证的关系进行检验
            if(null != orderDetailModelByOrderDetailNo && orderDetailModelByOrderDetailNo.size()>0){
                for (OrderDetailModel orderDetailModel:orderDetailModelByOrderDetailNo){
                    TktIdentityType tktIdentityType = new TktIdentityType();
                    tktIdentityType.setCardNum(orderDetailModel.getIdcardNo());//实名制身份证
                    tktIdentityType.setBarCode(barcode.getBarcode());//条码
                    tktIdentityType.setTempType(OrderTeamTypeEnum.COMMON.getKey());//固定枚举
                    tktIdentityType.setServiceCode(barcode.getServiceCode());//租户Id
                    tktIdentityType.setIccardId(barcode.getOrderId());//订单Id
                    tktIdentityType.setAvailableFalg(1l);//是否可用
                    tktIdentityType.setCreateBy(barcode.getCreateBy());//创建人
                    tktIdentityType.setCreateTime(new Date());//创建时间
                    tktIdentityType.setModifyBy(barcode.getCreateBy());//修改人
                    tktIdentityType.setModifyTime(new Date());//修改时间
                    tktIdentityType.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
                    //查询缓存是否修改过人脸
                    String key = "real"+barcode.getOrderId()+barcode.getCertNo();//缓存key
                    OrderDetailModel oDModel = (OrderDetailModel) redisTemplate.opsForValue().get(key);
                    // isChanged must be non-null when a cached entry exists, because equals is
                    // called on it.
                    if(null != oDModel && oDModel.getIsChanged().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())){
                        tktIdentityType.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());//使用更新人脸
                    }
                    //更新为主票身份证
                    if(null != oDModel && null != oDModel.getMainIdcard()){
                        tktIdentityType.setCardNum(oDModel.getMainIdcard());
                    }
                    tktIdentityTypes.add(tktIdentityType);
                }
            }else{
                // Real-name ticket without model rows: a single row uses the barcode's own cert
                // number.
                TktIdentityType tktIdentityType = new TktIdentityType();
                tktIdentityType.setCardNum(barcode.getCertNo());//实名制身份证
                tktIdentityType.setBarCode(barcode.getBarcode());//条码
                tktIdentityType.setTempType(OrderTeamTypeEnum.COMMON.getKey());//固定枚举
                tktIdentityType.setServiceCode(barcode.getServiceCode());//租户Id
                tktIdentityType.setIccardId(barcode.getOrderId());//订单Id
                tktIdentityType.setAvailableFalg(1l);//是否可用
                tktIdentityType.setCreateBy(barcode.getCreateBy());//创建人
                tktIdentityType.setCreateTime(new Date());//创建时间
                tktIdentityType.setModifyBy(barcode.getCreateBy());//修改人
                tktIdentityType.setModifyTime(new Date());//修改时间
                tktIdentityType.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
                //查询缓存是否修改过人脸
                String key = "real"+barcode.getOrderId()+barcode.getCertNo();//缓存key
                OrderDetailModel oDModel = (OrderDetailModel) redisTemplate.opsForValue().get(key);
                if(null != oDModel && oDModel.getIsChanged().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())){
                    tktIdentityType.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());//使用更新人脸
                }
                //更新为主票身份证
                if(null != oDModel && null != oDModel.getMainIdcard()){
                    tktIdentityType.setCardNum(oDModel.getMainIdcard());
                }
                tktIdentityTypes.add(tktIdentityType);
            }
        }else{
            //和下单时候存储的一块
            TktIdentityType tktIdentityType = new TktIdentityType();
            tktIdentityType.setCardNum(barcode.getCertNo());//实名制身份证
            tktIdentityType.setBarCode(barcode.getBarcode());//条码
            tktIdentityType.setTempType(OrderTeamTypeEnum.COMMON.getKey());//固定枚举
            tktIdentityType.setServiceCode(barcode.getServiceCode());//租户Id
            tktIdentityType.setIccardId(barcode.getOrderId());//订单Id
            tktIdentityType.setAvailableFalg(1l);//是否可用
            tktIdentityType.setCreateBy(barcode.getCreateBy());//创建人
            tktIdentityType.setCreateTime(new Date());//创建时间
            tktIdentityType.setModifyBy(barcode.getCreateBy());//修改人
            tktIdentityType.setModifyTime(new Date());//修改时间
            tktIdentityType.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
            //查询缓存是否修改过人脸
            String key = "real"+barcode.getOrderId()+barcode.getCertNo();//缓存key
            OrderDetailModel oDModel = (OrderDetailModel) redisTemplate.opsForValue().get(key);
            if(null != oDModel && oDModel.getIsChanged().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())){
                tktIdentityType.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());//使用更新人脸
            }
            //更新为主票身份证
            if(null != oDModel && null != oDModel.getMainIdcard()){
                tktIdentityType.setCardNum(oDModel.getMainIdcard());
            }
            tktIdentityTypes.add(tktIdentityType);
        }
        return tktIdentityTypes;
    }

    public int updateCodes(List<BarCodeVo> barCodeVos) {
        // Batch update from BarCodeVo rows; returns the mapper's affected-row count.
        return this.mapper.updateCodes(barCodeVos);
    }

    public int updateRefundCodes(String[] barCodeVosArr) {
        // Refund update for the given barcode strings; returns the mapper's affected-row count.
        return this.mapper.updateRefundCodes(barCodeVosArr);
    }
    
    public List<String> listAlreadyRefunds(String[] barCodeVosArr){
    	// Returns those of the given barcodes the listAlreadyRefunds statement reports as
    	// refunded.
    	return this.mapper.listAlreadyRefunds(barCodeVosArr);
    }

	public TktTradeBarcode getTktTradeBarcodeInfo(Long orderDetailId,
			String certNo) {
		// get(0) throws IndexOutOfBoundsException on an empty result, so a barcode with this
		// detail and cert number must exist.
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		tktTradeBarcode.setOrderDetailId(orderDetailId);
		tktTradeBarcode.setCertNo(certNo);
		return this.mapper.select(tktTradeBarcode).get(0);
	}
	/**
	 * 根据条件查询电子票信息
	 * */
	public List<TktTradeBarcode> getTktTradeBarcodes(Long orderDetailId,Long orderId){
		
		// Unprinted barcodes of the detail and order, using the TKT_BARCODE_PRINT_F key.
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setOrderDetailId(orderDetailId);
        tktTradeBarcode.setOrderId(orderId);
        tktTradeBarcode.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_F.getKey());
        return this.mapper.select(tktTradeBarcode);
	}

	/**
	 * 获取到需要的人脸数
	 */
    public Long getTotalFaceNum(Long orderId) {
        // Adds amount times maxUsePeople for every detail to a starting value of 10. Details with
        // amounts 2 and 1 and maxima 3 and 2 give 10 + 6 + 2 = 18. A ticket model must exist for
        // each detail's rate code.
        log.info("获取订单下使用人数===开始");
        OrderInfo orderInfo = orderInfoBiz.get(orderId);
        Long totalFaceNum = 10l;
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if(orderDetails != null && orderDetails.size() >0) {
            for(OrderDetail orderDetail : orderDetails) {
                TktTicketModel tktTicketModel = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
                totalFaceNum = totalFaceNum + (orderDetail.getAmount() * tktTicketModel.getMaxUsePeople());
            }
        }
        log.info("获取订单下使用人数:{}", totalFaceNum);
        return totalFaceNum;
    }


    /**
     * Starts at 10 and adds the cuseNum of every check-park row of every barcode on the order. Two
     * barcodes whose rows hold 2 and 1 give 13.
     */
    public Long getWebFaceNum(Long orderId) {

        //根据条码查询条码检票记录查询对应景点使用人数
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setOrderId(orderId);
        Long totalFaceNum = 10l;
        List<TktTradeBarcode> list = this.list(tktTradeBarcode);
        if(list != null && list.size() > 0) {
            for(TktTradeBarcode tradeBarcode : list) {
                List<TktCheckPark> tktCheckParks = this.tktCheckParkBiz.getTktCheckParkInfo(tradeBarcode.getBarcode());
                if(tktCheckParks != null && tktCheckParks.size() > 0) {
                    for(TktCheckPark tktCheckPark : tktCheckParks) {
                        totalFaceNum = totalFaceNum + tktCheckPark.getCuseNum();
                    }
                }
            }
        }
        return totalFaceNum;
    }

    /**
     * 获取时间段内打印的条码数
     */
    public List<Map> getPrintCount(String startTime, String endTime,String sellerId) {
        // Print counts for a seller over a time range, returned by the mapper as one map per row.
        return this.mapper.getPrintCount( startTime,endTime,sellerId);

    }
}
