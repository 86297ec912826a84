/*
 * Stores verification history records and reverses them for a given sin id. Saving is a plain
 * insert. getVerifyHistory deletes every history row for the sin id and passes each row's order
 * number, sign transaction id and verify sum to SingTransBiz so the matching verification is
 * undone. The code and id lookups required by the base class return null.
 */
package com.belvenix.order.biz;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.core.model.Response;
import com.belvenix.order.dao.VerifyHistoryMapper;
import com.belvenix.order.entity.SingTrans;
import com.belvenix.order.entity.VerifyHistory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 核验业务主档信息
 */
@Service
public class VerifyHistoryBiz extends BasePrimaryBiz<VerifyHistoryMapper, VerifyHistory, Long> {


    @Autowired
    private SingTransBiz singTransBiz;


    @Override
    public VerifyHistory getByCode(String goodsCode) {
        return null;
    }

    @Override
    public VerifyHistory getById(Long id) {
        return null;
    }

    public void saveVerifyHistory(VerifyHistory verifyHistory) {
        insert(verifyHistory);
    }

    public Response getVerifyHistory(Long sinId) {
        Example example = new Example(VerifyHistory.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("sinId", sinId);
        List<VerifyHistory> verifyHistories = selectByExample(example);
        // One SingTrans is reused, with its order number and id overwritten on each pass before
        // the call. An empty result still returns success.
        SingTrans singTrans=new SingTrans();
        for (VerifyHistory verifyHistory : verifyHistories) {
            deleteById(verifyHistory.getId());
            singTrans.setOrderNo(verifyHistory.getOrderNo());
            singTrans.setId(verifyHistory.getSignTransId());
            singTransBiz.delSingVerification(singTrans, verifyHistory.getVerifySum());
        }
        return Response.success();
    }
}
