/*
 * Manages bill stock rows held by a handler. It looks up single bills by type code and number,
 * picks unused bills in order for issuing, lists sold bills, and changes status when bills are
 * issued or returned. Bills sort by type code, then bill number, then id, so issuing takes them in
 * sequence. The sold status comes from a local constant and the unused status from
 * EnumTicketStatus.UNUSE; the write methods are transactional.
 */
package com.belvenix.pwb.biz;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.common.enums.pwb.EnumTicketStatus;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktStoBillDtlMapper;
import com.belvenix.pwb.entity.TktStoBillDtl;

import tk.mybatis.mapper.entity.Example;

/**
 * 票据（发票）库存明细：每张票据一条，经办人（窗口、售票员或景区）名下，未用、已售或作废
 */
@Service
public class TktStoBillDtlBiz extends BaseBiz<TktStoBillDtlMapper, TktStoBillDtl, Long> {

    /** 已售（已使用）的票据状态，与出票、退票处写入的 1 一致 */
    private static final Long TICKET_STATUS_SOLD = 1L;

    /**
     * Builds the unused status as a Long from EnumTicketStatus.UNUSE, matching the Long type
     * compared against ticketStatus.
     */
    private static Long unuseStatus() {
        return Long.valueOf(EnumTicketStatus.UNUSE.value());
    }

    /**
     * 窗口库存中的某张票据（票据代码 + 票据号），没有时返回 null
     */
    public TktStoBillDtl getInvoice(String corpCode, Long posId, String invoiceCode, String invoiceNo) {
        // The window id is used as the handler, so window stock and seller stock share the
        // handleMan column.
        return findInvoice(corpCode, posId, invoiceCode, invoiceNo);
    }

    /**
     * 售票员库存中的某张票据（票据代码 + 票据号），没有时返回 null
     */
    public TktStoBillDtl getWindowInvoice(String corpCode, String sellerId, String invoicePrefix, String invoiceNo) {
        // The seller id arrives as a string and is parsed into the handler id, so a non-numeric
        // value throws NumberFormatException. The invoice prefix serves as the bill type code.
        return findInvoice(corpCode, sellerId == null ? null : Long.valueOf(sellerId), invoicePrefix, invoiceNo);
    }

