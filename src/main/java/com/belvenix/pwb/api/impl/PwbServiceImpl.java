/*
 * Creates one check barcode for an order line from a map of string values. It resolves the ticket
 * type, fills a new TktTradeBarcode from the map with ticket-type values as defaults, and inserts
 * it. It then saves one check-park row for each park listed on the type, plus the identity rows
 * derived from the barcode. The three writes share one transaction, so a runtime exception in a
 * later save also undoes the barcode insert. PwOrderFactory supplies the barcode and its
 * validation code, TktTicketCheckRuleBiz the per-park check counts, and TktParkZoneBiz the park
 * codes.
 */
package com.belvenix.pwb.api.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.pwb.api.PwbService;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketCheckRuleBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dao.TktTradeBarcodeMapper;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketCheckRule;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;

import cn.hutool.core.date.DateUtil;

@Service
public class PwbServiceImpl implements PwbService {

    @Autowired
    private TktTradeBarcodeMapper tktTradeBarcodeMapper;

    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    /**
     * Gives the per-park check count when the ticket type has check rules switched on.
     */
    @Autowired
    private TktTicketCheckRuleBiz tktTicketCheckRuleBiz;

    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    /**
     * Produces the barcode for a service code and the validation code derived from that barcode.
     */
    @Autowired
    private PwOrderFactory pwOrderFactory;

    /**
     * Builds the identity rows for a saved barcode.
     */
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    /**
     * 键：serviceCode、ticketId、rateCode、rateName、orderId、orderDetailId、clientType、ticketModelPrice、
     * ticketNoCount、name、certNo、certType、beginTime、endTime（yyyy-MM-dd HH:mm:ss）、remark、sellerId、seller
     */
    @Override
    @Transactional
    public TktTradeBarcode doSaveTradeBarCode(Map<String, String> map) {
        TktTicketModel model = null;
        // ticketId is tried first. A blank id, or an id with no row, falls back to a lookup by
        // rateCode. A non-numeric id throws NumberFormatException.
        if (StringUtils.isNotBlank(map.get("ticketId"))) {
            model = tktTicketModelBiz.get(Long.valueOf(map.get("ticketId")));
        }
        if (model == null) {
            model = tktTicketModelBiz.getByRateCode(map.get("rateCode"));
        }
        // Reached when neither key matched; the message shows the rate code even if the lookup was
        // by id.
        if (model == null) {
            throw new BusinessException("票型不存在:" + map.get("rateCode"));
        }
        String serviceCode = map.get("serviceCode");
        // A blank ticket count defaults to 1, and a non-numeric count throws
        // NumberFormatException.
        Long count = StringUtils.isNotBlank(map.get("ticketNoCount")) ? Long.valueOf(map.get("ticketNoCount")) : 1L;
        Date now = new Date();

        TktTradeBarcode barcode = new TktTradeBarcode();
        barcode.setServiceCode(serviceCode);
        barcode.setTicketId(model.getId());
        // Map values that are not blank win over the type's values: an empty rateName takes the
        // type's rate name.
        barcode.setRateCode(StringUtils.defaultIfBlank(map.get("rateCode"), model.getRateCode()));
        barcode.setRateName(StringUtils.defaultIfBlank(map.get("rateName"), model.getRateName()));
        barcode.setOrderId(toLong(map.get("orderId")));
        barcode.setOrderDetailId(toLong(map.get("orderDetailId")));
        // The barcode has to be set first, because the validation code is derived from it.
        barcode.setBarcode(pwOrderFactory.getBarcode(serviceCode));
        barcode.setValidCode(pwOrderFactory.getValidCodeByBarCode(barcode.getBarcode()));
        barcode.setClientType(map.get("clientType"));
        barcode.setName(map.get("name"));
        barcode.setCertNo(map.get("certNo"));
        barcode.setCertType(map.get("certType"));
        // A blank price falls back to the type's price; any other value is parsed as a BigDecimal,
        // such as 88.50.
        barcode.setTicketModelPrice(StringUtils.isNotBlank(map.get("ticketModelPrice"))
                ? new BigDecimal(map.get("ticketModelPrice")) : model.getPrice());
        // The ticket number count and the ticket count both start at the requested count, and
        // checkParks multiplies the latter.
        barcode.setTicketNoCount(count);
        barcode.setTicketCount(count);
        barcode.setUnitCount(model.getUnitCount());
        // Users allowed = minimum users per ticket (1 if unset) × count: a minimum of 2 with 3
        // tickets gives 6.
        barcode.setUserCount((model.getMinUsePeople() != null ? model.getMinUsePeople() : 1L) * count);
        // The type's comma-separated park list is copied here, and checkParks later splits it.
        barcode.setParkCodeList(model.getCheckParkList());
        // Times are parsed in the yyyy-MM-dd HH:mm:ss form; a blank value leaves the time unset.
        if (StringUtils.isNotBlank(map.get("beginTime"))) {
            barcode.setBeginTime(DateUtil.parseDateTime(map.get("beginTime")));
        }
        if (StringUtils.isNotBlank(map.get("endTime"))) {
            barcode.setEndTime(DateUtil.parseDateTime(map.get("endTime")));
        }
        barcode.setRemark(map.get("remark"));
        // sellerId is parsed as an Integer, while the order ids are parsed as Longs.
        if (StringUtils.isNotBlank(map.get("sellerId"))) {
            barcode.setSellerId(Integer.valueOf(map.get("sellerId")));
        }
        barcode.setSeller(map.get("seller"));
        // A new barcode starts unused, not refunded, not printed, enabled and not deleted, with a
        // print count of 0.
        barcode.setUesedFlag(EnumBool.FALSE.value);
        barcode.setRefundFlag(EnumBool.FALSE.value);
        barcode.setPrintFlag(EnumBool.FALSE.value);
        barcode.setEnabledFlag(EnumBool.TRUE.value);
        barcode.setDeleted(EnumBool.FALSE.value);
        barcode.setPrintCount(0L);
        // The seller string is recorded as both creator and modifier.
        barcode.setCreateBy(map.get("seller"));
        barcode.setCreateTime(now);
        barcode.setModifyBy(map.get("seller"));
        barcode.setModifyTime(now);
        // insertSelective writes only the non-null fields, so unset times or seller id leave those
        // columns at their database defaults. The barcode row is written before the rows that
        // point to it.
        tktTradeBarcodeMapper.insertSelective(barcode);

        // The check-park rows copy the barcode's order id, code and counts, so they are built only
        // after the barcode is complete.
        tktCheckParkBiz.batchSave(checkParks(barcode, model, now));
        // doSaveIdentity derives the identity rows from the barcode, and the identity type service
        // saves them.
        tktIdentityTypeBiz.saves(tktTradeBarcodeBiz.doSaveIdentity(barcode));
        return barcode;
    }

