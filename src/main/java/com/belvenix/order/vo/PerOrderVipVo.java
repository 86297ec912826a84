/*
 * Carries one booking request and gives it value semantics. The request covers booking way,
 * approval, unit type, ticket type, contact person, language, amount, date, session, a free flag,
 * arrays of ticket ids and amounts, and a list of RealNameDTO entries. equals compares every field
 * in declaration order, null-safely, with arrays compared by content. hashCode folds the same
 * fields by matching rules, so equal objects hash equal, and toString prints all of them with
 * arrays by content. Since every field is mutable, changing one after the object is put in a hash
 * set or used as a map key changes its hash.
 */
package com.belvenix.order.vo;

import com.belvenix.order.dto.RealNameDTO;

import java.util.Arrays;
import java.util.List;

public class PerOrderVipVo {
    private String bookWayCode;
    private String bookwayName;
    private String approval;
    private String unitTypeName;
    private String unitType;
    /**
     * The spelling titcketType is used consistently by the field, accessors, equals, hashCode and
     * toString. Renaming it means changing all of them and any code that binds by property name.
     */
    private String titcketType;
    private String titcketTypeName;
    private String linkName;
    private String linkMobile;
    private String linkIdcard;
    private String remark;
    private String langType;
    /**
     * amount is a single Long, separate from the amounts array declared further down; equals and
     * hashCode treat them as unrelated fields.
     */
    private Long amount;
    private String date;
    private Long sessionDayId;
    private String isFree;
    /**
     * ticketIds is stored by reference: setTicketIds keeps the caller's array and getTicketIds
     * hands back that same array. Element edits made through either reference change this object's
     * equals and hashCode results; the same applies to amounts.
     */
    private Long[] ticketIds;

    public String getBookWayCode() {
        return bookWayCode;
    }

    public String getBookwayName() {
        return bookwayName;
    }

