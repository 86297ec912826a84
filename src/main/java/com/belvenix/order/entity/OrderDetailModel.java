/*
 * One ticket per row in ORDER_DETAIL_MODEL. Each row carries the product, price, visit date,
 * visitor identity and its verification, confirmation, change and refund status. A row can be
 * built empty for the mapper, or from a detail line through the full constructor, which also marks
 * it as not deleted. Equality ignores inherited fields.
 */
package com.belvenix.order.entity;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 订单明细人员(电子结果单)：一张票一条，实名制时带游客证件信息
 */
@Table(name = "ORDER_DETAIL_MODEL")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderDetailModel extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 订单明细ID */
    @Column(name = "ORDER_DETAIL_ID")
    private Long orderDetailId;
    /** 订单明细号 */
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    /** 电子票号 */
    @Column(name = "ET_NO")
    private String etNo;
    /** 辅助码 */
    @Column(name = "ASSIST_CODE")
    private String assistCode;
    /** 产品(票型)名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;
    /** 产品(票型)编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;
    /** 产品类型 */
    @Column(name = "MODEL_TYPE")
    private String modelType;
    /** 单价 */
    @Column(name = "PRICE")
    private BigDecimal price;
    /** 讲解费 */
    @Column(name = "EXPLAIN_SUM")
    private BigDecimal explainSum;
    /** 保险费 */
    @Column(name = "SAFE_SUM")
    private BigDecimal safeSum;
    /** 游玩(使用)日期 */
    @Column(name = "APPLY_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date applyTime;
    /** 游客姓名 */
    @Column(name = "LINK_MAN")
    private String linkMan;
    /** 手机号 */
    @Column(name = "TELEPHONE")
    private String telephone;
    /** 证件类型 */
    @Column(name = "IDCARD_TYPE")
    private String idcardType;
    /** 证件号 */
    @Column(name = "IDCARD_NO")
    private String idcardNo;
    /** 主证件类型 */
    @Column(name = "MAIN_IDCARD_TYPE")
    private String mainIdcardType;
    /** 主证件号 */
    @Column(name = "MAIN_IDCARD")
    private String mainIdcard;
    /** 年龄 */
    @Column(name = "AGE")
    private Integer age;
    /** 核销状态 */
    @Column(name = "CHECKED")
    private String checked;
    /** 确认(出票)标记 */
    @Column(name = "CONFIRM_FLAG")
    private String confirmFlag;
    /** 核销方式 */
    @Column(name = "CHECK_TYPE")
    private String checkType;
    /** 确认号 */
    @Column(name = "CONFIRM_NO")
    private String confirmNo;
    /** 房间号 */
    @Column(name = "ROOM_NO")
    private String roomNo;
    /** 是否已改签/换票 */
    @Column(name = "IS_CHANGED")
    private String isChanged;
    /** 是否已退 */
    @Column(name = "REFUNDED")
    private String refunded;

    /**
     * Needed for instantiation without arguments, because the full constructor below suppresses
     * the default one.
     */
    public OrderDetailModel() {
    }

    /**
     * 按订单明细初始化一条人员记录
     */
    public OrderDetailModel(String orderNo, Long orderDetailId, String orderDetailNo, String modelName, String modelCode,
                            String modelType, BigDecimal price, Date applyTime, String linkMan, String telephone,
                            String idcardType, String idcardNo, String checked, String isChanged) {
        // Fields outside the parameter list stay null and are left for later steps: etNo,
        // assistCode, explainSum, safeSum, the main certificate, age, confirmFlag, checkType,
        // confirmNo, roomNo and refunded.
        this.orderNo = orderNo;
        this.orderDetailId = orderDetailId;
        this.orderDetailNo = orderDetailNo;
        this.modelName = modelName;
        this.modelCode = modelCode;
        this.modelType = modelType;
        this.price = price;
        this.applyTime = applyTime;
        this.linkMan = linkMan;
        this.telephone = telephone;
        this.idcardType = idcardType;
        this.idcardNo = idcardNo;
        this.checked = checked;
        this.isChanged = isChanged;
        // The deleted flag lives in BaseEntity and is set through its setter to EnumBool.FALSE, so
        // each new row starts as not deleted.
        setDeleted(EnumBool.FALSE.value);
    }
}
