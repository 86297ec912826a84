/*
 * Records the voiding of ticket invoices and answers queries over those void records. invaliTicket
 * finds the seller and the point of sale (by MAC address) and checks that the window stock count
 * covers the request. For each ticket number in the run it then marks the stock bill detail
 * invalid and inserts one void row. It may also reassign a stock entry chosen by the configured
 * stock source, and it cuts the stock count by the whole amount once the loop ends. invaliTicketV2
 * only inserts void rows, and the other methods pass straight to mapper queries that list and
 * count voids by time and seller.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.pwb.EnumTicketStatus;
import com.belvenix.common.enums.sto.StoStockTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.DateUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.Response;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktStoStockCountBiz;
import com.belvenix.pwb.dao.TktStoInvaldMapper;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktStoInvald;
import com.belvenix.pwb.entity.TktStoStockCount;
import com.belvenix.pwb.vo.TktStoInvaldVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 库存-票务 作废 业务层实现
 */
@Service
public class TktStoInvaldBiz extends BaseBiz<TktStoInvaldMapper, TktStoInvald, Long> {

    /**
     * Resolves the seller id to the user whose corporation code scopes every stock lookup and
     * every void row written here.
     */
    @Autowired
    private UserInfoBiz userInfoBiz;

    /**
     * Holds the per-window left counts that invaliTicket reads before voiding and decrements
     * afterwards.
     */
    @Autowired
    private TktStoStockCountBiz tktStoStockCountBiz;

    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;

    /**
     * Derives each successive ticket number from the starting invoice number and the loop index.
     */
    @Autowired
    private PwOrderFactory pwOrderFactory;

    @Autowired
    private TktPosBiz tktPosBiz;

    /**
     * Supplies the STO_SOURCE setting that decides which id owns the stock entry reassigned in
     * invaliTicket.
     */
    @Autowired
    private SysParamBiz sysParamBiz;