    /**
     * Matches on handler, type code and number, and narrows by corpCode only when it is not null.
     * If duplicates exist, the lowest id wins.
     */
    private TktStoBillDtl findInvoice(String corpCode, Long handleMan, String ticketTypeCode, String ticketCode) {
        Example example = new Example(TktStoBillDtl.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("handleMan", handleMan).andEqualTo("ticketTypeCode", ticketTypeCode)
                .andEqualTo("ticketCode", ticketCode);
        if (corpCode != null) {
            criteria.andEqualTo("corpCode", corpCode);
        }
        example.orderBy("id").asc();
        List<TktStoBillDtl> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 售票员在时间段内售出的、使用状态为 useStatus 的票据，按票据号先后
     */
    public List<TktStoBillDtl> getSellNum(Date startTime, Date endTime, Long sellerId, String useStatus) {
        Example example = new Example(TktStoBillDtl.class);
        Example.Criteria criteria = example.createCriteria();
        // Only sold bills are included. Both date bounds are inclusive and optional; for example,
        // a null endTime returns everything sold since startTime.
        criteria.andEqualTo("handleMan", sellerId).andEqualTo("ticketStatus", TICKET_STATUS_SOLD);
        if (startTime != null) {
            criteria.andGreaterThanOrEqualTo("sellDate", startTime);
        }
        if (endTime != null) {
            criteria.andLessThanOrEqualTo("sellDate", endTime);
        }
        if (useStatus != null) {
            criteria.andEqualTo("useStatus", useStatus);
        }
        orderByNumber(example);
        return selectByExample(example);
    }

    /**
     * 经办人名下按票据号先后的前 num 张未用票据（不足时有多少给多少）
     */
    public List<TktStoBillDtl> getStosBySell(Long handleMan, Long num) {
        // A null or non-positive count returns an empty list without a query.
        if (handleMan == null || num == null || num <= 0) {
            return Collections.emptyList();
        }
        Example example = new Example(TktStoBillDtl.class);
        example.createCriteria().andEqualTo("handleMan", handleMan).andEqualTo("ticketStatus", unuseStatus());
        orderByNumber(example);
        // RowBounds(0, num) keeps only the first num rows of the ordered result. For example, num
        // 3 with five unused bills returns the three lowest numbers.
        return mapper.selectByExampleAndRowBounds(example, new RowBounds(0, num.intValue()));
    }

    /**
     * 同 getStosBySell：出票时取经办人名下的未用票据
     */
    public List<TktStoBillDtl> getTktStoBySell(Long handleMan, Long num) {
        return getStosBySell(handleMan, num);
    }

    /**
     * 与条件（非空字段）相符的票据张数
     */
    public long queryStoDtlByEntity(TktStoBillDtl filter) {
        return selectCount(filter);
    }

    /**
     * 经办人名下某状态、售出时间不早于条件 sellDate 的票据，按售出时间与票据号先后
     */
    public List<TktStoBillDtl> queryUseBill(TktStoBillDtl filter) {
        Example example = new Example(TktStoBillDtl.class);
        Example.Criteria criteria = example.createCriteria();
        // The handler condition is always applied; the status and the sell-date lower bound are
        // applied only when set.
        criteria.andEqualTo("handleMan", filter.getHandleMan());
        if (filter.getTicketStatus() != null) {
            criteria.andEqualTo("ticketStatus", filter.getTicketStatus());
        }
        if (filter.getSellDate() != null) {
            criteria.andGreaterThanOrEqualTo("sellDate", filter.getSellDate());
        }
        // Sorted by sale time first, then by bill sequence, so bills sold at the same time appear
        // in number order.
        example.orderBy("sellDate").asc().orderBy("ticketTypeCode").asc().orderBy("ticketCode").asc();
        return selectByExample(example);
    }

    /**
     * 出票用掉的票据记为已售，售出时间为当前时间
     */
    @Transactional
    public void updateBillDtls(List<TktStoBillDtl> billDtls) {
        Date now = new Date();
        // Both the caller's objects and the stored rows get the sold status and the time, so the
        // list reflects the change afterwards. All rows share one timestamp.
        for (TktStoBillDtl billDtl : billDtls) {
            billDtl.setTicketStatus(TICKET_STATUS_SOLD);
            billDtl.setSellDate(now);
            // A new object with only id, status and sell date is sent, so the selective update
            // writes just those columns and none of the other fields carried by the caller's
            // object.
            TktStoBillDtl change = new TktStoBillDtl();
            change.setId(billDtl.getId());
            change.setTicketStatus(TICKET_STATUS_SOLD);
            change.setSellDate(now);
            updateSelectiveById(change);
        }
    }

    /**
     * 退票退回的票据恢复为未用，清除售出时间
     */
    @Transactional
    public void updateBillDtlsToNoUse(List<TktStoBillDtl> billDtls) {
        for (TktStoBillDtl billDtl : billDtls) {
            // Each row is reloaded by id and written back with a full update, because a
            // non-null-only update could not clear sellDate. Ids with no row are skipped.
            TktStoBillDtl current = get(billDtl.getId());
            if (current == null) {
                continue;
            }
            current.setTicketStatus(unuseStatus());
            current.setSellDate(null);
            update(current);
        }
    }

    /**
     * 把经办人（及给出的对象类型）名下全部票据的使用状态改为条件中的 useStatus，返回改动条数
     */
    @Transactional
    public int updateStatusFByEntity(TktStoBillDtl filter) {
        // Rows are chosen only by handler and, when given, object type. Of the filter's other
        // fields, only useStatus is used, and it is the value written.
        Example example = new Example(TktStoBillDtl.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("handleMan", filter.getHandleMan());
        if (filter.getObjectType() != null) {
            criteria.andEqualTo("objectType", filter.getObjectType());
        }
        TktStoBillDtl change = new TktStoBillDtl();
        change.setUseStatus(filter.getUseStatus());
        // The change object has only useStatus set, so only that column is written. The mapper's
        // affected-row count is returned.
        return mapper.updateByExampleSelective(change, example);
    }

    /**
     * Shared sort order for issuing and for sold-bill lists: type code, then number, with id as
     * the tie-breaker.
     */
    private static void orderByNumber(Example example) {
        example.orderBy("ticketTypeCode").asc().orderBy("ticketCode").asc().orderBy("id").asc();
    }
}
