/*
 * Jackson-bound content of the invite-voucher reply; the three texts are held as separate numbered
 * fields rather than a list, and users carries the invited User entries, null when the reply omits
 * that key.
 */
package com.jalrarex.brinenex.model.InviteVoucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Invite-voucher page: amount, texts, share url and the invited users.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    /**
     * Kept as the reply's string, not a number, so it must be parsed before any arithmetic.
     */
    private String amount;
    private String url;
    private String text1;
    private String text2;
    private String text3;
    private List<User> users;

    public Data() {
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
