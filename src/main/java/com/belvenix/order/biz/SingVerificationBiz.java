/*
 * Records payments from travel agencies and applies each one against that agency's outstanding
 * transaction rows. saveSingVerification finds the agency by name, inserts the verification row,
 * and then goes through SingTransBiz rows in creation order. For each row touched it writes a
 * VerifyHistory linked to the new row's id. The other methods delete rows, delegate filtered
 * counts and lists to mapper queries, and page through summaries.
 */
package com.belvenix.order.biz;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.core.model.Response;
import com.belvenix.order.dao.SingVerificationMapper;
import com.belvenix.order.entity.SingTrans;
import com.belvenix.order.entity.SingVerification;
import com.belvenix.order.entity.VerifyHistory;
import com.belvenix.order.vo.SignTransSumVo;
import com.belvenix.order.vo.esb.EsbSingVerificationVo;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.xiaoleilu.hutool.date.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SingVerificationBiz extends BasePrimaryBiz<SingVerificationMapper, SingVerification, Long> {

    private static final Logger log = LoggerFactory.getLogger(SingVerificationBiz.class);

    @Autowired
    private VerifyHistoryBiz verifyHistoryBiz;

    @Autowired
    private SingTransBiz singTransBiz;

    @Autowired
    private TravelInfoBiz travelInfoBiz;

    /**
     * Inserts the verification row, then spreads transSum over the agency's records, oldest
     * first, saving one VerifyHistory per record touched. Returns silently when no
     * TravelInfo matches travelName; otherwise the first match is used.
     */
    public void saveSingVerification(String areaCode, String travelName, BigDecimal transSum, String payTime,
            String startDate, String endDate) {

        // The agency is matched by name alone, using an example entity with only travelName set.
        TravelInfo travelInfo = new TravelInfo();
        travelInfo.setTravelName(travelName);
        List<TravelInfo> list = travelInfoBiz.list(travelInfo);
        if (list.size() == 0) {
            return;
        }
        travelInfo = list.get(0);
        SingVerification singVerification = new SingVerification();
        // A blank or null payTime falls back to the current time.
        if (payTime != null && !payTime.equals("")) {
            singVerification.setPayTime(DateUtil.parseDate(payTime));
        } else {
            singVerification.setPayTime(new Date());
        }
        singVerification.setTransSum(transSum);
        singVerification.setTravelId(travelInfo.getId());
        singVerification.setTravelName(travelInfo.getTravelName());
        singVerification.setAreaCode(areaCode);
        // Start and end times are both set to the current time. The startDate and endDate
        // arguments only limit which transaction rows are selected below.
        singVerification.setStartTime(new Date());
        singVerification.setEndTime(new Date());
        // The verification row is inserted first, even when no record takes any money, and history
        // rows are linked to its own id.
        this.insert(singVerification);
        Long signId = singVerification.getId();
        List<SingTrans> singTransList = singTransBiz.selectSingTransInfo(String.valueOf(travelInfo.getId()), startDate,
                endDate);

        for (SingTrans singTrans : singTransList) {
            // Rows already fully verified, status 2, are skipped and get no history row.
            if (singTrans.getVerifyStatus().longValue() == 2L) {
                continue;
            }
            VerifyHistory verifyHistory = new VerifyHistory(singTrans);

            // transSum now holds what is left of the payment after paying this row's whole
            // leftVerify, and the next row sees this reduced value.
            transSum = transSum.subtract(singTrans.getLeftVerify());

            // A positive remainder means the row is fully covered. Example: transSum 100, left 30
            // gives a remainder of 70, verifySum 30, left 0, status 2, and the loop goes on.
            if (transSum.compareTo(new BigDecimal(0)) > 0) {
                verifyHistory.setVerifySum(singTrans.getLeftVerify()); //单笔核销金额

                singTrans.setLeftVerify(new BigDecimal(0));// 剩余核销金额为0
                singTrans.setAlreadyVerify(
                        singTrans.getTotalSum().subtract(singTrans.getLeftVerify()));// 更新已核销金额

            } else if (transSum.compareTo(new BigDecimal(0)) <= 0) {
                // Only the part of the payment that was left before the subtraction is applied.
                // Example: transSum 20, left 30 gives -10, so verifySum = -10 + 30 = 20 and left
                // becomes 10, status 1. An exact match gives verifySum = left and status 2.
                verifyHistory.setVerifySum(transSum.add(singTrans.getLeftVerify()));
                singTrans.setLeftVerify(
                        singTrans.getLeftVerify().subtract(verifyHistory.getVerifySum()));// 计算更新剩余核销金额
                singTrans.setAlreadyVerify(
                        singTrans.getTotalSum().subtract(singTrans.getLeftVerify()));// 更新已核销金额
            }
            if (singTrans.getLeftVerify().compareTo(new BigDecimal(0)) == 0) {
                singTrans.setVerifyStatus(2L);// 全部核销
            } else {
                singTrans.setVerifyStatus(1L);// 表示部分核销
            }

            // Links the history row to the id set by the insert above.
            verifyHistory.setSinId(signId);//核销轨迹关联核销记录表ID
            verifyHistoryBiz.saveVerifyHistory(verifyHistory);//保存核销轨迹

            singTransBiz.updSignTrans(singTrans);// 更新核销实体

            // Stops once the payment is used up. If rows run out first, the rest of transSum is
            // not stored anywhere.
            if (transSum.compareTo(new BigDecimal(0)) <= 0) {
                break;
            }
        }
    }

    /**
     * singVerification 删除
     */
    @Transactional(rollbackFor = Exception.class) public Response deleteSingVerification(Long id) {
        // Runs in one transaction that rolls back on any exception.
        this.deleteById(id);
        verifyHistoryBiz.getVerifyHistory(id);
        return Response.success();

    }

    @Override public SingVerification getByCode(String goodsCode) {
        return null;
    }

    @Override public SingVerification getById(Long id) {
        return null;
    }

    /**
     * 核销记录详情按照条件查询总记录数
     */
    public Integer getSingVerificationCount(BaseReq baseReq) {

        // Counts rows using the mapper's own query filtered by baseReq, and is meant to pair with
        // getSingVerification for paging.
        return mapper.singVerificationCount(baseReq);
    }

    /**
     * 核销记录详情按照条件查询
     */
    public List<EsbSingVerificationVo> getSingVerification(BaseReq baseReq) {

        // Returns rows using the mapper's own query with the same baseReq filter as the count
        // above.
        return mapper.singVerification(baseReq);
    }

    public DataGrid<SignTransSumVo> dsingTransList(Params params, Page page) {
        // Pages summaries with the inherited selectPage, using the statement name that
        // getMethodName() returns.
        return selectPage(getMethodName(), params, page);
    }

}
