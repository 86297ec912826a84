package com.belvenix.order.vo.esb;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class QueryOrderDetailVo {
    //园区code
    private String parkCode;
    //子订单编号
    private String subOrderCode;
    //渠道订单号
    private String subThirdCode;
    //订单类型
    private String orderType;
    //买方编码
    private String buyCorpCode;
    //买方名称
    private String buyCorpName;
    //卖方企业编码
    private String sellCorpCode;
    //出行日期
    private Long travelDate;
    //有效起始日期
    private Long beginDate;
    //有效截止日期
    private Long endDate;
    //产品编码
    private String goodsCode;
    //产品名称
    private String goodsName;
    //线上产品编码
    private String onlineGoodsCode;
    //是否身份核验
    private String isCertAuth;
    //已检票次数
    private Long checkCount;
    //需检票数
    private Long needCheckNum;
    private Long onlineCheckNum;
    //购买数量
    private Long quantity;
    //可退票数量
    private Long returnNum;
    //平台结算价
    private BigDecimal closePrice;
    //平台结算总价
    private BigDecimal closeTotalPrice;
    //售价
    private BigDecimal sellPrice;
    //售价总价
    private BigDecimal totalPrice;
    //星期
    private String weekDay;
    //备注
    private String remark;
    //创建时间
    private Long createTime;
    //修改时间
    private Long modifyTime;
    //证件信息
    private List<EsbCertVo> certs;
}
