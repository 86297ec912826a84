/*
 * Groups member, distributor, contact, real-name, trip and guide data with account, service and IP
 * fields for an order. Lombok @Data generates the getters, setters, equals, hashCode and toString,
 * which also cover the package-private realNameMap.
 */
package com.belvenix.order.dto;

import com.belvenix.admin.entity.Guide;
import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.leaguer.entity.LeaguerDetail;
import com.belvenix.usercenter.entity.TravelInfo;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class PreOrderManDTO {
    private Long leaguerId; //会员ID
    private String distributorCode; //商家代码
    private String wayType;
    private String accountType; //账户类型
    private LinManDTO linManDTO; //联系人信息
    /**
     * Each String key maps to its own list of real-name entries.
     */
    Map<String, List<RealNameDTO>> realNameMap; //实名信息
    private String[] paramExtension; //扩展字段
    private LeaguerDetail leaguerDetail; //会员详情
    private UserDistributor userDistributor; //商家信息
    private TravelInfo travelInfo; //行程信息
    private List<Guide> guideList; //导游信息
    private String posCode; //poscode
    private String serviceCode; //服务码
    private Long guideId; // 导游Id
    private String guideName; // 导游姓名
    /**
     * As a primitive int this reads 0, not null, when never set, unlike guideId.
     */
    private int guideNum; // 导游数量
    private String opIp; // 订单操作IP
}