    /**
     * Gives the park name that invaliTicketV2 copies into each void row.
     */
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    /**
     * 发票作废逻辑方法
     *
     * @param sellerId
     * @param posMac
     * @param invoiceCode
     * @param invoiceNo
     * @param regType
     * @param ticketAmount
     * @param remark
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public Response invaliTicket(final Long sellerId, final String posMac, final String invoiceCode, final String invoiceNo,
                                 final String regType, final Long ticketAmount, final String remark, final String invalidTime) {
        UserInfo userInfo = userInfoBiz.get(sellerId);
        if (userInfo == null) {
            throw new BusinessException("用户信息为空");
        }
        TktPos tktPos = tktPosBiz.getPosByMac(posMac);
        if (tktPos == null) {
            throw new BusinessException("售票点不存在");
        }
        // A null or non-positive amount falls to the last else and fails before any stock is read;
        // for example, 0 throws at once.
        if (ticketAmount != null && ticketAmount > 0) {
            TktStoStockCount tktStoStockCount = tktStoStockCountBiz.getWindowsStockCount(userInfo.getCorpCode(), tktPos.getId(), invoiceCode);
            // A missing count row and a left count of zero both end in the stock-insufficient
            // error below. Otherwise the count must cover the whole request: with 2 left and 3
            // asked, it throws here before any ticket is touched.
            if (null != tktStoStockCount && tktStoStockCount.getLeftCount() > 0) {
                if (tktStoStockCount.getLeftCount() < ticketAmount) {
                    throw new BusinessException("剩余票数：" + tktStoStockCount.getLeftCount() + "张库存不足，请求作废：" + ticketAmount + "张");
                }
                // Each pass handles one ticket: with ticketAmount 3 the loop runs for i = 0, 1, 2,
                // and getInvoice derives each number from invoiceNo and i. Any exception in a
                // later pass rolls back the updates and inserts of earlier passes, because the
                // method is transactional for every Exception.
                for (int i = 0; i < ticketAmount; i++) {
                    //循环票数
                    String currentInvoiceNo = pwOrderFactory.getInvoice(invoiceNo, i);
                    //获取票务库存
                    TktStoBillDtl tktStoBillDtl = tktStoBillDtlBiz.getInvoice(userInfo.getCorpCode(), tktPos.getId(), invoiceCode, currentInvoiceNo);
                    if (tktStoBillDtl == null) {
                        throw new BusinessException("发票:" + invoiceCode + currentInvoiceNo + "不在:" + tktPos.getPosName() + "库存中");
                    }
                    // Matches existing void rows on corporation, ticket type code and ticket code,
                    // so one number cannot be voided twice.
                    if (verifyInvoiceIsInvalid(userInfo.getCorpCode(), invoiceCode, currentInvoiceNo)) {
                        throw new BusinessException("发票:" + invoiceCode + currentInvoiceNo + "已作废");
                    }

                    // Probe entity: it counts bill details of object type 3 with this type code
                    // and ticket code and status 1. The count is taken before this ticket's own
                    // status changes, and it decides below whether another stock entry is
                    // reassigned.
                    TktStoBillDtl tktStoBillDtl1 = new TktStoBillDtl();
                    tktStoBillDtl1.setTicketTypeCode(invoiceCode);
                    tktStoBillDtl1.setObjectType(SysParamEnum.OBJECT_TYPE_3.getKey());
                    tktStoBillDtl1.setTicketCode(currentInvoiceNo);
                    tktStoBillDtl1.setTicketStatus(1L);
                    long stoBillDtls = tktStoBillDtlBiz.queryStoDtlByEntity(tktStoBillDtl1);

                    tktStoBillDtl.setTicketStatus(Long.valueOf(EnumTicketStatus.INVALID.value()));
                    // A non-empty invalidTime must match yyyy-MM-dd HH:mm:ss; a null or empty
                    // value stores the current time as the sell date instead.
                    if (!"".equals(invalidTime) && null != invalidTime){
                        tktStoBillDtl.setSellDate(DateUtil.parse(invalidTime,"yyyy-MM-dd HH:mm:ss"));
                    } else {
                        tktStoBillDtl.setSellDate(new Date());
                    }
                    tktStoBillDtl.setRemark(remark);
                    // Each void row covers exactly one ticket (amount 1), starts unbalanced, and
                    // takes its park from the stock count row rather than from the point of sale.
                    TktStoInvald tktStoInvald = new TktStoInvald();
                    tktStoInvald.setCorpCode(userInfo.getCorpCode());
                    tktStoInvald.setStorageCode(String.valueOf(sellerId));
                    tktStoInvald.setBarcodeType(invoiceCode);
                    tktStoInvald.setTicketCode(currentInvoiceNo);
                    tktStoInvald.setRegType(regType);
                    tktStoInvald.setRemark(remark);
                    tktStoInvald.setTicketAmount(1L);
                    tktStoInvald.setTicketTypeCode(invoiceCode);
                    tktStoInvald.setBalanceFlag(EnumBool.FALSE.value);
                    tktStoInvald.setParkId(tktStoStockCount.getParkId());
                    tktStoInvald.setParkName(tktStoStockCount.getParkName());
                    tktStoInvald.setStockType(StoStockTypeEnum.Stock_Type_Park.getValue());
                    tktStoInvald.setSellerId(sellerId);

                    tktStoBillDtlBiz.update(tktStoBillDtl);
                    insert(tktStoInvald);
                    // When the probe matched, STO_SOURCE picks the owner id: the point of sale id,
                    // the seller id or the park id. Any other value aborts and rolls back the
                    // whole void.
                    if (stoBillDtls > 0) {
                        String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
                        Long stoSourceId = null;
                        if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
                            stoSourceId = tktPos.getId();
                        } else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
                            stoSourceId = sellerId;
                        } else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
                            stoSourceId = tktPos.getParkId();
                        } else {
                            throw new BusinessException("发票操作失败，未找到发票归属");
                        }
                        // The first entry returned for that owner is reloaded by id, set to status
                        // 1 with the current time, and saved; an empty result aborts the whole
                        // void.
                        List<TktStoBillDtl> list = tktStoBillDtlBiz.getStosBySell(stoSourceId, 1L);
                        if (list.size() < 1) {
                            throw new BusinessException("发票作废失败");
                        } else {
                            TktStoBillDtl billDtl1 = list.get(0);
                            billDtl1 = tktStoBillDtlBiz.get(billDtl1.getId());
                            billDtl1.setTicketStatus(1L);
                            billDtl1.setSellDate(new Date());
                            tktStoBillDtlBiz.update(billDtl1);
                        }
                    }
                }
                // Decremented once after the loop by the full amount, so 5 left minus 3 voided
                // leaves 2; this runs only if every ticket succeeded.
                tktStoStockCount.setLeftCount(tktStoStockCount.getLeftCount() - ticketAmount);
                tktStoStockCountBiz.update(tktStoStockCount);
            } else {
                throw new BusinessException(tktPos.getPosName() + "门票库存数量不足");
            }
        } else {
            throw new BusinessException("作废张数不能小于等于0");
        }
        return Response.ApiSuccess("作废成功");
    }

    /**
     * 验证这张发票是否已经作废，true-已作废
     *
     * @param serviceCode
     * @param invoiceCode
     * @param invoiceNo
     * @return
     */
    public boolean verifyInvoiceIsInvalid(String serviceCode, String invoiceCode, String invoiceNo) {
        // Query by example on corporation, ticket type code and ticket code: one match or several
        // both count as already void, and no match returns false.
        TktStoInvald tktStoInvald = new TktStoInvald();
        tktStoInvald.setCorpCode(serviceCode);
        tktStoInvald.setTicketTypeCode(invoiceCode);
        tktStoInvald.setTicketCode(invoiceNo);
        List<TktStoInvald> list = list(tktStoInvald);
        if (CollectionUtil.isEmpty(list)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delegates to the mapper, passing the sign-in and sign-out bounds through as strings.
     */
    public List<TktStoInvaldVo> listVo(String signInTime, String signOutTime, Long sellerId) {
        return mapper.listVo(signInTime, signOutTime, sellerId);
    }

    /**
     * 统计时间门票及售票人统计作废张数
     *
     * @param createTime
     * @param sellerId
     * @return
     */
    public List<TktStoInvaldVo> invalidCount(String createTime, String sellerId) {
        // Mapper query that counts voided tickets for the given creation time and seller.
        return mapper.invalidCount(createTime, sellerId);
    }


    /**
     * 作废查询
     *
     * @param tktStoInvald
     * @param startWork
     * @param entWork
     * @return
     */
    public List<TktStoInvald> listStoInvald(TktStoInvald tktStoInvald, String startWork, String entWork) {
        // Combines the filter fields of the example entity with the start and end work bounds in
        // one mapper query.
        return mapper.listStoInvald(tktStoInvald, startWork, entWork);
    }

    public List<TktStoInvaldVo> listInVo(String signInTime, String signOutTime, Long sellerId, String balanceFlag) {
        return mapper.listInVo(signInTime, signOutTime, sellerId, balanceFlag);
    }


    /**
     * Lighter void path with no stock count, bill detail or duplicate check. It writes one void
     * row per ticket number, numbered by getNextInvoice from invoiceNo and i, so 2 tickets give i
     * = 0 and 1. The park id comes from the point of sale and the park name from its park zone,
     * and unlike invaliTicket it sets no ticket type code or reg type.
     */
    public Response invaliTicketV2(final Long sellerId, final String posMac, final String invoiceNo, final Long ticketAmount, final String remark) {
        UserInfo userInfo = userInfoBiz.get(sellerId);
        if (userInfo == null) {
            throw new BusinessException("用户信息为空");
        }
        TktPos tktPos = tktPosBiz.getPosByMac(posMac);
        if (tktPos == null) {
            throw new BusinessException("售票点不存在");
        }
        if (ticketAmount != null && ticketAmount > 0) {
            TktParkZone tktParkZone = tktParkZoneBiz.get(tktPos.getParkId());
            if (null == tktParkZone) {
                throw new BusinessException("景点不存在");
            }
            for (int i = 0; i < ticketAmount; i++) {
                String currentInvoiceNo = pwOrderFactory.getNextInvoice(invoiceNo, i);
                TktStoInvald tktStoInvald = new TktStoInvald();
                tktStoInvald.setCorpCode(userInfo.getCorpCode());
                tktStoInvald.setStorageCode(String.valueOf(sellerId));
                tktStoInvald.setTicketCode(currentInvoiceNo);
                tktStoInvald.setRemark(remark);
                tktStoInvald.setTicketAmount(1L);
                tktStoInvald.setBalanceFlag(EnumBool.FALSE.value);
                tktStoInvald.setParkId(tktPos.getParkId());
                tktStoInvald.setParkName(tktParkZone.getParkName());
                tktStoInvald.setStockType(StoStockTypeEnum.Stock_Type_Park.getValue());
                tktStoInvald.setSellerId(sellerId);
                insert(tktStoInvald);
            }
        } else {
            throw new BusinessException("作废张数不能小于等于0");
        }
        return Response.ApiSuccess("作废成功");
    }

    /**
     * Returns the mapper's void total for the seller in the given time window as is.
     */
    public Long countByseller(String startTime, String endTime, String sellerId) {
        Long invalidTicketAmount = mapper.countByseller(startTime, endTime, sellerId);
        return  invalidTicketAmount;
    }

    /**
     * Returns the mapper's rows as untyped maps for the given seller and time window.
     */
    public List<Map>  getFeipiaoCount(String startTime, String endTime, String sellerId) {

        return mapper.getFeipiaoCount(startTime, endTime, sellerId);
    }
}
