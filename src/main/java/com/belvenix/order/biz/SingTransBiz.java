/*
 * Keeps per-agency transaction rows whose totalSum is split into leftVerify, still to be verified,
 * and alreadyVerify, with verifyStatus 0, 1 or 2 for none, partly and fully verified.
 * SingVerificationBiz lowers leftVerify through selectSingTransInfo and updSignTrans.
 * delSingVerification adds an amount back. getTotalSum adds the three amounts over a list for
 * display.
 */
package com.belvenix.order.biz;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.core.model.Response;
import com.belvenix.order.dao.SingTransMapper;
import com.belvenix.order.entity.SingTrans;
import com.belvenix.order.vo.SignTransSumVo;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class SingTransBiz extends BasePrimaryBiz<SingTransMapper, SingTrans, Long> {

    @Autowired
    private SingVerificationBiz singVerificationBiz;

    @Autowired
    private VerifyHistoryBiz verifyHistoryBiz;

    /**
     * Returns verifySum to the matched row. The new leftVerify is old left plus verifySum, and
     * alreadyVerify is totalSum minus that. Example: total 100, left 30, verifySum 20 gives left
     * 50, already 50, status 1. If already drops to zero or below, the status goes back to 0.
     */
    public Response delSingVerification(SingTrans singTrans, BigDecimal verifySum) {

        SingTrans singTrans1 = this.selectOne(singTrans);
        BigDecimal newLeftVerify = singTrans1.getLeftVerify().add(verifySum);
        singTrans1.setLeftVerify(newLeftVerify);
        BigDecimal alreadyVerify = singTrans1.getTotalSum().subtract(newLeftVerify);
        singTrans1.setAlreadyVerify(alreadyVerify);
        int i = alreadyVerify.compareTo(BigDecimal.ZERO);
        if (i > 0) {
            singTrans1.setVerifyStatus(1L);// 表示部分核销
        } else {
            singTrans1.setVerifyStatus(0L);// 表示未核销
        }
        this.updateSelectiveById(singTrans1);
        return Response.success();
    }

    public List<SingTrans> selectSingTransInfo(String travelId, String startDate, String endDate) {

        Example example = new Example(SingTrans.class);

        Example.Criteria criteria = example.createCriteria();
        SingTrans sign = new SingTrans();

        // A start date is parsed to the start of that day and applied as an inclusive lower bound.
        if (startDate != null && !startDate.equals("")) {
            sign.setCreateTime(DateUtil.parseDate(startDate));

            criteria.andGreaterThanOrEqualTo("createTime", sign.getCreateTime());
        }

        // The end date is moved forward one calendar day before it becomes an inclusive upper
        // bound, so rows created at any time on the end day still match.
        if (endDate != null && !endDate.equals("")) {
            DateTime endTime = DateUtil.parseDate(endDate);
            Calendar c = Calendar.getInstance();
            c.setTime(endTime);
            c.add(Calendar.DATE, 1);
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String endTime1 = time.format(c.getTime());
            sign.setCreateTime(DateUtil.parseDate(endTime1));
            criteria.andLessThanOrEqualTo("createTime", sign.getCreateTime());
        }
        criteria.andEqualTo("travelId", travelId);
        // Oldest rows come first, and saveSingVerification relies on this order to settle the
        // oldest amounts before newer ones.
        example.setOrderByClause("CREATE_TIME asc");
        return this.selectByExample(example);
    }

    /**
     * The travel id and name come from the last element. An empty list gives three zero sums with
     * the id and name left unset. Example: left values 10 and 5 give leftVerify 15.
     */
    public SignTransSumVo getTotalSum(List<SingTrans> singTransList) {
        SignTransSumVo signTransSumVo = new SignTransSumVo();
        BigDecimal alreadyVerify = new BigDecimal(0);
        BigDecimal totalSum = new BigDecimal(0);
        BigDecimal leftVerify = new BigDecimal(0);
        for (SingTrans singTrans : singTransList) {
            signTransSumVo.setTravelId(singTrans.getTravelId());
            signTransSumVo.setTravelName(singTrans.getTravelName());
            alreadyVerify = singTrans.getAlreadyVerify().add(alreadyVerify);
            totalSum = singTrans.getTotalSum().add(totalSum);
            leftVerify = singTrans.getLeftVerify().add(leftVerify);
        }
        signTransSumVo.setAlreadyVerify(alreadyVerify);
        signTransSumVo.setTotalSum(totalSum);
        signTransSumVo.setLeftVerify(leftVerify);
        return signTransSumVo;
    }

    public Response updSignTrans(SingTrans singTrans) {

        this.updateSelectiveById(singTrans);
        return Response.success();
    }

    @Override public SingTrans getByCode(String goodsCode) {
        return null;
    }

    @Override public SingTrans getById(Long id) {
        return null;
    }
}
