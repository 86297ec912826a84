package com.belvenix.pwb.api;

import java.util.Map;

import com.belvenix.pwb.entity.TktTradeBarcode;

/**
 * 票务对外服务
 */
public interface PwbService {

    /**
     * 按订单明细的信息（键见实现）生成并保存一张检票条码及其各检票景点的检票次数和身份特征
     */
    TktTradeBarcode doSaveTradeBarCode(Map<String, String> map);
}
