/*
 * Serializable holder for one linked entry of an order. Each private field is reached only through
 * its plain getter and setter, and no method checks, converts or derives a value, so what a caller
 * stores is exactly what the next caller reads.
 */
package com.belvenix.order.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @ClassName OrderLinkVo
 */
public class OrderLinkVo implements Serializable {

    private String linkIdcard;
    private String modelName;
    private String linkName;
    private Long sessionType;
    /**
     * beginTime is kept as raw text rather than a date, so this class parses nothing; any format
     * rule lives with the code that fills it.
     */
    private String beginTime;
    /**
     * explainPrice and price are separate amounts with no link kept between them. Compare them
     * with compareTo, because BigDecimal equals also weighs scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal explainPrice;
    private BigDecimal price;
    private String checked;
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getLinkIdcard() {
        return linkIdcard;
    }

    public void setLinkIdcard(String linkIdcard) {
        this.linkIdcard = linkIdcard;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public Long getSessionType() {
        return sessionType;
    }

    public void setSessionType(Long sessionType) {
        this.sessionType = sessionType;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public BigDecimal getExplainPrice() {
        return explainPrice;
    }

    public void setExplainPrice(BigDecimal explainPrice) {
        this.explainPrice = explainPrice;
    }
}
