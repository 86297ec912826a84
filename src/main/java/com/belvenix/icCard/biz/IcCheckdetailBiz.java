/*
 * Stores check details and answers two queries on them. insert fills createTime when it is
 * missing, and both the latest-record lookup and the daily count depend on that column.
 */
package com.belvenix.icCard.biz;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.icCard.dao.IcCheckdetailMapper;
import com.belvenix.icCard.entity.IcCheckdetail;

import cn.hutool.core.date.DateUtil;
import tk.mybatis.mapper.entity.Example;

/**
 * 年卡/市民卡检票明细
 */
@Service
public class IcCheckdetailBiz extends BaseBiz<IcCheckdetailMapper, IcCheckdetail, Long> {

    /**
     * 新增检票明细，未给检票时间时取当前时间
     */
    @Override
    public void insert(IcCheckdetail entity) {
        // A row without createTime would not be counted by selectCountByAccId, so the time is
        // filled before saving.
        if (entity.getCreateTime() == null) {
            entity.setCreateTime(new Date());
        }
        super.insert(entity);
    }

    /**
     * 某证件在某景点的最近一条检票明细，无则返回 null
     */
    public IcCheckdetail getByCertNoAndParkId(String checkType, String cardType, String certNo, Long parkId) {
        Example example = new Example(IcCheckdetail.class);
        example.createCriteria()
                .andEqualTo("checkType", checkType)
                .andEqualTo("cardType", cardType)
                .andEqualTo("certNo", certNo)
                .andEqualTo("parkId", parkId);
        // id breaks ties between rows with the same createTime, and RowBounds(0, 1) asks for the
        // first row only.
        example.orderBy("createTime").desc().orderBy("id").desc();
        List<IcCheckdetail> details = mapper.selectByExampleAndRowBounds(example, new RowBounds(0, 1));
        return details.isEmpty() ? null : details.get(0);
    }

    /**
     * 年卡账户当日在某景点的检票次数
     */
    public Long selectCountByAccId(Long iccardId, Long parkId) {
        Date now = new Date();
        Example example = new Example(IcCheckdetail.class);
        // The window is today on the server clock, from the start of the day to its end with both
        // ends included, so a check just after midnight counts toward the new day.
        example.createCriteria()
                .andEqualTo("iccardId", iccardId)
                .andEqualTo("parkId", parkId)
                .andGreaterThanOrEqualTo("createTime", DateUtil.beginOfDay(now))
                .andLessThanOrEqualTo("createTime", DateUtil.endOfDay(now));
        return Long.valueOf(selectCountByExample(example));
    }
}
