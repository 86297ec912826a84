/*
 * Maps a certificate type, optionally narrowed by age band, day type, session and account type, to
 * a ticket type. Each public lookup builds the fixed part of the filter and hands the example and
 * its criteria to findModel. findModel adds each optional filter that is not blank, reads the
 * matching mapping rows in id order and returns the first ticket type that can still be loaded and
 * is not deleted. It returns null when no row leads to such a type.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktTicketIdcardMapper;
import com.belvenix.pwb.entity.TktTicketIdcard;
import com.belvenix.pwb.entity.TktTicketModel;

import tk.mybatis.mapper.entity.Example;

/**
 * 证件类型、年龄段、日期类型、场次、账户类型对应的票型
 */
@Service
public class TktTicketIdcardBiz extends BaseBiz<TktTicketIdcardMapper, TktTicketIdcard, Long> {

    /**
     * Loads, for each mapping row in turn, the ticket type that the row's ticketId points to.
     */
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    /**
     * 按证件类型和年龄段（及日期类型、场次、账户类型）取对应的票型，没有配置时返回 null
     */
    public TktTicketModel getByCardAndAge(String cardType, String ageType, String dayType, String sessionType, String accountType) {
        Example example = new Example(TktTicketIdcard.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("cardType", cardType).andEqualTo("deleted", EnumBool.FALSE.value);
        // A blank age band matches mapping rows of any age band.
        if (StringUtils.isNotBlank(ageType)) {
            criteria.andEqualTo("ageType", ageType);
        }
        return findModel(example, criteria, dayType, sessionType, accountType);
    }

    /**
     * 导游证在该日期类型、场次、账户类型下对应的票型，没有配置时返回 null
     */
    public TktTicketModel getGuideModelByDaytype(String dayType, String sessionType, String accountType) {
        Example example = new Example(TktTicketIdcard.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("cardType", CardTypeEnum.GUIDE_CARD.getKey()).andEqualTo("deleted", EnumBool.FALSE.value);
        return findModel(example, criteria, dayType, sessionType, accountType);
    }

    /**
     * criteria must be the one that example created, because the optional filters are added to
     * criteria while the query runs through example.
     */
    private TktTicketModel findModel(Example example, Example.Criteria criteria, String dayType, String sessionType, String accountType) {
        if (StringUtils.isNotBlank(dayType)) {
            criteria.andEqualTo("dayType", dayType);
        }
        if (StringUtils.isNotBlank(sessionType)) {
            criteria.andEqualTo("sessionType", sessionType);
        }
        if (StringUtils.isNotBlank(accountType)) {
            criteria.andEqualTo("accountType", accountType);
        }
        example.orderBy("id").asc();
        List<TktTicketIdcard> list = selectByExample(example);
        // Rows pointing to a missing or deleted ticket type are skipped, so a stale mapping falls
        // through to the next one. A null deleted flag counts as live. For example, row id 3
        // pointing to a deleted type and row id 7 pointing to a live type returns the type of row
        // 7.
        for (TktTicketIdcard idcard : list) {
            TktTicketModel model = tktTicketModelBiz.get(idcard.getTicketId());
            if (model != null && !EnumBool.TRUE.value.equals(model.getDeleted())) {
                return model;
            }
        }
        return null;
    }
}
