/*
 * Builds and inserts one order operation log row from an order, a title, content and an optional
 * operator id. The buyer and order fields are copied from the given order. The operator's login id
 * and name are resolved by looking the id up among back-office users and members, and the admin
 * constants are used when the id is null or matches neither. The two save methods differ only in
 * how they choose which table to look the operator up in.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.user.UserAdminEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.order.dao.OrderOptLogMapper;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOptLog;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 订单操作日志
 *
 */
@Service
public class OrderOptLogBiz extends BaseBiz<OrderOptLogMapper, OrderOptLog, Long> {

    @Autowired
    private UserInfoBiz userInfoBiz;
    @Autowired
    private LeaguerInfoBiz leaguerInfoBiz;

    /**
     * 保存操作日志
     *
     * @param title       操作标题
     * @param orderInfo   订单信息
     * @param orderDetailNo 订单明细号
     * @param content     内容
     * @param opId        当前操作人ID
     */
    @Transactional
    public void saveOrderOptLog(String title, OrderInfo orderInfo, String orderDetailNo, String content, Long opId) {
        OrderOptLog orderOptLog = new OrderOptLog();
        // orderInfo must be non-null; the buyer id, name and account type are copied straight onto
        // the log.
        orderOptLog.setAccountId(orderInfo.getBuyerId());
        orderOptLog.setAccountName(orderInfo.getBuyerName());
        orderOptLog.setAccountType(orderInfo.getAccountType());
        orderOptLog.setContent(content);
        orderOptLog.setLoginId(opId);
        if (opId != null) {
            // Both lookups use the same id, and a back-office user wins over a member. Only when
            // neither exists does the admin constant pair apply; for example, an id found only in
            // the member table logs that member's id and login name.
            UserInfo userInfo = userInfoBiz.get(opId);
            LeaguerInfo leaguerInfo = leaguerInfoBiz.get(opId);
            orderOptLog.setLoginId(null == userInfo ?
                    (null == leaguerInfo ? Long.parseLong(UserAdminEnum.ADMIN_ID.getKey()) : leaguerInfo.getId().longValue()) : userInfo.getId().longValue());
            orderOptLog.setLoginName(null == userInfo ?
                    (null == leaguerInfo ? UserAdminEnum.ADMIN_NAME.getKey() : leaguerInfo.getLoginName()) : userInfo.getAccName());
        } else {
            // A null operator is recorded as the admin id and admin name; the id is parsed from
            // the enum key, so that key must be numeric text.
            orderOptLog.setLoginId(Long.parseLong(UserAdminEnum.ADMIN_ID.getKey()));
            orderOptLog.setLoginName(UserAdminEnum.ADMIN_NAME.getKey());
        }
        orderOptLog.setOrderNo(orderInfo.getOrderNo());
        orderOptLog.setSubOrderNo(orderDetailNo);
        orderOptLog.setOrderType(orderInfo.getOrderType());
        orderOptLog.setOrdId(orderInfo.getId());
        orderOptLog.setTitle(title);
        // The log time is the server clock at insert, not any time taken from the order.
        orderOptLog.setLogTime(new Date());
        insert(orderOptLog);
    }

    /**
     * Unlike saveOrderOptLog, only one table is queried: isC true looks the operator up as a
     * member, and false looks it up as a back-office user. A miss in the chosen table falls back
     * to the admin constants even if the id exists in the other table. isC must be non-null
     * whenever opId is set, because it is unboxed.
     */
    public void saveOrderOptLogNew(String title, OrderInfo orderInfo, String orderDetailNo, String content, Long opId, Boolean isC) {
        OrderOptLog orderOptLog = new OrderOptLog();
        orderOptLog.setAccountId(orderInfo.getBuyerId());
        orderOptLog.setAccountName(orderInfo.getBuyerName());
        orderOptLog.setAccountType(orderInfo.getAccountType());
        orderOptLog.setContent(content);
        orderOptLog.setLoginId(opId);
        if (opId != null) {
            if (isC) {
                LeaguerInfo leaguerInfo = leaguerInfoBiz.get(opId);
                orderOptLog.setLoginId(null == leaguerInfo ? Long.parseLong(UserAdminEnum.ADMIN_ID.getKey()) : leaguerInfo.getId().longValue());
                orderOptLog.setLoginName(null == leaguerInfo ? UserAdminEnum.ADMIN_NAME.getKey() : leaguerInfo.getLoginName());
            } else {
                UserInfo userInfo = userInfoBiz.get(opId);
                orderOptLog.setLoginId(null == userInfo ? Long.parseLong(UserAdminEnum.ADMIN_ID.getKey()) : userInfo.getId().longValue());
                orderOptLog.setLoginName(null == userInfo ? UserAdminEnum.ADMIN_NAME.getKey() : userInfo.getAccName());
            }
        } else {
            orderOptLog.setLoginId(Long.parseLong(UserAdminEnum.ADMIN_ID.getKey()));
            orderOptLog.setLoginName(UserAdminEnum.ADMIN_NAME.getKey());
        }
        orderOptLog.setOrderNo(orderInfo.getOrderNo());
        orderOptLog.setSubOrderNo(orderDetailNo);
        orderOptLog.setOrderType(orderInfo.getOrderType());
        orderOptLog.setOrdId(orderInfo.getId());
        orderOptLog.setTitle(title);
        orderOptLog.setLogTime(new Date());
        insert(orderOptLog);
    }
}
