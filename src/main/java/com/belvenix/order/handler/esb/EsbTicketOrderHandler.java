/*
 * Turns ESB-channel ticket purchases into stored orders and reverses them on refund, inside
 * transactions that roll back on any Exception. saveOrder first validates every product line and
 * builds its OrderDetail, then creates and saves the OrderInfo from those lines. After that it
 * inserts each detail and builds barcodes, per-park check counters (via packTktCheckPark) and
 * identity rows, batch-saving all three only after the loop. Real-name lines get one barcode per
 * visitor; other lines get one barcode for the whole line. refundOrder either cancels named
 * visitors' barcodes completely, or lowers the ticket count on a line's unprinted barcodes and
 * recomputes the park counters to match.
 */
package com.belvenix.order.handler.esb;

import cn.hutool.core.collection.CollectionUtil;

import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.ModelTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StrUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.enums.IdentityTypeEnums;
import com.belvenix.order.handler.TicketOrderHandler;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketCheckRuleBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktTicketCheckRule;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.xiaoleilu.hutool.date.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class EsbTicketOrderHandler extends TicketOrderHandler {
    private static final Logger log = LoggerFactory.getLogger(EsbTicketOrderHandler.class);
    /**
     * Also used by packTktCheckPark and refundOrder to look up the ticket model by rate code,
     * which decides whether per-park check rules apply.
     */
    @Autowired
    protected TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;
    @Autowired
    private TktTicketCheckRuleBiz tktCheckRuleBiz; // 检票点辅助规则
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    /**
     * Fails at the first invalid line with BusinessException; the transaction then undoes every
     * insert already made, including the saved OrderInfo.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        BigDecimal totalPrice = BigDecimal.ZERO;
        TktTicketModel ticket = null;
        // Collects "name + amount + 张," per line. For lines A×2 and B×1 it builds "A2张,B1张,", and
        // the trailing comma is cut before it is stored.
        StringBuffer orderInfoStr = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        // Holds one visitor list per product line, in line order, when a real-name map is present.
        // The second loop reads it with the same index i.
        List<List<RealNameDTO>> visitorList = new ArrayList<>();
        String corpCode = null;
        // First pass: only validates and builds details in memory. Nothing is persisted until the
        // order header exists, because every detail needs its id.
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate;
            Date endDate;
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            // 解析游客信息
            if (preOrderManDTO.getRealNameMap() != null) {
                // The map is keyed by sub-order code. A line with no entry adds null, which the
                // real-name check in the second loop treats as empty.
                List<RealNameDTO> realNameDTOS = preOrderManDTO.getRealNameMap().get(dto.getSubOrderCode());
                visitorList.add(realNameDTOS);
            }
            // 获取门票信息
            ticket = tktTicketModelBiz.getByRateCode(dto.getProductCode());
            // Lookup is by the line's product code, which is used as the rate code.
            AssertUtil.notNull(ticket, "票型不存在或已删除");
            // 判断是否下架
            if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(ticket.getUseFlag())) {
                throw new BusinessException("此票型已下架!");
            }
            // Reassigned on every line, so the order header takes the corp code of the last line.
            corpCode = ticket.getCorpCode();
            // Only negative amounts are rejected; an amount of zero passes.
            if (dto.getAmount() < 0) {
                throw new BusinessException("无效的购买数量");
            }
            // The header total sums the lines' totalPrice, while each detail's price and sums come
            // from the close-price fields.
            totalPrice = totalPrice.add(dto.getTotalPrice());
            OrderDetail detail = new OrderDetail();
            // Check and refund counters start at 0, and the left amount starts at the full
            // purchase amount.
            detail.setCorpCode(corpCode)
                    .setOrderType(ProductEnum.Second.TICKET.getValue())
                    .setOrderNo(preOrderProductDTO.getOrderCode())
                    .setOrderDetailNo(dto.getSubOrderCode())
                    .setExternalOrderNo(dto.getSubThirdCode())
                    .setBuyerAccType(OrderAccountTypeEnum.OTA.getKey())
                    .setOrderInfo(ticket.getRateName())
                    .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                    .setPrice(dto.getClosePrice())
                    .setShowPrice(dto.getClosePrice())
                    .setOrderSum(dto.getCloseTotalPrice())
                    .setPaySum(dto.getCloseTotalPrice())
                    .setModelDependId(1L)
                    .setModelId(ticket.getId())
                    .setModelType(ProductEnum.Second.TICKET.getValue())
                    .setModelCode(dto.getProductCode())
                    .setRateId(0L)
                    .setRateCode(ticket.getRateCode())
                    .setRateName(ticket.getRateName())
                    .setAmount(dto.getAmount())
                    .setCheckAmount(0L)
                    .setRefundAmount(0L)
                    .setLeftAmount(dto.getAmount())
                    .setStartDate(startDate)
                    .setEndDate(endDate)
                    .setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
                    .setComprisePrice(BigDecimal.ZERO)
                    .setConfirmStatus(ConfirmStatusEnum.CONFIRM_SUCCESS.getKey())
                    .setPromoteCode("")
                    .setIsPresell(preOrderProductDTO.getIsPresell())
                    .setTicketClass(ticket.getTicketClass());
            // 是否实名制
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(dto.getIsCertAuth())) {
                // 按每张门票
                detail.setPrintType(ModelTypeEnum.ONE.getKey());
            } else {
                // 按每条订单
                detail.setPrintType(ModelTypeEnum.MORE.getKey());
            }
            // Audit fields are stamped with the ESB default key rather than a user.
            detail.setTicketKind(ticket.getTicketKind());
            detail.setCreateBy(DefaultEnum.ESB.getKey());
            detail.setModifyBy(DefaultEnum.ESB.getKey());
            orderDetails.add(detail);
            orderInfoStr.append(ticket.getRateName()).append((dto.getAmount() + "张,"));
        }
        // 构建订单信息
        OrderInfo orderInfo = orderFactory.getEsbOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, corpCode);
        // ticket still refers to the model of the last product line, so the header's kind and
        // class come from that line.
        orderInfo.setTicketKind(ticket.getTicketKind());
        orderInfo.setTicketClass(ticket.getTicketClass());
        String strInfo = orderInfoStr.toString().substring(0, orderInfoStr.toString().length() - 1);
        orderInfo.setOrderInfo(strInfo);
        // An explicit confirm status on the request overrides whatever the factory set.
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }
        // 保存订单信息
        orderInfo = orderInfoBiz.save(orderInfo);
        List<TktTradeBarcode> sumBarcode = new ArrayList<>();
        List<TktCheckPark> tktCheckParks = new ArrayList<>();
        List<TktIdentityType> tktIdentityTypes = new ArrayList<>();
        // Index shared by orderDetails, the request's detail DTOs and visitorList. This works
        // because all three were filled in the same order in the first pass.
        int i = 0;
        for (OrderDetail orderDetail : orderDetails) {
            // 保存订单明细
            orderDetail.setOrderId(orderInfo.getId());
            orderDetailBiz.insert(orderDetail);
            // 保存记数信息
            OrderTicket orderTicket = saveOrderTicket(orderDetail);
            // Reloaded by model id because the ticket variable was left holding the last line's
            // model.
            ticket = tktTicketModelBiz.get(orderDetail.getModelId());
            PreOrderProductDetailDTO detailDTO = preOrderProductDTO.getPreOrderProductDetailDTOS().get(i);
            /* ============ 实名制购票 ============ */
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(detailDTO.getIsCertAuth())) {
                // A real-name line must carry visitors. A missing (null) or empty list rejects the
                // whole order.
                if (CollectionUtil.isEmpty(visitorList.get(i))) {
                    throw new BusinessException("实名制信息为空！");
                }
                List<RealNameDTO> realNameDTOS = visitorList.get(i);
                // More visitors than tickets is allowed; only the first amount entries are used.
                // Amount 3 with 4 visitors uses 3, but amount 3 with 2 visitors throws.
                if (realNameDTOS.size() < orderDetail.getAmount()) {
                    throw new BusinessException("实名制信息数量与购买数量不符！");
                }
                // Each visitor gets its own detail-model row, barcode, park counters and identity
                // row.
                for (int index = 0; index < orderDetail.getAmount(); index++) {
                    RealNameDTO link = realNameDTOS.get(index);
                    // 构建订单游客信息
                    OrderDetailModel detailModel = new OrderDetailModel(orderDetail.getOrderNo(), orderDetail.getId(), orderDetail.getOrderDetailNo(), orderDetail.getRateName(), orderDetail.getModelCode(), ProductEnum.Second.TICKET.getValue(), orderDetail.getPrice(), orderDetail.getStartDate(), link.getName(), link.getPhone(), link.getCardType(), link.getIdCard(), RealNameCheckedTypeEnum.CHECKED_0.getKey(), SysParamEnum.BASE_STATUS_FALSE.getKey());
                    detailModel.setMainIdcardType(link.getIdType());
                    // Stored upper-cased. The same value then goes into the barcode, the identity
                    // row and the later refund lookup by detail id and ID number.
                    detailModel.setMainIdcard(link.getIdNo().toUpperCase());
                    detailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
                    detailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
                    detailModel.setEtNo("");
                    detailModel.setAssistCode("");
                    detailModel.setExplainSum(BigDecimal.ZERO);
                    detailModel.setSafeSum(BigDecimal.ZERO);
                    detailModel.setExplainSum(BigDecimal.ZERO);
                    // Replaces nulls the constructor may leave with empty strings before saving.
                    detailModel.setTelephone(StrUtil.nvl(detailModel.getTelephone(), ""));
                    detailModel.setIdcardType(StrUtil.nvl(detailModel.getIdcardType(), ""));
                    detailModel.setIdcardNo(StrUtil.nvl(detailModel.getIdcardNo(), ""));
                    detailModel.setAge(0);
                    detailModel.setConfirmNo("");
                    detailModel.setRoomNo("");
                    detailModel.setCreateBy(DefaultEnum.ESB.getKey());
                    detailModel.setModifyBy(DefaultEnum.ESB.getKey());
                    orderDetailModelBiz.save(detailModel);
                    log.info("【ESB订单】(实名制) 订单明细：{} 组装条码信息", orderDetail.getOrderDetailNo());
                    // 指定出票，单个条码信息
                    TktTradeBarcode tktTradeBarcode = insertBarcode(ticket, orderInfo, orderDetail, detailModel.getLinkMan(), detailModel.getMainIdcardType(), detailModel.getMainIdcard());
                    // Set before packTktCheckPark, so each park needs 1 × checkCount checks for
                    // this single-ticket barcode.
                    tktTradeBarcode.setUserCount(1L);
                    tktTradeBarcode.setTicketNoCount(1L);
                    sumBarcode.add(tktTradeBarcode);
                    log.info("【ESB订单】(实名制) 订单明细：{} 组装检票景点辅助表", orderDetail.getOrderDetailNo());
                    // 检票成功之后要减少使用次数，初始化游客数量，景点编码，剩余检票次数（TKT_CHECK_PARK）
                    tktCheckParks.addAll(packTktCheckPark(tktTradeBarcode, orderInfo, orderTicket.getCheckNum()));
                    log.info("【ESB订单】(实名制) 订单明细：{} 组装身份特征表", orderDetail.getOrderDetailNo());
                    // Built by hand here, while the non-real-name path gets its identity rows from
                    // doSaveIdentity. Its card number and barcode let refundOrder find and disable
                    // it later.
                    TktIdentityType tktIdentityType = new TktIdentityType();
                    tktIdentityType.setCardNum(detailModel.getMainIdcard());
                    tktIdentityType.setBarCode(tktTradeBarcode.getBarcode());
                    tktIdentityType.setTempType(IdentityTypeEnums.WEB.getKey());
                    tktIdentityType.setServiceCode(tktTradeBarcode.getServiceCode());
                    tktIdentityType.setIccardId(tktTradeBarcode.getOrderId());
                    tktIdentityType.setAvailableFalg(1L);
                    tktIdentityType.setCreateBy(tktTradeBarcode.getCreateBy());
                    tktIdentityType.setCreateTime(new Date());
                    tktIdentityType.setModifyBy(tktTradeBarcode.getCreateBy());
                    tktIdentityType.setModifyTime(new Date());
                    tktIdentityType.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
                    tktIdentityTypes.add(tktIdentityType);
                }
            } else {
                /* ============ 非实名制购票 ============ */
                log.info("【ESB订单】(非实名制) 订单明细：{} 组装条码信息", orderDetail.getOrderDetailNo());
                // Uses the order's contact name and ID, typed as an ID card, because no
                // per-visitor data exists on this path.
                TktTradeBarcode tktTradeBarcode = insertBarcode(ticket, orderInfo, orderDetail, orderInfo.getLinkName(), CardTypeEnum.ID_CARD.getKey(), orderInfo.getLinkIdcard());
                // The head count comes from the ticket model's minimum users, not from the
                // purchase amount.
                tktTradeBarcode.setUserCount((long) ticket.getMinUsePeople());
                sumBarcode.add(tktTradeBarcode);
                // 检票成功之后要减少使用次数，初始化游客数量，景点编码，剩余检票次数（TKT_CHECK_PARK）
                log.info("【ESB订单】(非实名制) 订单明细：{} 组装检票景点辅助表", orderDetail.getOrderDetailNo());
                // The barcode's ticket count is left as built from the detail amount, so the park
                // counters scale with the whole line.
                tktCheckParks.addAll(packTktCheckPark(tktTradeBarcode, orderInfo, orderTicket.getCheckNum()));
                log.info("【ESB订单】(非实名制) 订单明细：{} 组装身份特征表", orderDetail.getOrderDetailNo());
                List<TktIdentityType> identityTypeList = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                for (TktIdentityType tktIdentityType : identityTypeList) {
                    // Overwrites the type on every returned row, so both paths tag identities as
                    // WEB.
                    tktIdentityType.setTempType(IdentityTypeEnums.WEB.getKey());
                }
                tktIdentityTypes.addAll(identityTypeList);
            }
            // Runs for both real-name and non-real-name lines, after the line's barcode data has
            // been built.
            this.saveOrderDetailTeam(orderDetail, detailDTO);
            i++;
        }
        // Barcodes, park counters and identity rows are written in batches after all details. A
        // failure here still rolls back the order and its details.
        tktTradeBarcodeBiz.saveBarCodes(sumBarcode);
        tktCheckParkBiz.batchSave(tktCheckParks);
        tktIdentityTypeBiz.saves(tktIdentityTypes);
        saveOrderOpt("【ESB订单】下单成功", orderInfo, null, "下单成功:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        log.info("订单：{} 下单成功", orderInfo.getOrderNo());
        return orderInfo;
    }

    /**
     * Each refund detail takes one of two paths: one if it names visitors in linkMans, another
     * that works on the detail's barcodes. Any BusinessException aborts and rolls back all refund
     * details.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        Boolean isRefund = false;
        List<OrderRefundDetail> orderRefundDetails = refundOrderSecondDto.getOrderRefundDetails();
        // When true, the already-refunded, already-checked and unknown-state checks are skipped,
        // and so is the used-barcode check below.
        Boolean exceptionRetreat = refundOrderSecondDto.getExceptionRetreat();
        orderRefundDetails.forEach(orderRefundDetail -> {
            if (com.xiaoleilu.hutool.util.StrUtil.isNotEmpty(orderRefundDetail.getLinkMans())) {
                // linkMans is a comma list of OrderDetailModel ids; each id must parse as a Long.
                String [] ids=orderRefundDetail.getLinkMans().split(",");
                for(String id:ids){
                    OrderDetailModel model = orderDetailModelBiz.get(Long.valueOf(id));
                    // 非异常回退才判断
                    if (!exceptionRetreat) {
                        if (model.getRefunded().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())) {
                            throw new BusinessException("【实名制退单】订单" + model.getOrderNo() + " 身份证" + model.getMainIdcard() + "已退票");
                        }
                        if (com.xiaoleilu.hutool.util.StrUtil.equals(RealNameCheckedTypeEnum.CHECKED_1.getKey(), model.getChecked())) {
                            throw new BusinessException("【实名制退单】订单" + model.getOrderNo() + " 身份证" + model.getMainIdcard() + "已检票");
                        }
                        if (com.xiaoleilu.hutool.util.StrUtil.equals(RealNameCheckedTypeEnum.CHECKED_3.getKey(), model.getChecked())) {
                            throw new BusinessException("【实名制退单】订单" + model.getOrderNo() + " 身份证" + model.getMainIdcard() + " 未知状态，不允许退单");
                        }
                    }
                    // Marks the visitor refunded and moves the checked state to CHECKED_2.
                    model.setRefunded(SysParamEnum.BASE_STATUS_TRUE.getKey());
                    model.setChecked(RealNameCheckedTypeEnum.CHECKED_2.getKey());
                    orderDetailModelBiz.update(model);
                    // 将二维码状态修改为退票（TKT_TRADE_BARCODE）
                    TktTradeBarcode tktbarcode = tktTradeBarcodeBiz.getByDetailidCertno(model.getOrderDetailId(), model.getMainIdcard());
                    if (null != tktbarcode) {
                        if (!exceptionRetreat && SysParamEnum.TKT_BARCODE_USED_T.getKey().equals(tktbarcode.getUesedFlag())) {
                            throw new BusinessException("游客已完成检票，退单失败");
                        }
                        // Disables the barcode and zeroes its ticket count, so nothing remains to
                        // check.
                        tktbarcode.setRefundFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
                        tktbarcode.setRefundTime(new Date());
                        tktbarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
                        tktbarcode.setTicketNoCount(0L);
                        tktTradeBarcodeBiz.update(tktbarcode);
                        // Every park listed on the barcode gets both counters set to 0.
                        String[] parkcodes = tktbarcode.getParkCodeList().split(",");
                        for (int i = 0; i < parkcodes.length; i++) {
                            TktCheckPark checkPark = tktCheckParkBiz.getByBarIdAndParkId(tktbarcode.getBarcode(), Long.valueOf(parkcodes[i]));
                            // 全部检票使用次数设置为0
                            checkPark.setNeedCheckNum(0L);
                            checkPark.setLeftCheckNum(0L);
                            tktCheckParkBiz.updateSelectiveById(checkPark);
                        }
                        // 修改身份特征表中信息
                        TktIdentityType identityType = tktIdentityTypeBiz.getByCheckNo(tktbarcode.getBarcode(), null);
                        identityType.setAvailableFalg(0L);
                        tktIdentityTypeBiz.update(identityType);
                    }
                }
            } else {
                OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
                // All barcodes of the detail are fetched. Only unprinted ones (print flag false)
                // are changed, and each of them is lowered by the full refund number.
                List<TktTradeBarcode> barcodes = tktTradeBarcodeBiz.getByOrderDetailId(orderDetail.getId());
                if (CollectionUtil.isNotEmpty(barcodes)) {
                    for (TktTradeBarcode barcode : barcodes) {
                        // 判断条码是否未出票
                        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(barcode.getPrintFlag())) {
                            // For example, 5 tickets with a refund of 2 leaves 3. A refund of 5 or
                            // more drops the count to 0 or below and refunds the whole barcode.
                            barcode.setTicketNoCount(barcode.getTicketNoCount() - orderRefundDetail.getRefundNum());
                            // 没有门票数量，退票
                            if (barcode.getTicketNoCount() <= 0) {
                                barcode.setRefundFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
                                barcode.setRefundTime(new Date());
                                barcode.setEnabledFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
                            }
                            // 减少门票数量
                            tktTradeBarcodeBiz.update(barcode);
                            log.info("【ESB退单】(非实名制) 订单明细：{} 修改检票景点辅助表", orderDetail.getOrderDetailNo());
                            // 修改检票景点时还需查询检票辅助规则
                            String[] parkcodes = barcode.getParkCodeList().split(",");
                            // The check-rule lookup repeats packTktCheckPark's logic, so the
                            // recomputed counters use the same multiplier as when they were
                            // created.
                            TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(barcode.getRateCode());
                            for (int i = 0; i < parkcodes.length; i++) {
                                Long checkCount = 1L;
                                // 检票辅助
                                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getCheckRuleFlag())) {
                                    TktTicketCheckRule tktCheckRule = tktCheckRuleBiz.getRuleByTicket(ticketModel.getId(), parkcodes[i]);
                                    if (null != tktCheckRule) {
                                        checkCount = tktCheckRule.getCheckCount();
                                    }
                                }
                                TktCheckPark checkPark = tktCheckParkBiz.getByBarIdAndParkId(barcode.getBarcode(), Long.valueOf(parkcodes[i]));
                                // 门票数量，为0，则退单
                                if (barcode.getTicketNoCount() <= 0) {
                                    checkPark.setNeedCheckNum(0L);
                                    checkPark.setLeftCheckNum(0L);
                                } else {
                                    // With 3 tickets left, checkCount 2 and refundNum 2, the park
                                    // needs 6 checks, and its left count falls by 4.
                                    checkPark.setNeedCheckNum(barcode.getTicketNoCount() * checkCount);
                                    checkPark.setLeftCheckNum(checkPark.getLeftCheckNum() - orderRefundDetail.getRefundNum() * checkCount);
                                }
                                tktCheckParkBiz.updateSelectiveById(checkPark);
                            }
                        }
                    }
                }
            }
        });
        // isRefund is never reassigned, so the method returns false whenever it completes without
        // an exception.
        return isRefund;
    }

    /**
     * 获取检票景点辅助表list
     *
     * @param barcode
     * @param orderInfo
     * @param checkNum
     * @return
     */
    public List<TktCheckPark> packTktCheckPark(TktTradeBarcode barcode, OrderInfo orderInfo, Long checkNum) {
        List<TktCheckPark> checkParks = new ArrayList<>();
        String[] parkcodes = barcode.getParkCodeList().split(",");
        TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(barcode.getRateCode());
        for (int i = 0; i < parkcodes.length; i++) {
            // Defaults to one check per ticket per park. It is replaced only when the ticket
            // model's rule flag is true and a rule exists for that park.
            Long checkCount = 1L;
            // 检票辅助
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getCheckRuleFlag())) {
                TktTicketCheckRule tktCheckRule = tktCheckRuleBiz.getRuleByTicket(ticketModel.getId(), parkcodes[i]);
                if (null != tktCheckRule) {
                    checkCount = tktCheckRule.getCheckCount();
                }
            }
            TktCheckPark tktCheckPark = new TktCheckPark();
            tktCheckPark.setOrderId(barcode.getOrderId());
            tktCheckPark.setBarcode(barcode.getBarcode());
            tktCheckPark.setParkId(Long.valueOf(parkcodes[i]));
            // The park code is left null when no zone exists for the id.
            tktCheckPark.setParkCode(null != tktParkZoneBiz.get(Long.valueOf(parkcodes[i])) ? tktParkZoneBiz.get(Long.valueOf(parkcodes[i])).getParkCode() : null);
            // Need and left both start at ticketNoCount × checkCount. For example, 3 tickets at a
            // park whose rule says 2 gives 6 checks, and refundOrder later lowers these counts.
            tktCheckPark.setNeedCheckNum(barcode.getTicketNoCount() * checkCount);
            tktCheckPark.setCheckNum(0L);
            tktCheckPark.setLeftCheckNum(barcode.getTicketNoCount() * checkCount);
            tktCheckPark.setCuseNum(barcode.getUserCount());
            tktCheckPark.setRemark(orderInfo.getRemark());
            tktCheckPark.setCorpCode(orderInfo.getServiceCode());
            tktCheckPark.setCreateTime(new Date());
            tktCheckPark.setModifyTime(new Date());
            tktCheckPark.setCreateBy(orderInfo.getCreateBy());
            tktCheckPark.setModifyBy(orderInfo.getModifyBy());
            tktCheckPark.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
            checkParks.add(tktCheckPark);
        }
        return checkParks;
    }

    /**
     * Packs the barcode's fields into a string map for resBarcode, then stamps ESB audit fields on
     * the returned barcode. saveOrder collects the results and saves them together.
     */
    private TktTradeBarcode insertBarcode(TktTicketModel ticket, OrderInfo order, OrderDetail detail, String linkName, String certType, String certNo) {
        Map<String, String> map = new HashMap<>();
        map.put("serviceCode", ticket.getCorpCode());
        map.put("ticketId", ticket.getId() + "");
        map.put("rateCode", ticket.getRateCode());
        map.put("rateName", ticket.getRateName());
        map.put("orderId", order.getId() + "");
        map.put("orderDetailId", detail == null ? "" : detail.getId() + "");
        map.put("tradeType", TradeTypeEnum.SELL.getKey());
        map.put("clientType", order.getAccountType());
        map.put("clientCode", "");
        map.put("clientName", OrderAccountTypeEnum.getValue(order.getAccountType()));
        map.put("ticketModelPrice", ticket.getPrice().toString());
        // The ticket count is the detail amount. The real-name path then overrides it to 1 on each
        // per-visitor barcode.
        map.put("ticketNoCount", detail.getAmount() + "");
        map.put("name", linkName);
        map.put("certNo", certNo);
        map.put("certType", certType);
        map.put("beginTime", DateUtil.formatDateTime(detail.getStartDate()));
        map.put("endTime", DateUtil.formatDateTime(detail.getEndDate()));
        map.put("remark", "");
        map.put("sellerId", order.getOperatorId() + "");
        map.put("seller", order.getOperatorName());
        // The check type comes from the detail's print type, which saveOrder sets from the line's
        // real-name flag.
        map.put("checkType", detail.getPrintType());
        map.put("comboModelCode", "");
        TktTradeBarcode barcode = tktTradeBarcodeBiz.resBarcode(map);
        barcode.setSsmFlag(0L);
        barcode.setCreateBy(DefaultEnum.ESB.getKey());
        barcode.setCreateTime(new Date());
        barcode.setModifyBy(DefaultEnum.ESB.getKey());
        barcode.setModifyTime(new Date());
        return barcode;
    }
}