    public String getApproval() {
        return approval;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public String getUnitType() {
        return unitType;
    }

    public String getTitcketType() {
        return titcketType;
    }

    public String getTitcketTypeName() {
        return titcketTypeName;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getLinkMobile() {
        return linkMobile;
    }

    public String getLinkIdcard() {
        return linkIdcard;
    }

    public String getRemark() {
        return remark;
    }

    public String getLangType() {
        return langType;
    }

    public Long getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public Long getSessionDayId() {
        return sessionDayId;
    }

    public String getIsFree() {
        return isFree;
    }

    public Long[] getTicketIds() {
        return ticketIds;
    }

    public Long[] getAmounts() {
        return amounts;
    }

    public List<RealNameDTO> getRealNameDTOS() {
        return realNameDTOS;
    }

    /**
     * amounts and realNameDTOS are declared after the getters but are ordinary fields. They are
     * included in equals, hashCode and toString after ticketIds.
     */
    private Long[] amounts;
    private List<RealNameDTO> realNameDTOS;

    public void setBookWayCode(String bookWayCode) {
        this.bookWayCode = bookWayCode;
    }

    public void setBookwayName(String bookwayName) {
        this.bookwayName = bookwayName;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setTitcketType(String titcketType) {
        this.titcketType = titcketType;
    }

    public void setTitcketTypeName(String titcketTypeName) {
        this.titcketTypeName = titcketTypeName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setLinkMobile(String linkMobile) {
        this.linkMobile = linkMobile;
    }

    public void setLinkIdcard(String linkIdcard) {
        this.linkIdcard = linkIdcard;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSessionDayId(Long sessionDayId) {
        this.sessionDayId = sessionDayId;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public void setTicketIds(Long[] ticketIds) {
        this.ticketIds = ticketIds;
    }

    public void setAmounts(Long[] amounts) {
        this.amounts = amounts;
    }

    public void setRealNameDTOS(List<RealNameDTO> realNameDTOS) {
        this.realNameDTOS = realNameDTOS;
    }

    @Override
    public boolean equals(Object o) {
        // If both references are the same object, equals returns true at once without reading any
        // fields.
        if (o == this) return true;
        // instanceof rejects null and unrelated types. A subclass instance passes this check and
        // is filtered by canEqual on the next step.
        if (!(o instanceof PerOrderVipVo)) return false;
        final PerOrderVipVo other = (PerOrderVipVo) o;
        // Asking the other object whether it accepts this one keeps equality symmetric. If a
        // subclass overrides canEqual to require its own type, both a.equals(b) and b.equals(a)
        // come out false.
        if (!other.canEqual((Object) this)) return false;
        final Object this$bookWayCode = this.getBookWayCode();
        final Object other$bookWayCode = other.getBookWayCode();
        // Each field uses the same null-safe test: two nulls match, one null and one value do not,
        // and otherwise the field's own equals decides. The first mismatch returns false, so later
        // fields are not read.
        if (this$bookWayCode == null ? other$bookWayCode != null : !this$bookWayCode.equals(other$bookWayCode))
            return false;
        final Object this$bookwayName = this.getBookwayName();
        final Object other$bookwayName = other.getBookwayName();
        if (this$bookwayName == null ? other$bookwayName != null : !this$bookwayName.equals(other$bookwayName))
            return false;
        final Object this$approval = this.getApproval();
        final Object other$approval = other.getApproval();
        if (this$approval == null ? other$approval != null : !this$approval.equals(other$approval)) return false;
        final Object this$unitTypeName = this.getUnitTypeName();
        final Object other$unitTypeName = other.getUnitTypeName();
        if (this$unitTypeName == null ? other$unitTypeName != null : !this$unitTypeName.equals(other$unitTypeName))
            return false;
        final Object this$unitType = this.getUnitType();
        final Object other$unitType = other.getUnitType();
        if (this$unitType == null ? other$unitType != null : !this$unitType.equals(other$unitType)) return false;
        final Object this$titcketType = this.getTitcketType();
        final Object other$titcketType = other.getTitcketType();
        if (this$titcketType == null ? other$titcketType != null : !this$titcketType.equals(other$titcketType))
            return false;
        final Object this$titcketTypeName = this.getTitcketTypeName();
        final Object other$titcketTypeName = other.getTitcketTypeName();
        if (this$titcketTypeName == null ? other$titcketTypeName != null : !this$titcketTypeName.equals(other$titcketTypeName))
            return false;
        final Object this$linkName = this.getLinkName();
        final Object other$linkName = other.getLinkName();
        if (this$linkName == null ? other$linkName != null : !this$linkName.equals(other$linkName)) return false;
        final Object this$linkMobile = this.getLinkMobile();
        final Object other$linkMobile = other.getLinkMobile();
        if (this$linkMobile == null ? other$linkMobile != null : !this$linkMobile.equals(other$linkMobile))
            return false;
        final Object this$linkIdcard = this.getLinkIdcard();
        final Object other$linkIdcard = other.getLinkIdcard();
        if (this$linkIdcard == null ? other$linkIdcard != null : !this$linkIdcard.equals(other$linkIdcard))
            return false;
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) return false;
        final Object this$langType = this.getLangType();
        final Object other$langType = other.getLangType();
        if (this$langType == null ? other$langType != null : !this$langType.equals(other$langType)) return false;
        // amount is a Long, so Long.equals compares values: two separately boxed 5L instances are
        // equal here, although == between them could be false.
        final Object this$amount = this.getAmount();
        final Object other$amount = other.getAmount();
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) return false;
        final Object this$date = this.getDate();
        final Object other$date = other.getDate();
        if (this$date == null ? other$date != null : !this$date.equals(other$date)) return false;
        final Object this$sessionDayId = this.getSessionDayId();
        final Object other$sessionDayId = other.getSessionDayId();
        if (this$sessionDayId == null ? other$sessionDayId != null : !this$sessionDayId.equals(other$sessionDayId))
            return false;
        final Object this$isFree = this.getIsFree();
        final Object other$isFree = other.getIsFree();
        if (this$isFree == null ? other$isFree != null : !this$isFree.equals(other$isFree)) return false;
        // Arrays.deepEquals compares element by element and treats two null arrays as equal. A
        // null array and an empty array differ, and {1L, 2L} does not equal {2L, 1L} because order
        // counts.
        if (!java.util.Arrays.deepEquals(this.getTicketIds(), other.getTicketIds())) return false;
        if (!java.util.Arrays.deepEquals(this.getAmounts(), other.getAmounts())) return false;
        final Object this$realNameDTOS = this.getRealNameDTOS();
        final Object other$realNameDTOS = other.getRealNameDTOS();
        // List.equals requires the same size and pairwise equal elements in the same order, so
        // this result also depends on RealNameDTO's own equals.
        if (this$realNameDTOS == null ? other$realNameDTOS != null : !this$realNameDTOS.equals(other$realNameDTOS))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass that adds fields to equality would
     * override it to accept only its own type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PerOrderVipVo;
    }

    @Override
    public int hashCode() {
        // Before each field is added, the running result is multiplied by 59, and a null field
        // counts as 43, so field order matters. With bookWayCode and bookwayName both null, result
        // goes 1*59+43 = 102, then 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $bookWayCode = this.getBookWayCode();
        result = result * PRIME + ($bookWayCode == null ? 43 : $bookWayCode.hashCode());
        final Object $bookwayName = this.getBookwayName();
        result = result * PRIME + ($bookwayName == null ? 43 : $bookwayName.hashCode());
        final Object $approval = this.getApproval();
        result = result * PRIME + ($approval == null ? 43 : $approval.hashCode());
        final Object $unitTypeName = this.getUnitTypeName();
        result = result * PRIME + ($unitTypeName == null ? 43 : $unitTypeName.hashCode());
        final Object $unitType = this.getUnitType();
        result = result * PRIME + ($unitType == null ? 43 : $unitType.hashCode());
        final Object $titcketType = this.getTitcketType();
        result = result * PRIME + ($titcketType == null ? 43 : $titcketType.hashCode());
        final Object $titcketTypeName = this.getTitcketTypeName();
        result = result * PRIME + ($titcketTypeName == null ? 43 : $titcketTypeName.hashCode());
        final Object $linkName = this.getLinkName();
        result = result * PRIME + ($linkName == null ? 43 : $linkName.hashCode());
        final Object $linkMobile = this.getLinkMobile();
        result = result * PRIME + ($linkMobile == null ? 43 : $linkMobile.hashCode());
        final Object $linkIdcard = this.getLinkIdcard();
        result = result * PRIME + ($linkIdcard == null ? 43 : $linkIdcard.hashCode());
        final Object $remark = this.getRemark();
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        final Object $langType = this.getLangType();
        result = result * PRIME + ($langType == null ? 43 : $langType.hashCode());
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        final Object $date = this.getDate();
        result = result * PRIME + ($date == null ? 43 : $date.hashCode());
        final Object $sessionDayId = this.getSessionDayId();
        result = result * PRIME + ($sessionDayId == null ? 43 : $sessionDayId.hashCode());
        final Object $isFree = this.getIsFree();
        result = result * PRIME + ($isFree == null ? 43 : $isFree.hashCode());
        // Arrays.deepHashCode gives 0 for a null array (not the 43 used for other null fields) and
        // 1 for an empty one. This matches deepEquals, so null and empty arrays also hash apart.
        // For {5L} it yields 31*1+5 = 36.
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getTicketIds());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getAmounts());
        final Object $realNameDTOS = this.getRealNameDTOS();
        result = result * PRIME + ($realNameDTOS == null ? 43 : $realNameDTOS.hashCode());
        // int arithmetic wraps around on overflow here. That is acceptable for a hash code,
        // because only equal objects are required to give equal results.
        return result;
    }

    @Override
    public String toString() {
        // Arrays print through Arrays.deepToString, so a ticketIds of {1L, 2L} shows as [1, 2]
        // rather than an array identity; null fields print as null.
        return "PerOrderVipVo(bookWayCode=" + this.getBookWayCode() + ", bookwayName=" + this.getBookwayName() + ", approval=" + this.getApproval() + ", unitTypeName=" + this.getUnitTypeName() + ", unitType=" + this.getUnitType() + ", titcketType=" + this.getTitcketType() + ", titcketTypeName=" + this.getTitcketTypeName() + ", linkName=" + this.getLinkName() + ", linkMobile=" + this.getLinkMobile() + ", linkIdcard=" + this.getLinkIdcard() + ", remark=" + this.getRemark() + ", langType=" + this.getLangType() + ", amount=" + this.getAmount() + ", date=" + this.getDate() + ", sessionDayId=" + this.getSessionDayId() + ", isFree=" + this.getIsFree() + ", ticketIds=" + java.util.Arrays.deepToString(this.getTicketIds()) + ", amounts=" + java.util.Arrays.deepToString(this.getAmounts()) + ", realNameDTOS=" + this.getRealNameDTOS() + ")";
    }
}
