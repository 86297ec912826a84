/*
 * Carries one product line of a pre-order as plain mutable state: each of its 23 fields has a
 * getter and a setter, and nothing validates, converts or derives one value from another. The
 * price totals are stored, not computed from the unit prices and the quantity, so a caller who
 * changes amount, sellPrice or closePrice has to set the matching total again. equals and hashCode
 * both read all 23 fields through the getters, in declaration order. Two instances therefore match
 * only when every field matches, with null counting as equal to null. Because equality depends on
 * mutable fields, an instance held in a HashSet or used as a HashMap key must not be changed while
 * it is stored there.
 */
package com.belvenix.order.dto;

import java.math.BigDecimal;

/**
 * PreOrderProductDetailDTO
 * 预下单 产品信息
 */
public class PreOrderProductDetailDTO {

    //产品编码
    private String productCode;
    //产品详情编码
    private String productDetailCode;
    //产品详情名称
    private String productDetailName;
    //价格计划编码
    private String rateCode;
    //数量
    private Long amount;
    //运营方的优惠券
    private String couponCode;
    //运营方优惠券金额
    private BigDecimal couponSum;
    //分销平台的团队类型代码
    private String teamType;
    //出行开始日期
    private String travelStartDate;
    //出行结束日期
    private String travelEndDate;
    //扩展字段
    private String extendsParam;
    //分销平台订单确认的状态代码（1然确认、0待确认）
    private String confirmStatus;
    //确认的数量
    private String amts;
    //订票公司编码
    private String buyCorpCode;
    //订票公司名称
    private String buyCorpName;
    //产品详情子单号
    private String subOrderCode;
    //产品详情子单号的分销商代码
    private String subThirdCode;
    //产品所属的票代公司的组织代码
    private String sellCorpCode;
    //售卖单价
    private BigDecimal sellPrice;
    //售卖总价 = 单价 * 数量
    private BigDecimal totalPrice;
    //结算单价
    private BigDecimal closePrice;
    //结算总价 = 结算单价 * 数量
    private BigDecimal closeTotalPrice;

    //是否需要实名
    private String isCertAuth;

    /**
     * Returns the stored reference as it is. Like every getter here, it returns null when the
     * setter was never called, because no field has a default value.
     */
    public String getProductCode() {
        return productCode;
    }

    public String getProductDetailCode() {
        return productDetailCode;
    }

    public String getProductDetailName() {
        return productDetailName;
    }

    public String getRateCode() {
        return rateCode;
    }

