/*
 * Holds one invoice line: goods, quantity, unit price, tax rate, tax codes, discount-line and
 * preferential-policy flags, and amounts with and without tax. Every value, amounts included, is
 * kept as a String, so no numeric typing or rounding happens here.
 */
package com.belvenix.order.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class InvoiceDetailVo implements Serializable {
    /**
     * Fixed serialization version, so serialized instances stay readable while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 商品名称
     */
    private String goodsname;
    /**
     * 数量
     */
    private String num;
    /**
     * 金额含税标志,1-不含税，2-含税
     */
    private String hsbz;
    /**
     * 单价
     */
    private String price;
    /**
     * 税率
     */
    private String taxrate;
    /**
     * 规格型号
     */
    private String spec;
    /**
     * 计量单位
     */
    private String unit;
    /**
     * 商品编码
     */
    private String spbm;
    /**
     * 征税编码
     */
    private String zsbm;
    /**
     * 折扣行性质,0表示正常行，1表示折扣行，2被折扣行
     */
    private String fphxz;
    /**
     * 优惠政策标识，0表示不使用，1表示使用
     */
    private String yhzcbs;
    /**
     * 增值税特殊管理
     */
    private String zzstsgl;
    /**
     * 零税率标识,优惠政策标识为1时必输，含义:空-非零税率
     */
    private String lslbs;
    /**
     * 不含税金额(元）
     */
    private String taxfreeamt;
    /**
     * 税额(元）
     */
    private String tax;
    /**
     * 含税金额(元）
     */
    private String taxamt;
}
