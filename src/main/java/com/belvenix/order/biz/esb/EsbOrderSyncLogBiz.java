/*
 * Writes and maintains the log of ESB order sync calls. saveLog records an incoming request keyed
 * by requestId and method name, inserting a new row or refreshing the request part of an existing
 * one. updateLog later stores the response for that row's id. success and countSuccessByTimestamp
 * check for an earlier successful call. transferSyncLog moves old failed rows into the history
 * table through EsbOrderSyncLogHisBiz.
 */
package com.belvenix.order.biz.esb;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.esb.EsbOptEnum;
import com.belvenix.common.enums.esb.RequestEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StrUtil;
import com.belvenix.core.annotation.EnumResStatus;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.dao.EsbOrderSyncLogMapper;
import com.belvenix.order.dto.esb.EsbModifyOrderConfirmDto;
import com.belvenix.order.dto.esb.EsbOrderQueryReq;
import com.belvenix.order.dto.esb.EsbOrderReq;
import com.belvenix.order.dto.esb.EsbRetreatOrderReq;
import com.belvenix.order.entity.esb.EsbOrderSyncLog;
import com.belvenix.order.entity.esb.EsbOrderSyncLogHis;
import com.belvenix.order.model.EsbResponse;
import com.xiaoleilu.hutool.util.BeanUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * ESB订单同步日志Biz
 */
@Service
public class EsbOrderSyncLogBiz extends BaseBiz<EsbOrderSyncLogMapper, EsbOrderSyncLog, Long> {

    private static final Logger log = LoggerFactory.getLogger(EsbOrderSyncLogBiz.class);

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private EsbOrderSyncLogHisBiz webOrderSyncLogHisBiz;

    @Transactional(rollbackFor = Exception.class)
    public EsbOrderSyncLog saveLog(String requestId, String methodName, String bizContent, EsbResponse response, Long time) throws UnsupportedEncodingException {
        //日志同步验证方法名
        EsbOptEnum optEnum = EsbOptEnum.getByValue(methodName);
        AssertUtil.notNull(optEnum, methodName + "未定义方法");
        String billNo = "";
        List<String> detailNoList = new ArrayList<>();
        String content = null;
        // bizContent arrives URL-encoded; when it is empty, content stays null, the parsers below
        // return null and the order number remains "".
        if (StrUtil.isNotEmpty(bizContent)) {
            content = URLDecoder.decode(bizContent, DefaultEnum.DEFAULT_CHARSET.getKey());
        }
        //解析bizContent 获取订单号列表
        switch (optEnum) {
            case CREATE_ORDER:
            case CREATE_BOOK_ORDER:
            case CREATE_CHECK_ORDER:
            case MODIFY_ORDER: {
                EsbOrderReq orderReq = JSON.parseObject(content, EsbOrderReq.class);
                if (orderReq != null) {
                    billNo = orderReq.getOrderInfo().getOrderCode();
                    orderReq.getOrderDetails().forEach(d -> detailNoList.add(d.getSubOrderCode()));
                }
                break;
            }
            case MODIFY_ORDER_CONFIRM: {
                EsbModifyOrderConfirmDto dto = JSON.parseObject(content, EsbModifyOrderConfirmDto.class);
                if (dto != null) {
                    billNo = dto.getOrderCode();
                    dto.getOrderDetails().forEach(d -> detailNoList.add(d.getSubOrderCode()));
                }
                break;
            }
            case RETREAT_ORDER:
            case RETREAT_BOOK_ORDER:
            case EXCEPTION_RETREAT:
            case RETREAT_ROLLBACK:
            case CHECKED_EXCEPTION_RETREAT:
            case CHECKED_EXCEPTION_RETREAT_ROLLBACK: {
                EsbRetreatOrderReq retreatOrderReq = JSON.parseObject(content, EsbRetreatOrderReq.class);
                if (retreatOrderReq != null) {
                    billNo = retreatOrderReq.getOrderRetreat().getOrderCode();
                    retreatOrderReq.getOrderRetreatDetails().forEach(d -> detailNoList.add(d.getSubOrderCode()));
                }
                break;
            }
            case QUERY_ORDER: {
                EsbOrderQueryReq queryReq = JSON.parseObject(content, EsbOrderQueryReq.class);
                billNo = queryReq == null ? "" : queryReq.getOrderCode();
                break;
            }
            // Operations not listed above return null and leave no log row.
            default: {
                return null;
            }
        }
        //通过接口名和requestId判断当前日志是否存在
        Example example = new Example(EsbOrderSyncLog.class);
        example.createCriteria().andEqualTo("requestId", requestId).andEqualTo("syncType", methodName);
        // No row yet for this requestId and method: insert one with syncNum 1 and the given
        // response's code and message.
        if (this.selectCountByExample(example) == 0) {// 当前日志不存在
            EsbOrderSyncLog syncLog = new EsbOrderSyncLog();
            syncLog.setRequestId(requestId);
            syncLog.setOrderNo(billNo);
            syncLog.setOrderDetailNos(StrUtil.changeList(detailNoList));
            syncLog.setSyncType(methodName);
            syncLog.setReqData(content);
            syncLog.setRetCode(String.valueOf(response.getCode()));
            syncLog.setRetMsg(response.getMsg());
            syncLog.setTime(time);
            syncLog.setSyncNum(1L);
            syncLog.setCorpCode("");
            syncLog.setRemark("");
            syncLog.setCreateBy(DefaultEnum.ESB.getKey());
            syncLog.setModifyBy(DefaultEnum.ESB.getKey());
            return this.save(syncLog);
        }
        // 当前日志已经存在，更新请求信息
        EsbOrderSyncLog syncLog = this.selectByExample(example).get(0);
        syncLog.setOrderNo(billNo);
        syncLog.setOrderDetailNos(StrUtil.changeList(detailNoList));
        syncLog.setSyncType(methodName);
        syncLog.setReqData(content);
        this.mapper.updateReqInfo(syncLog);
        return syncLog;
    }

