package com.belvenix.order.dto.esb;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * @Description {业财入参dto}
 */
@Data
public class EsbOrderInfoDto {

  /** 票类别 */
  private String thirdCode;

  /** 订单编号 **/
  private String orderCode;

  /**订单类型 1：大众客:团队类型 2：散客:散客类型 (新系统对接业务使用统一类型)**/
  private String orderType;

  /**支付状态(订单状态) 0待支付 1已支付 4已退款**/
  private String payStatus;

  /**联系人**/
  private String linkName;

  /**手机号**/
  private String tel;

  /**证件类型(使用统一类型)**/
  private String certType;

  /**证件号**/
  private String certno;

  /**是否传输凭证 Y-是 其他-否**/
  private String pwbSrc;

  /**PGS渠道编号**/
  private String appFrom;

  /**集团2.0 集团客户标识 YES/NO**/
  private String groupFlag;

  /**第三方公司名称**/
  private String buyCorpName;

  /**集团编码**/
  private String buyCorpCode;

  /**第三方支付方式**/
  private String thirdPayMethod;

  /**第三方活动id**/
  private String areaCode;

  /**第三方活动名称**/
  private String areaName;

  /**检票方式 1-二维码检票  2-人证核验检票**/
  private String checkNo;

  /**遗留字段 需落值**/
  private String assistCheckNo;

  /**第三方备注**/
  private String remark;

  /**辅助检票方式 1-不需要  0-只校验人证**/
  private String faceFlag;

  /**检票机器是否打印门票价格 1-不区分价格(无价格) 2-区分价格(有价格)**/
  private String isPrintPrice;

  /**下单时间 时间戳**/
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private Long createTime;

  /**修改时间 时间戳**/
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private Long modifyTime;

  /**订单来源**/
  private String orderSource;

  /**公共参数**/
  private String common;
}
