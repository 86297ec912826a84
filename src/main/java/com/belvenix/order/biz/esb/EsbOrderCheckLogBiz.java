/*
 * Keeps the log of ticket check (verification) requests and answers questions about it.
 * saveCheckLog writes the request record and updateRetMessage later fills in the result for the
 * same id. countHasHex adds up the checked quantity from successful logs. The two webBillNo
 * queries page through verification records and unpack each stored request body into display
 * fields.
 */
package com.belvenix.order.biz.esb;

import com.alibaba.fastjson.JSONObject;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.annotation.EnumResStatus;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbOrderCheckLogMapper;
import com.belvenix.order.dto.esb.EsbOrderOnlineCheckReq;
import com.belvenix.order.entity.esb.EsbOrderCheckLog;
import com.belvenix.order.vo.esb.EsbWebBillNoVerificationVo;
import com.xiaoleilu.hutool.date.DateUtil;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 *  ESB验票日志Biz
 */
@Service
public class EsbOrderCheckLogBiz extends BaseBiz<EsbOrderCheckLogMapper, EsbOrderCheckLog, Long> {

    @Transactional(rollbackFor = Exception.class)
    public void saveCheckLog(EsbOrderCheckLog checkLog) {
        // Insert-or-update keyed on id. With no row for the id the whole entity is inserted;
        // otherwise only the request data is rewritten, and the stored result fields stay as they
        // are.
        Example example = new Example(EsbOrderCheckLog.class);
        example.createCriteria().andEqualTo("id", checkLog.getId());
        if (this.selectCountByExample(example) == 0) {
            this.save(checkLog);
            return;
        }
        this.mapper.updateReqData(checkLog.getId(), checkLog.getReqData());
    }

    public void updateRetMessage(Long id, String retCode, String retMsg, long time) {
        this.mapper.updateRetMessage(id, retCode, retMsg, time);
    }

    /**
     * Sums checkNum over the successful logs for one order and detail number. For example,
     * matching rows with checkNum 2 and 3 give 5, and no match gives 0.
     */
    public long countHasHex(String billNo, String billDetailNo) {
        long result = 0;
        Example example = new Example(EsbOrderCheckLog.class);
        // The detail number must equal the stored orderDetailNos value exactly.
        example.createCriteria().andEqualTo("orderNo", billNo).andEqualTo("orderDetailNos", billDetailNo).andEqualTo("retCode", EnumResStatus.success.getCode());
        List<EsbOrderCheckLog> list = this.selectByExample(example);
        for (EsbOrderCheckLog c : list) {
            result += c.getCheckNum();
        }
        return result;
    }

    /**
     * 查询工单核销数量
     */
    public Integer getwebBillNoVerificationCount(BaseReq baseReq) {
        return this.mapper.getwebBillNoVerificationCount(baseReq);
    }

    /**
     * 查询工单核销信息
     */
    public List<EsbWebBillNoVerificationVo> getwebBillNoVerificationList(BaseReq baseReq) {
        List<EsbWebBillNoVerificationVo> list = this.mapper.getwebBillNoVerificationList(baseReq);
        for (EsbWebBillNoVerificationVo verificationVo : list) {
            // reqData holds the original check request as JSON. Its orderCheckNotice supplies the
            // use time, which must match the pattern below or parsing fails, along with the ticket
            // type and hardware code.
            EsbOrderOnlineCheckReq checkReq = JSONObject.parseObject(verificationVo.getReqData(), EsbOrderOnlineCheckReq.class);
            verificationVo.setCheckTime(DateUtil.parse(checkReq.getOrderCheckNotice().getUseTime(), "yyyy-MM-dd HH:mm:ss"));
            verificationVo.setCheckTicketType(checkReq.getOrderCheckNotice().getCheckTicketType());
            verificationVo.setHardwareCode(checkReq.getOrderCheckNotice().getHardwareCode());
            // Cleared after unpacking, so each returned item carries the extracted fields instead
            // of the raw request body.
            verificationVo.setReqData(null);
        }
        return list;
    }
}
