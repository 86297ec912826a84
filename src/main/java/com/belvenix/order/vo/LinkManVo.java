package com.belvenix.order.vo;

import java.math.BigDecimal;

/**
 *
 * 购票人表的VO
 */
public class LinkManVo {
    private static final long serialVersionUID = 7232088841188916533L;

    /**
     * 主键
     */
    private Long id;

    /**
     * 明细订单编号
     */
    private String orderDetailNo;

    /**
     * 入园人姓名
     */
    private String linkMan;
    /**
     * 联系电话
     */
    private String telephone;
    /**
     * 证件类型
     */
    private String idType;

    /**
     *  证件类型名称
     */
    private String idTypeName;

    /**
     * 证件号码
     */
    private String idNo;

    /**
     * 身份证号
     */
    private String idCard;

    /**
     * 联系人类型
     */
    private String linkType;

    /**
     * 门票种类
     */
    private String modelCode;

    /**
     * 年龄段编码
     */
    private String ageCode;

    /**
     * 门票实际售价
     */
    private BigDecimal price;

    /**
     * 门票原价
     */
    private BigDecimal explainPrice;

    /**
     * 门票名称
     */
    private String modelName;

    /**
     * 票种类别
     */
    private String ticketKind;

    /**
     * 年龄段
     */
    private String age;

    /**
     * 改签标志
     */
    private String changeFlag;

    /**
     * idCard is stored apart from idNo and idType. Each setter writes only its own field, so a
     * caller that fills both has to keep them consistent itself.
     */
    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * 获取入园人姓名
     *
     * @return link_man - 入园人姓名
     */
    public String getLinkMan() {
        return linkMan;
    }

    /**
     * 设置入园人姓名
     *
     * @param linkMan 入园人姓名
     */
    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public void setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
    }

    /**
     * This class does not override equals or hashCode, so two instances with the same id are
     * different keys in a set or map; match on id explicitly when merging or removing duplicates.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取联系电话
     *
     * @return telephone - 联系电话
     */
    public String getTelephone() {
        return telephone;
    }

    /**
     * 设置联系电话
     *
     * @param telephone 联系电话
     */
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * 获取证件类型
     *
     * @return id_type - 证件类型
     */
    public String getIdType() {
        return idType;
    }

    /**
     * 设置证件类型
     *
     * @param idType 证件类型
     */
    public void setIdType(String idType) {
        this.idType = idType;
    }

    /**
     * @return 证件类型名称
     */
    public String getIdTypeName() {
        // The display name is a separate field, not derived from idType here, and stays null
        // unless it is set.
        return idTypeName;
    }

    public void setIdTypeName(String idTypeName) {
        this.idTypeName = idTypeName;
    }

    /**
     * 获取证件号码
     *
     * @return id_no - 证件号码
     */
    public String getIdNo() {
        return idNo;
    }

    /**
     * 设置证件号码
     *
     * @param idNo 证件号码
     */
    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    /**
     * 获取联系人类型
     *
     * @return link_type - 联系人类型
     */
    public String getLinkType() {
        return linkType;
    }

    /**
     * 设置联系人类型
     *
     * @param linkType 联系人类型
     */
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * 获取门票种类
     *
     * @return model_code - 门票种类
     */
    public String getModelCode() {
        return modelCode;
    }

    /**
     * 设置门票种类
     *
     * @param modelCode 门票种类
     */
    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    /**
     * 获取年龄段编码
     *
     * @return age_code - 年龄段编码
     */
    public String getAgeCode() {
        return ageCode;
    }

    /**
     * 设置年龄段编码
     *
     * @param ageCode 年龄段编码
     */
    public void setAgeCode(String ageCode) {
        this.ageCode = ageCode;
    }

    /**
     * 获取门票实际售价
     *
     * @return price - 门票实际售价
     */
    public BigDecimal getPrice() {
        // price and explainPrice are separate BigDecimal values. Compare them with compareTo,
        // since equals also compares scale and treats 10.0 and 10.00 as different.
        return price;
    }

    /**
     * 设置门票实际售价
     *
     * @param price 门票实际售价
     */
    public void setPrice(BigDecimal price) {
        // The reference is stored as given. Sharing it is harmless because BigDecimal is
        // immutable, but null is accepted too and reaches any arithmetic done on it later.
        this.price = price;
    }

    /**
     * 获取门票原价
     *
     * @return explain_price - 门票原价
     */
    public BigDecimal getExplainPrice() {
        return explainPrice;
    }

    /**
     * 设置门票原价
     *
     * @param explainPrice 门票原价
     */
    public void setExplainPrice(BigDecimal explainPrice) {
        this.explainPrice = explainPrice;
    }

    /**
     * 获取门票名称
     *
     * @return model_name - 门票名称
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * 设置门票名称
     *
     * @param modelName 门票名称
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }


    /**
     * 获取票种类别
     *
     * @return ticket_kind - 票种类别
     */
    public String getTicketKind() {
        return ticketKind;
    }

    /**
     * 设置票种类别
     *
     * @param ticketKind 票种类别
     */
    public void setTicketKind(String ticketKind) {
        this.ticketKind = ticketKind;
    }

    /**
     * 获取年龄段
     *
     * @return age - 年龄段
     */
    public String getAge() {
        return age;
    }

    /**
     * 设置年龄段
     *
     * @param age 年龄段
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * 获取改签标志
     *
     * @return change_flag - 改签标志
     */
    public String getChangeFlag() {
        return changeFlag;
    }

    /**
     * 设置改签标志
     *
     * @param changeFlag 改签标志
     */
    public void setChangeFlag(String changeFlag) {
        this.changeFlag = changeFlag;
    }
}
