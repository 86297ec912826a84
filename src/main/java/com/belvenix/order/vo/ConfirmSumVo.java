/*
 * Holds one summary line for a ticket model: name, unit price, quantity, and the price and
 * explanation totals. Sums are stored as given; nothing computes priceSum from price and amount,
 * so for 3 at 15.00 a caller sets 45.00 itself.
 */
package com.belvenix.order.vo;

import java.math.BigDecimal;

public class ConfirmSumVo {

    private static final long serialVersionUID = 7232088841188916533L;

    private String ticketModelName;
    private BigDecimal price;
    /**
     * Quantity is a Long, so it can be null; unboxing it into a long then throws
     * NullPointerException.
     */
    private Long amount;
    private BigDecimal priceSum;
    private BigDecimal explainPrice;
    private BigDecimal explainSum;

    public BigDecimal getExplainPrice() {
        return explainPrice;
    }

    public void setExplainPrice(BigDecimal explainPrice) {
        this.explainPrice = explainPrice;
    }

    public String getTicketModelName() {
        return ticketModelName;
    }

    public void setTicketModelName(String ticketModelName) {
        this.ticketModelName = ticketModelName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public BigDecimal getPriceSum() {
        return priceSum;
    }

    public void setPriceSum(BigDecimal priceSum) {
        this.priceSum = priceSum;
    }

    public BigDecimal getExplainSum() {
        return explainSum;
    }

    public void setExplainSum(BigDecimal explainSum) {
        this.explainSum = explainSum;
    }
}
