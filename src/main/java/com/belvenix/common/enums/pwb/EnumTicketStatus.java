/*
 * Holds codes for two of the three stored ticket states, "0" unused and "2" void; the sold state
 * "1" has no constant here.
 */
package com.belvenix.common.enums.pwb;

/**
 * 库存票状态（tkt_sto_bill_dtl.TICKET_STATUS，数字）：0 未使用、1 已售、2 作废。
 */
public enum EnumTicketStatus {

    /** 未使用 */
    UNUSE("0"),
    /** 作废 */
    INVALID("2");

    private final String value;

    EnumTicketStatus(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
