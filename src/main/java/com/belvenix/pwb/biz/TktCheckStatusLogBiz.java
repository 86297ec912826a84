/*
 * Tracks gate check requests as a two-step log. insertCheckStatus writes an unchecked row for a
 * check number and gate. updateCheckStatus later turns every matching unchecked row into a checked
 * one. The update finds nothing and returns 0 unless an unchecked row for that check number was
 * inserted first. Statuses are stored as the string form of the CheckStatusEnum keys.
 */
package com.belvenix.pwb.biz;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.common.enums.pwb.CheckStatusEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktCheckStatusLogMapper;
import com.belvenix.pwb.entity.TktCheckStatusLog;

import tk.mybatis.mapper.entity.Example;

/**
 * 检票流水：闸机请求检票时记一条未检，检票完成后改为已检
 */
@Service
public class TktCheckStatusLogBiz extends BaseBiz<TktCheckStatusLogMapper, TktCheckStatusLog, Long> {

    /**
     * 记一条未检的检票流水
     */
    public TktCheckStatusLog insertCheckStatus(String checkNo, String barId, String checkType, String gateNo, String gateIp,
            String parkCode, String serviceCode) {
        TktCheckStatusLog log = new TktCheckStatusLog();
        log.setCheckNo(checkNo);
        log.setBarId(barId);
        log.setCheckType(checkType);
        log.setGateNo(gateNo);
        log.setGateIp(gateIp);
        log.setParkCode(parkCode);
        log.setServiceCode(serviceCode);
        // New rows always start as unchecked. Creation and modify time come from one Date, so they
        // are equal on insert.
        log.setCheckStatus(String.valueOf(CheckStatusEnum.CHECK_STATUS_NO.getKey()));
        Date now = new Date();
        log.setCreateTime(now);
        log.setModifyTime(now);
        // The arguments are stored as given, with no blank checks. The returned object is the one
        // passed to insert.
        insert(log);
        return log;
    }

    /**
     * 把该检票码在该景点、通道的未检流水改为已检，返回改动条数
     */
    @Transactional
    public int updateCheckStatus(String checkNo, String checkType, String parkCode, String gateNo, String gateIp) {
        // A blank check number returns 0 without running a query.
        if (StringUtils.isBlank(checkNo)) {
            return 0;
        }
        Example example = new Example(TktCheckStatusLog.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("checkNo", checkNo)
                .andEqualTo("checkStatus", String.valueOf(CheckStatusEnum.CHECK_STATUS_NO.getKey()));
        // Each of checkType, parkCode, gateNo and gateIp narrows the match only when it is not
        // blank. Passing only a check number therefore marks all of its unchecked rows as checked,
        // across every gate.
        if (StringUtils.isNotBlank(checkType)) {
            criteria.andEqualTo("checkType", checkType);
        }
        if (StringUtils.isNotBlank(parkCode)) {
            criteria.andEqualTo("parkCode", parkCode);
        }
        if (StringUtils.isNotBlank(gateNo)) {
            criteria.andEqualTo("gateNo", gateNo);
        }
        if (StringUtils.isNotBlank(gateIp)) {
            criteria.andEqualTo("gateIp", gateIp);
        }
        // Matching rows are read and then updated one by one inside the transaction, so the result
        // is the number of rows found. For example, two pending rows for the code at one gate give
        // 2.
        List<TktCheckStatusLog> logs = selectByExample(example);
        Date now = new Date();
        for (TktCheckStatusLog log : logs) {
            log.setCheckStatus(String.valueOf(CheckStatusEnum.CHECK_STATUS_YES.getKey()));
            log.setModifyTime(now);
            updateSelectiveById(log);
        }
        return logs.size();
    }
}