    @Transactional(rollbackFor = Exception.class)
    public void updateLog(Long id, String resultString, Long time) {
        EsbResponse apiResponse = JSON.parseObject(resultString, EsbResponse.class);
        EsbOrderSyncLog syncLog = new EsbOrderSyncLog();
        syncLog.setId(id);
        syncLog.setRetCode(apiResponse.getCode().toString());
        syncLog.setRetMsg(resultString);
        syncLog.setTime(time);
        this.mapper.updateInfo(syncLog);
    }

    public boolean success(String requestId, String syncType) {
        EsbOrderSyncLog filter = new EsbOrderSyncLog();
        filter.setRequestId(requestId);
        filter.setRetCode(EnumResStatus.success.getCode().toString());
        // Without a syncType, a successful row of any type under the requestId counts.
        if (StrUtil.isNotEmpty(syncType)) {
            filter.setSyncType(syncType);
        }
        return this.mapper.selectCount(filter) > 0;
    }

    //将失败的同步日志转移到历史表
    @Transactional(rollbackFor = Exception.class)
    public void transferSyncLog() {
        // Only rows older than this many days are moved.
        int transferDays = 7;
        //转移一个星期前的日志
        Example example = new Example(EsbOrderSyncLog.class);
        // Rows whose retCode is not the success code and whose creation time is more than 7 days
        // old. Under SQL comparison rules, a null retCode does not match the not-equal test.
        example.createCriteria().andNotEqualTo("retCode", EnumResStatus.success.getCode().toString())
                .andCondition(" CREATE_TIME < DATE_ADD(NOW(),INTERVAL -" + transferDays + " DAY )");
        List<EsbOrderSyncLog> syncLogList = this.selectByExample(example);
        log.info("【转移ESB订单失败日志】 总计：{}条 ", syncLogList.size());
        List<Long> ids = new ArrayList<>();
        List<EsbOrderSyncLogHis> syncLogHisList = new ArrayList<>();
        syncLogList.forEach(t -> {
            EsbOrderSyncLogHis logHis = new EsbOrderSyncLogHis();
            BeanUtil.copyProperties(t, logHis, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
            ids.add(t.getId());
            syncLogHisList.add(logHis);
        });
        //删除当前日志
        this.delete(ids);
        //新增历史基表
        this.webOrderSyncLogHisBiz.saveAll(syncLogHisList);
    }

    //同一请求下同步成功日志数量大于0
    public boolean countSuccessByTimestamp(String methodName, EsbOrderSyncLog syncLog, Map<String, String> paramMap) {
        // A missing log means there is no earlier request to compare with, so false is returned.
        if (ObjectUtil.isNull(syncLog)) {
            return false;
        }
        // 时间戳须为数字
        Long.parseLong(paramMap.get(RequestEnum.TIMESTAMP.value));
        String requestId = paramMap.get(RequestEnum.REQUEST_ID.value);
        Example example = new Example(EsbOrderSyncLog.class);
        // The requestId comes from the current parameters, while type, order number and detail
        // numbers come from the given log; every one must match a successful row.
        example.createCriteria()
                .andEqualTo("syncType", syncLog.getSyncType())
                .andEqualTo("orderNo", syncLog.getOrderNo())
                .andEqualTo("orderDetailNos", syncLog.getOrderDetailNos())
                .andEqualTo("requestId", requestId)
                .andEqualTo("retCode", EnumResStatus.success.getCode());
        if (this.selectCountByExample(example) > 0) {
            return true;
        }
        return false;
    }
}
