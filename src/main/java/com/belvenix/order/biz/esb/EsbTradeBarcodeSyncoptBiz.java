/*
 * Converts barcode rows into snapshot rows stamped with a request id and a server time, and
 * rebuilds barcodes from the snapshots stored under a request id. generateBatchSnapshot delegates
 * to generateSnapshot for each barcode. rollbackByRequestId queries through BaseBiz and reverses
 * the copy, with fid holding the original barcode id. Nothing is persisted in this class.
 */
package com.belvenix.order.biz.esb;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.EsbTradeBarcodeSyncoptMapper;
import com.belvenix.order.entity.esb.EsbTradeBarcodeSyncopt;
import com.belvenix.pwb.entity.TktTradeBarcode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class EsbTradeBarcodeSyncoptBiz extends BaseBiz<EsbTradeBarcodeSyncoptMapper, EsbTradeBarcodeSyncopt, Long> {

    /**
     * Null source properties are skipped during the copy. Clearing id keeps the snapshot from
     * reusing the barcode's key, and fid preserves that key so rollback can restore it.
     */
    public EsbTradeBarcodeSyncopt generateSnapshot(String requestId, TktTradeBarcode tktTradeBarcode, Date serverTime){
        EsbTradeBarcodeSyncopt esbTradeBarcodeSyncopt = new EsbTradeBarcodeSyncopt();
        BeanUtil.copyProperties(tktTradeBarcode,esbTradeBarcodeSyncopt, CopyOptions.create().setIgnoreNullValue(true));
        esbTradeBarcodeSyncopt.setId(null);
        esbTradeBarcodeSyncopt.setFid(tktTradeBarcode.getId());
        esbTradeBarcodeSyncopt.setRequestId(requestId);
        esbTradeBarcodeSyncopt.setServerTime(serverTime);
        return esbTradeBarcodeSyncopt;
    }

    /**
     * All snapshots built in one call share serverTime, and an empty input list returns an empty
     * list.
     */
    public List<EsbTradeBarcodeSyncopt> generateBatchSnapshot(String requestId, List<TktTradeBarcode> tktTradeBarcodeList, Date serverTime){

        List<EsbTradeBarcodeSyncopt> resultList = new ArrayList<>();

        tktTradeBarcodeList.forEach(tktTradeBarcode->{
            EsbTradeBarcodeSyncopt esbTradeBarcodeSyncopt = generateSnapshot(requestId,tktTradeBarcode,serverTime);
            resultList.add(esbTradeBarcodeSyncopt);
        });

        return resultList;
    }

    public List<TktTradeBarcode> rollbackByRequestId(String requestId){
        Example example = new Example(EsbTradeBarcodeSyncopt.class);
        example.createCriteria().andEqualTo("requestId",requestId);
        example.orderBy("serverTime").asc();
        // Rows come back oldest serverTime first, so the returned list follows the order in which
        // the snapshots were stamped. Ties are left to the database.
        List<EsbTradeBarcodeSyncopt> syncOptList = selectByExample(example);

        List<TktTradeBarcode> rollbackDetailList = new ArrayList<>();
        syncOptList.forEach(item->{
            TktTradeBarcode barcode =  new TktTradeBarcode();
            BeanUtil.copyProperties(item,barcode,CopyOptions.create().setIgnoreNullValue(true));
            // Overwrites the id copied from the snapshot with fid, so each rebuilt barcode carries
            // its original key.
            barcode.setId(item.getFid());
            rollbackDetailList.add(barcode);
        });
        return rollbackDetailList;
    }



}
