package com.jalrarex.brinenex.model.InviteVoucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user who accepted an invitation, what he spent and the reward it brought.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private User_ user;
    private Integer buy;
    private String amount;

    public User() {
    }

    public User_ getUser() {
        return user;
    }

    public void setUser(User_ user) {
        this.user = user;
    }

    public Integer getBuy() {
        return buy;
    }

    public void setBuy(Integer buy) {
        this.buy = buy;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
