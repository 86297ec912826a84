/*
 * Holds one invoice request: order totals, invoice code and number, the staff and buyer fields,
 * seller contact details, and a list of InvoiceDetailVo line items. Lombok @Data generates the
 * getters, setters, equals, hashCode and toString, so there are no hand-written methods. Every
 * amount and date is kept as a String, so nothing here parses or checks them.
 */
package com.belvenix.order.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 发票对象
 */
@Data
public class InvoiceVo implements Serializable {

    /**
     * The fixed id keeps the serialized form compatible across compatible field changes.
     * Serializing succeeds only if the detail list and its elements are serializable too.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 订单编号
     */
    private String orderno;

    /**
     * 订单总额
     */
    private String ordertotal;

    /**
     * 总税额
     */
    private String taxtotal;

    /**
     * 不含税税额
     */
    private String bhtaxtotal;

    /**
     * 申请开票的类型
     */
    private String kptype;

    /**
     * 发票代码
     */
    private String fpdm;

    /**
     * 发票号码
     */
    private String fphm;

    /**
     * 提示方式
     */
    private String tsfs;
    /**
     * 清单标准
     */
    private String qdbz;

    /**
     * 清单项目名称
     */
    private String qdxmmc;

    /**
     * 开票日期
     */
    private String invoicedate;

    /**
     * 备注
     */
    private String message;

    /**
     * 开票员
     */
    private String clerk;

    /**
     * 收款人
     */
    private String payee;

    /**
     * 复核人
     */
    private String checker;

    /**
     * 部门编号
     */
    private String deptid;

    /**
     * 操作员的系统编号
     */
    private String clerkid;

    /**
     * 拆分标志
     */
    private String cpybz;

    /**
     * 详细信息的集合
     */
    private List<InvoiceDetailVo> detail;

    /**
     * 购买单位名称
     */
    private String buyername;

    /**
     * 电话
     */
    private String phone;

    /**
     * 电子邮件
     */
    private String email;

    /**
     * 销售方地址
     */
    private String saleaddress;

    /**
     * 销售方电话
     */
    private String salephone;


}
