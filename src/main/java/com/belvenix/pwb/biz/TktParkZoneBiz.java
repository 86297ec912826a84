/*
 * Resolves attractions and builds per-attraction check summaries for a barcode. Id lists arrive as
 * string arrays; each non-blank entry is trimmed and parsed with Long.valueOf, so a non-numeric
 * entry throws NumberFormatException. For each attraction, listByParkCodes combines the attraction
 * row (code and name), the check-counter row from TktCheckParkBiz, and, when no counter exists,
 * the ticket's check rule from TktTicketCheckRuleBiz.
 */
package com.belvenix.pwb.biz;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktParkZoneMapper;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketCheckRule;
import com.belvenix.pwb.vo.TktCheckParkVo;

import tk.mybatis.mapper.entity.Example;

/**
 * 景点
 */
@Service
public class TktParkZoneBiz extends BaseBiz<TktParkZoneMapper, TktParkZone, Long> {

    /**
     * Provides the existing check counters for each barcode and attraction.
     */
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    /**
     * Provides the configured check count that is used when no counter row exists yet.
     */
    @Autowired
    private TktTicketCheckRuleBiz tktTicketCheckRuleBiz;

    /**
     * 按景点编码取未删除的景点，没有时返回 null
     */
    public TktParkZone getByCode(String parkCode) {
        if (StringUtils.isBlank(parkCode)) {
            return null;
        }
        Example example = new Example(TktParkZone.class);
        example.createCriteria().andEqualTo("parkCode", parkCode).andEqualTo("deleted", EnumBool.FALSE.value);
        // If several undeleted rows share a code, the lowest id wins.
        example.orderBy("id").asc();
        List<TktParkZone> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 票型检票景点 ID 列表（逗号拆开的）对应的景点名称，按给出的顺序；查不到的 ID 跳过
     */
    public List<String> getByParkIds(String[] parkIds) {
        List<String> names = new ArrayList<>();
        if (parkIds == null) {
            return names;
        }
        for (String parkId : parkIds) {
            if (StringUtils.isBlank(parkId)) {
                continue;
            }
            // Ids with no row are skipped, so the list of names can be shorter than the input, and
            // positions then no longer line up with it.
            TktParkZone zone = get(Long.valueOf(parkId.trim()));
            if (zone != null) {
                names.add(zone.getParkName());
            }
        }
        return names;
    }

    /**
     * 条码在各检票景点的检票情况：有检票记录时取记录的应检、已检、剩余次数，
     * 没有时按票型检票规则（无规则为 1 次）给出应检次数，已检 0 次
     */
    public List<TktCheckParkVo> listByParkCodes(String[] parkIds, Long orderId, String barcode, Long ticketId) {
        List<TktCheckParkVo> result = new ArrayList<>();
        if (parkIds == null) {
            return result;
        }
        for (String parkIdStr : parkIds) {
            if (StringUtils.isBlank(parkIdStr)) {
                continue;
            }
            Long parkId = Long.valueOf(parkIdStr.trim());
            TktParkZone zone = get(parkId);
            TktCheckParkVo vo = new TktCheckParkVo();
            vo.setParkId(parkId);
            // An entry is still added when the attraction row is missing. Code and name then stay
            // unset, but the counts are filled in.
            if (zone != null) {
                vo.setParkCode(zone.getParkCode());
                vo.setParkName(zone.getParkName());
            }
            // orderId may be null, which matches the barcode at this attraction across any order.
            TktCheckPark checkPark = tktCheckParkBiz.getByOrderBarcodeAndParkId(orderId, barcode, parkId);
            if (checkPark != null) {
                vo.setNeedCheckNum(checkPark.getNeedCheckNum());
                vo.setCheckNum(checkPark.getCheckNum());
                vo.setLeftCheckNum(checkPark.getLeftCheckNum());
            } else {
                // The rule is looked up with the trimmed string id, not the parsed Long.
                TktTicketCheckRule rule = tktTicketCheckRuleBiz.getRuleByTicket(ticketId, parkIdStr.trim());
                // With no rule, or a rule without a count, one check is required. For example, a
                // rule count of 3 gives need 3, checked 0, left 3.
                long need = rule != null && rule.getCheckCount() != null ? rule.getCheckCount() : 1L;
                vo.setNeedCheckNum(need);
                vo.setCheckNum(0L);
                vo.setLeftCheckNum(need);
            }
            result.add(vo);
        }
        return result;
    }
}
