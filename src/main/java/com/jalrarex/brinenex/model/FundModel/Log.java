/*
 * Jackson-bound record of one balance change, created through the no-argument constructor and
 * filled by setters, with unknown keys skipped.
 */
package com.jalrarex.brinenex.model.FundModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One change of the fund balance: the amount (negative when spent), date and reason.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Log {

    /**
     * Boxed Double, so a log without an amount holds null rather than 0.0.
     */
    private Double amount;
    private String date;
    private String reason;

    public Log() {
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
