package com.belvenix.order.dto.esb;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * @Description {业财入参dto}
 */
@Data
public class EsbOrderOnlineCheckDto {
  /** 订单编号 **/
  private String orderCode;

  /** 子订单编号 **/
  private String subOrderCode;

  /**
   * 入园检票时间
   **/
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private String useTime;

  /**
   * 票模式 1：一票一行程票   2：一票两行程票
   **/
  private String checkTicketType;

  /**
   * 场馆编号
   **/
  private String buildName;

  /**
   * 检票机编号
   **/
  private String hardwareCode;

  /**
   * 是否发生过核验 TRUE-人证核验过 FALSE-无人证核验
   **/
  private String isCertAuth;

  /**
   * 核销方式 1-二维码检票  2-人证核验检票
   **/
  private String payMethod;

  /**
   * 核销等信息请求方 PGS-PGS调TIS TIS-TIS调PGS
   **/
  private String orderSource;

  /**
   * 当前园区 ABC-传入检票平台传过来的 CCC-检票平台默认
   **/
  private String parkCode;

  /**
   * 每个子订单核销数量
   **/
  private Long checkNum;

  /**
   * 核销类型：online-在线核销 offline-线下核销
   **/
  private String type;

  /** 证件列表 **/
  private List<EsbCertDto> certs;

  /** 公共参数 **/
  private Map<String, String> common;
}
