/*
 * Holds one product line of a pre-order request, with pricing, ticket counts, coupon data,
 * optional order-handling flags and the fields some order flows need. The code does no checking of
 * its own, so any rule about which fields must be set falls to the code that fills or reads it.
 * The detail list starts as an empty ArrayList, so callers can add to it without a null check.
 * ticketVos starts null until it is set.
 */
package com.belvenix.order.dto;

import com.belvenix.pwb.vo.TktTicketVo;
import lombok.Data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field. guideNum is a
 * primitive int, so it reads as 0 when unset, where the other fields read as null.
 */
@Data
public class PreOrderProductDTO {

    //产品编码
    private String productCode;
    //产品名称
    private String productName;
    //业务类型
    private String busType;
    //支付价格
    private BigDecimal paySum;
    //总票数
    private Long totalAmount;
    //验证码
    private String couponCode;
    //自助机识别交易验证码
    private String couponCheckCode;
    //推广编码
    private String promoteCode;
    //优惠金额
    private BigDecimal couponSum;
    //散客团队标识
    private String teamType;
    //扩展参数
    private String extendsParam;
    //产品明细
    private List<PreOrderProductDetailDTO> preOrderProductDetailDTOS = new ArrayList<>();
    /***********************以下为非必填字段*******************************/
    //订单处理标识
    private String orderFlag;
    //确认状态
    private String confirmStatus;
    //备注
    private String remark;
    /**************非单票制产品时非必填****************************/
    //游玩日期
    private String date;
    /***************下单生成订单号时非必填***************************/
    //订单游玩时间
    private String travelDate;
    //客户端语言类型
    private String langType;
    //订票类型
    private String orderType;
    //订票团队数
    private String maxTeam;
    //场次日期ID
    private Long sessionDayId;
    //场次类型
    private Long sessionType;
    //是否预售品
    private String isPresell;
    /***************是否对接第三方时使用***************************/
    //打印设备型号
    private String printType;
    /***************改签订单时需要传***************************/
    //老订单号
    private Long oldOrderId;
    //操作类型
    private String operateType;
    //特殊团队标识
    private String specialTeamFlag;
    /***************是否生成团队号标识-有云端同步接口使用**************************/
    private String orderTeamType;
    //是否免费
    private String isFree;
    //最小导游人数
    private int guideNum;


    /***************直接下单时云端同步接口需要，其他无需添加-------begin***************************/
    //客户简称(结算主体)
    private String buyCorpCode;
    //客户名称
    private String buyCorpName;
    //电子票付-订单号
    private String orderCode;
    //电子票付-支付来源
    private String orderSource;
    //电子票付-第三方验证码
    private String thirdCode;
    //电子票付-支付状态
    private String payStatus;
    //电子票付-第三方支付方式
    private String thirdPayMethod;
    //支付/交易验证流水号（购物车传）
    private String checkNo;
    //校验码
    private String assistCheckNo;
    /****提单接口***/
    private List<TktTicketVo> ticketVos;
    /**
     * Kept as plain strings, so no time format or start-before-end order is checked here.
     */
    private String startTime;
    private String endTime;
    /**
     * Code and name are stored apart, and nothing here makes them agree.
     */
    private String areaCode;
    private String areaName;
    private String mac;
    /**
     * Like every field without an initializer, these stay null until a caller sets them.
     */
    private String saleType;
    private String posCode;
    /***************直接下单时云端同步接口需要，其他无需添加-------end***************************/
}