    /**
     * 每个检票景点一条：应检次数 = 张数 × 该景点检票规则次数（票型未启用规则或无规则时为 1）
     */
    private List<TktCheckPark> checkParks(TktTradeBarcode barcode, TktTicketModel model, Date now) {
        List<TktCheckPark> parks = new ArrayList<>();
        // A blank park list produces an empty list, so no check-park rows are built.
        if (StringUtils.isBlank(barcode.getParkCodeList())) {
            return parks;
        }
        // The list holds comma-separated park ids, and blank entries are skipped: "3,,5" yields
        // rows for parks 3 and 5.
        for (String parkIdStr : barcode.getParkCodeList().split(",")) {
            if (StringUtils.isBlank(parkIdStr)) {
                continue;
            }
            // Each entry is trimmed and parsed as a Long. A non-numeric entry throws, which rolls
            // the whole transaction back.
            Long parkId = Long.valueOf(parkIdStr.trim());
            long checkCount = 1L;
            // Rules are looked up only when the type's check-rule flag holds the true value. A
            // missing rule or a null count keeps the count at 1.
            if (EnumBool.TRUE.value.equals(model.getCheckRuleFlag())) {
                TktTicketCheckRule rule = tktTicketCheckRuleBiz.getRuleByTicket(model.getId(), parkIdStr.trim());
                if (rule != null && rule.getCheckCount() != null) {
                    checkCount = rule.getCheckCount();
                }
            }
            // The zone is read by the same id, and a missing zone leaves parkCode null.
            TktParkZone zone = tktParkZoneBiz.get(parkId);
            TktCheckPark park = new TktCheckPark();
            park.setOrderId(barcode.getOrderId());
            park.setBarcode(barcode.getBarcode());
            park.setParkId(parkId);
            park.setParkCode(zone != null ? zone.getParkCode() : null);
            // Checks needed = tickets × per-park count: 2 tickets with a rule count of 3 give 6.
            // The remaining count starts at the same value, with 0 checks done.
            park.setNeedCheckNum(barcode.getTicketCount() * checkCount);
            park.setCheckNum(0L);
            park.setLeftCheckNum(barcode.getTicketCount() * checkCount);
            // Every park row gets the barcode's full user count; it is not divided between parks.
            park.setCuseNum(barcode.getUserCount());
            park.setRemark(barcode.getRemark());
            // The service code is stored as the park row's corp code.
            park.setCorpCode(barcode.getServiceCode());
            park.setCreateTime(now);
            park.setModifyTime(now);
            park.setCreateBy(barcode.getCreateBy());
            park.setModifyBy(barcode.getModifyBy());
            park.setDeleted(EnumBool.FALSE.value);
            parks.add(park);
        }
        return parks;
    }

    /**
     * A blank or null value gives null. Any other text is parsed as a Long and throws
     * NumberFormatException if it is not numeric.
     */
    private static Long toLong(String value) {
        return StringUtils.isBlank(value) ? null : Long.valueOf(value);
    }
}
