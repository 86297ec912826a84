package com.belvenix.order.dto.esb;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 *订单详情
 */
@Data
@ToString
public class EsbOrderDetailDto {
    /**
     * 采购方机构编码
     */
    private   String buyCorpCode   ;
    /**
     * 采购方名称
     */
    private   String buyCorpName    ;
    /**
     * 供应方机构编码
     */
    private   String sellCorpCode    ;
    /**
     * 供应价格
     */
    private   BigDecimal sellPrice      ;
    /**
     * 外部子订单编号
     */
    private   String  subThirdCode     ;
    /**
     * 子订单号
     */
    private   String subOrderCode       ;
    /**
     * 商品编码
     */
    private   String goodsCode          ;
    /**
     * 商品名称
     */
    private   String goodsName           ;
    /**
     * 订单类型
     */
    private   String orderType            ;
    /**
     * 已退数量
     */
    private   Long returnNum               ;
    /**
     * 已核销数量
     */
    private   Long checkCount              ;
    /**
     * 核销状态
     */
    private   String checkStatus           ;
    /**
     * 总价
     */
    private   BigDecimal   totalPrice      ;
    /**
     * 采购价
     */
    private   BigDecimal   closePrice      ;

    /**
     * 采购总金额
     */
    private   BigDecimal   closeTotalPrice ;
    /**
     * 采购数量
     */
    private   Long         quantity          ;
    /**
     * 是否进行实名制验证
     */
    private   String   isCertAuth        ;
    /**
     * 出游时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private   Long     travelDate        ;
    /**
     * 有效起始时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private   Long     beginDate         ;
    /**
     * 有效截止时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private   Long     endDate           ;
    /**
     * fs开始时间
     */
    private String  fsStartTime ;
    /**
     * fs结束时间
     */
    private String  fsEndTime      ;
    /**
     * 需要核销数量
     */
    private   Long         needCheckNum        ;
    /**
     * 线上核销数量
     */
    private   Long         onlineCheckNum      ;
    /**
     * 线上商品编码
     */
    private  String  onlineGoodsCode     ;
    /**
     * 可用时间段
     */
    private   String       checkTimePeroid     ;
    /**
     * 禁用时间段
     */
    private   String       checkTimeForbid     ;
    /**
     * 可用星期
     */
    private   String       weekDay             ;
    /**
     * 备注
     */
    private   String       remark              ;
    /**
     * 分销备注
     */
    private String remarkDist;
    /**
     * 园区编码
     */
    private String parkCode;
    /**
     * 创建时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private   Long  createTime;
    /**
     * 修改时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private   Long        modifyTime;
    /**
     * 扩展字段
     */
    private   String  common;
    /**
     * 证件信息
     */
    private List<EsbCertDto> certs;
}