    /**
     * Returns a boxed Long. A caller that unboxes it into a long, for example to multiply it by
     * sellPrice, gets a NullPointerException when the quantity was never set.
     */
    public Long getAmount() {
        return amount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    /**
     * May be null, because no zero default is supplied. Any BigDecimal arithmetic on the coupon
     * sum has to check for null first.
     */
    public BigDecimal getCouponSum() {
        return couponSum;
    }

    public String getTeamType() {
        return teamType;
    }

    /**
     * The date is kept as raw text with no parsing. Its format is whatever the setter received,
     * and nothing here checks that it comes before travelEndDate.
     */
    public String getTravelStartDate() {
        return travelStartDate;
    }

    public String getTravelEndDate() {
        return travelEndDate;
    }

    public String getExtendsParam() {
        return extendsParam;
    }

    /**
     * Returns the code exactly as stored. Nothing limits it to the two values listed on the field,
     * so other strings, empty text or null can come back.
     */
    public String getConfirmStatus() {
        return confirmStatus;
    }

    /**
     * The confirmed quantity is text, unlike the Long amount. Comparing the two needs a parse by
     * the caller, and that parse throws on non-numeric text.
     */
    public String getAmts() {
        return amts;
    }

    public String getBuyCorpCode() {
        return buyCorpCode;
    }

    public String getBuyCorpName() {
        return buyCorpName;
    }

    public String getSubOrderCode() {
        return subOrderCode;
    }

    public String getSubThirdCode() {
        return subThirdCode;
    }

    public String getSellCorpCode() {
        return sellCorpCode;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    /**
     * Returns the stored total, not sellPrice times amount. If either of those was changed later,
     * this still holds whatever was last passed to setTotalPrice.
     */
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public BigDecimal getClosePrice() {
        return closePrice;
    }

    /**
     * Same rule as the sale total: the value is only what setCloseTotalPrice last received, and it
     * is never recomputed from closePrice and amount.
     */
    public BigDecimal getCloseTotalPrice() {
        return closeTotalPrice;
    }

    /**
     * The flag is a String rather than a boolean, so callers must compare text. Null means it was
     * never set.
     */
    public String getIsCertAuth() {
        return isCertAuth;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductDetailCode(String productDetailCode) {
        this.productDetailCode = productDetailCode;
    }

    public void setProductDetailName(String productDetailName) {
        this.productDetailName = productDetailName;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    /**
     * Stores the quantity only; totalPrice and closeTotalPrice keep their old values. Example:
     * amount 2 with sellPrice 30.00 calls for a totalPrice of 60.00. After setAmount(3L),
     * totalPrice still reads 60.00 until setTotalPrice(90.00) is called.
     */
    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponSum(BigDecimal couponSum) {
        this.couponSum = couponSum;
    }

    public void setTeamType(String teamType) {
        this.teamType = teamType;
    }

    public void setTravelStartDate(String travelStartDate) {
        this.travelStartDate = travelStartDate;
    }

    public void setTravelEndDate(String travelEndDate) {
        this.travelEndDate = travelEndDate;
    }

    public void setExtendsParam(String extendsParam) {
        this.extendsParam = extendsParam;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public void setAmts(String amts) {
        this.amts = amts;
    }

    public void setBuyCorpCode(String buyCorpCode) {
        this.buyCorpCode = buyCorpCode;
    }

    public void setBuyCorpName(String buyCorpName) {
        this.buyCorpName = buyCorpName;
    }

    public void setSubOrderCode(String subOrderCode) {
        this.subOrderCode = subOrderCode;
    }

    public void setSubThirdCode(String subThirdCode) {
        this.subThirdCode = subThirdCode;
    }

    public void setSellCorpCode(String sellCorpCode) {
        this.sellCorpCode = sellCorpCode;
    }

    /**
     * Changing the unit price leaves totalPrice untouched. The BigDecimal keeps the scale it was
     * passed with, and equals and hashCode both take that scale into account.
     */
    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    /**
     * Accepts any BigDecimal, including null. Nothing checks that it equals sellPrice times
     * amount.
     */
    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setClosePrice(BigDecimal closePrice) {
        this.closePrice = closePrice;
    }

    /**
     * Accepts any value, including null. Nothing checks it against closePrice times amount.
     */
    public void setCloseTotalPrice(BigDecimal closeTotalPrice) {
        this.closeTotalPrice = closeTotalPrice;
    }

    public void setIsCertAuth(String isCertAuth) {
        this.isCertAuth = isCertAuth;
    }

    /**
     * Checks identity first, then type, then canEqual. After that it compares field by field and
     * returns false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PreOrderProductDetailDTO)) return false;
        final PreOrderProductDetailDTO other = (PreOrderProductDetailDTO) o;
        // canEqual is called on other, not on this. That keeps equals symmetric when other is a
        // subclass that overrides canEqual to reject base-class instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$productCode = this.getProductCode();
        final Object other$productCode = other.getProductCode();
        // This ternary pattern is the null rule used for every field: both null counts as a match,
        // one null as a mismatch, and otherwise the field's own equals decides.
        if (this$productCode == null ? other$productCode != null : !this$productCode.equals(other$productCode))
            return false;
        final Object this$productDetailCode = this.getProductDetailCode();
        final Object other$productDetailCode = other.getProductDetailCode();
        if (this$productDetailCode == null ? other$productDetailCode != null : !this$productDetailCode.equals(other$productDetailCode))
            return false;
        final Object this$productDetailName = this.getProductDetailName();
        final Object other$productDetailName = other.getProductDetailName();
        if (this$productDetailName == null ? other$productDetailName != null : !this$productDetailName.equals(other$productDetailName))
            return false;
        final Object this$rateCode = this.getRateCode();
        final Object other$rateCode = other.getRateCode();
        if (this$rateCode == null ? other$rateCode != null : !this$rateCode.equals(other$rateCode)) return false;
        final Object this$amount = this.getAmount();
        final Object other$amount = other.getAmount();
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) return false;
        final Object this$couponCode = this.getCouponCode();
        final Object other$couponCode = other.getCouponCode();
        if (this$couponCode == null ? other$couponCode != null : !this$couponCode.equals(other$couponCode))
            return false;
        final Object this$couponSum = this.getCouponSum();
        final Object other$couponSum = other.getCouponSum();
        // BigDecimal.equals compares scale as well as value. A coupon sum of 10.0 against one of
        // 10.00 makes the two objects unequal, and the same holds for the four price fields below.
        if (this$couponSum == null ? other$couponSum != null : !this$couponSum.equals(other$couponSum)) return false;
        final Object this$teamType = this.getTeamType();
        final Object other$teamType = other.getTeamType();
        if (this$teamType == null ? other$teamType != null : !this$teamType.equals(other$teamType)) return false;
        final Object this$travelStartDate = this.getTravelStartDate();
        final Object other$travelStartDate = other.getTravelStartDate();
        if (this$travelStartDate == null ? other$travelStartDate != null : !this$travelStartDate.equals(other$travelStartDate))
            return false;
        final Object this$travelEndDate = this.getTravelEndDate();
        final Object other$travelEndDate = other.getTravelEndDate();
        if (this$travelEndDate == null ? other$travelEndDate != null : !this$travelEndDate.equals(other$travelEndDate))
            return false;
        final Object this$extendsParam = this.getExtendsParam();
        final Object other$extendsParam = other.getExtendsParam();
        if (this$extendsParam == null ? other$extendsParam != null : !this$extendsParam.equals(other$extendsParam))
            return false;
        final Object this$confirmStatus = this.getConfirmStatus();
        final Object other$confirmStatus = other.getConfirmStatus();
        if (this$confirmStatus == null ? other$confirmStatus != null : !this$confirmStatus.equals(other$confirmStatus))
            return false;
        final Object this$amts = this.getAmts();
        final Object other$amts = other.getAmts();
        // Compared as text, so amts values of "2" and "02" differ even though both parse to the
        // same number.
        if (this$amts == null ? other$amts != null : !this$amts.equals(other$amts)) return false;
        final Object this$buyCorpCode = this.getBuyCorpCode();
        final Object other$buyCorpCode = other.getBuyCorpCode();
        if (this$buyCorpCode == null ? other$buyCorpCode != null : !this$buyCorpCode.equals(other$buyCorpCode))
            return false;
        final Object this$buyCorpName = this.getBuyCorpName();
        final Object other$buyCorpName = other.getBuyCorpName();
        if (this$buyCorpName == null ? other$buyCorpName != null : !this$buyCorpName.equals(other$buyCorpName))
            return false;
        final Object this$subOrderCode = this.getSubOrderCode();
        final Object other$subOrderCode = other.getSubOrderCode();
        if (this$subOrderCode == null ? other$subOrderCode != null : !this$subOrderCode.equals(other$subOrderCode))
            return false;
        final Object this$subThirdCode = this.getSubThirdCode();
        final Object other$subThirdCode = other.getSubThirdCode();
        if (this$subThirdCode == null ? other$subThirdCode != null : !this$subThirdCode.equals(other$subThirdCode))
            return false;
        final Object this$sellCorpCode = this.getSellCorpCode();
        final Object other$sellCorpCode = other.getSellCorpCode();
        if (this$sellCorpCode == null ? other$sellCorpCode != null : !this$sellCorpCode.equals(other$sellCorpCode))
            return false;
        final Object this$sellPrice = this.getSellPrice();
        final Object other$sellPrice = other.getSellPrice();
        if (this$sellPrice == null ? other$sellPrice != null : !this$sellPrice.equals(other$sellPrice)) return false;
        final Object this$totalPrice = this.getTotalPrice();
        final Object other$totalPrice = other.getTotalPrice();
        if (this$totalPrice == null ? other$totalPrice != null : !this$totalPrice.equals(other$totalPrice))
            return false;
        final Object this$closePrice = this.getClosePrice();
        final Object other$closePrice = other.getClosePrice();
        if (this$closePrice == null ? other$closePrice != null : !this$closePrice.equals(other$closePrice))
            return false;
        final Object this$closeTotalPrice = this.getCloseTotalPrice();
        final Object other$closeTotalPrice = other.getCloseTotalPrice();
        if (this$closeTotalPrice == null ? other$closeTotalPrice != null : !this$closeTotalPrice.equals(other$closeTotalPrice))
            return false;
        final Object this$isCertAuth = this.getIsCertAuth();
        final Object other$isCertAuth = other.getIsCertAuth();
        if (this$isCertAuth == null ? other$isCertAuth != null : !this$isCertAuth.equals(other$isCertAuth))
            return false;
        return true;
    }

    /**
     * Protected hook called from equals. It accepts any PreOrderProductDetailDTO, including
     * subclasses. A subclass that adds fields can override it to refuse plain instances, and the
     * symmetric call in equals then rejects the pair from both sides.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PreOrderProductDetailDTO;
    }

    /**
     * Folds the fields in the same order as equals. result starts at 1, and for each field it
     * becomes result * 59 plus that field's hash, or plus 43 when the field is null. Example: with
     * only productCode set, the first step gives 59 + productCode.hashCode(), and each of the 22
     * later steps multiplies by 59 and adds 43. int overflow wraps silently. Equal objects still
     * get equal hashes because the same fields feed both methods.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $productCode = this.getProductCode();
        result = result * PRIME + ($productCode == null ? 43 : $productCode.hashCode());
        final Object $productDetailCode = this.getProductDetailCode();
        result = result * PRIME + ($productDetailCode == null ? 43 : $productDetailCode.hashCode());
        final Object $productDetailName = this.getProductDetailName();
        result = result * PRIME + ($productDetailName == null ? 43 : $productDetailName.hashCode());
        final Object $rateCode = this.getRateCode();
        result = result * PRIME + ($rateCode == null ? 43 : $rateCode.hashCode());
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        final Object $couponCode = this.getCouponCode();
        result = result * PRIME + ($couponCode == null ? 43 : $couponCode.hashCode());
        final Object $couponSum = this.getCouponSum();
        result = result * PRIME + ($couponSum == null ? 43 : $couponSum.hashCode());
        final Object $teamType = this.getTeamType();
        result = result * PRIME + ($teamType == null ? 43 : $teamType.hashCode());
        final Object $travelStartDate = this.getTravelStartDate();
        result = result * PRIME + ($travelStartDate == null ? 43 : $travelStartDate.hashCode());
        final Object $travelEndDate = this.getTravelEndDate();
        result = result * PRIME + ($travelEndDate == null ? 43 : $travelEndDate.hashCode());
        final Object $extendsParam = this.getExtendsParam();
        result = result * PRIME + ($extendsParam == null ? 43 : $extendsParam.hashCode());
        final Object $confirmStatus = this.getConfirmStatus();
        result = result * PRIME + ($confirmStatus == null ? 43 : $confirmStatus.hashCode());
        final Object $amts = this.getAmts();
        result = result * PRIME + ($amts == null ? 43 : $amts.hashCode());
        final Object $buyCorpCode = this.getBuyCorpCode();
        result = result * PRIME + ($buyCorpCode == null ? 43 : $buyCorpCode.hashCode());
        final Object $buyCorpName = this.getBuyCorpName();
        result = result * PRIME + ($buyCorpName == null ? 43 : $buyCorpName.hashCode());
        final Object $subOrderCode = this.getSubOrderCode();
        result = result * PRIME + ($subOrderCode == null ? 43 : $subOrderCode.hashCode());
        final Object $subThirdCode = this.getSubThirdCode();
        result = result * PRIME + ($subThirdCode == null ? 43 : $subThirdCode.hashCode());
        final Object $sellCorpCode = this.getSellCorpCode();
        result = result * PRIME + ($sellCorpCode == null ? 43 : $sellCorpCode.hashCode());
        final Object $sellPrice = this.getSellPrice();
        // BigDecimal.hashCode includes the scale, which stays consistent with the scale-sensitive
        // comparison in equals.
        result = result * PRIME + ($sellPrice == null ? 43 : $sellPrice.hashCode());
        final Object $totalPrice = this.getTotalPrice();
        result = result * PRIME + ($totalPrice == null ? 43 : $totalPrice.hashCode());
        final Object $closePrice = this.getClosePrice();
        result = result * PRIME + ($closePrice == null ? 43 : $closePrice.hashCode());
        final Object $closeTotalPrice = this.getCloseTotalPrice();
        result = result * PRIME + ($closeTotalPrice == null ? 43 : $closeTotalPrice.hashCode());
        final Object $isCertAuth = this.getIsCertAuth();
        result = result * PRIME + ($isCertAuth == null ? 43 : $isCertAuth.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Concatenates every field through its getter. Null fields print as the text null, and
        // BigDecimal values use their own toString, so 10.00 shows with both decimals. Company
        // names, order codes and the extension text all appear in full in the output.
        return "PreOrderProductDetailDTO(productCode=" + this.getProductCode() + ", productDetailCode=" + this.getProductDetailCode() + ", productDetailName=" + this.getProductDetailName() + ", rateCode=" + this.getRateCode() + ", amount=" + this.getAmount() + ", couponCode=" + this.getCouponCode() + ", couponSum=" + this.getCouponSum() + ", teamType=" + this.getTeamType() + ", travelStartDate=" + this.getTravelStartDate() + ", travelEndDate=" + this.getTravelEndDate() + ", extendsParam=" + this.getExtendsParam() + ", confirmStatus=" + this.getConfirmStatus() + ", amts=" + this.getAmts() + ", buyCorpCode=" + this.getBuyCorpCode() + ", buyCorpName=" + this.getBuyCorpName() + ", subOrderCode=" + this.getSubOrderCode() + ", subThirdCode=" + this.getSubThirdCode() + ", sellCorpCode=" + this.getSellCorpCode() + ", sellPrice=" + this.getSellPrice() + ", totalPrice=" + this.getTotalPrice() + ", closePrice=" + this.getClosePrice() + ", closeTotalPrice=" + this.getCloseTotalPrice() + ", isCertAuth=" + this.getIsCertAuth() + ")";
    }
}
