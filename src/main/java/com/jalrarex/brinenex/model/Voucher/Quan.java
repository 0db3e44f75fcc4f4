/*
 * Binds one voucher from JSON and copies it across a Parcel. Unknown JSON fields are skipped.
 * Amount, limit and categoryValid are boxed, so a value missing from the reply stays null instead
 * of becoming 0 or false.
 */
package com.jalrarex.brinenex.model.Voucher;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A voucher: amount, the order price it needs, category, expiry and status (0 usable).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Quan implements Parcelable {

    /**
     * The id and status fields are primitive, so if they are absent from the JSON they default to
     * 0.
     */
    private int id;
    /**
     * Boxed so that null can mean "not sent" as distinct from 0.
     */
    private Integer amount;
    private Integer limit;
    private String category;
    private Boolean categoryValid;
    private String expire;
    private String reason;
    private int status;

    public Quan() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean getCategoryValid() {
        return categoryValid;
    }

    public void setCategoryValid(Boolean categoryValid) {
        this.categoryValid = categoryValid;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Must read in the same order writeToParcel writes. The boxed fields use readValue, which
     * returns null when null was written, so a missing amount survives the round trip as null.
     */
    protected Quan(Parcel in) {
        id = in.readInt();
        amount = (Integer) in.readValue(Integer.class.getClassLoader());
        limit = (Integer) in.readValue(Integer.class.getClassLoader());
        category = in.readString();
        categoryValid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        expire = in.readString();
        reason = in.readString();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeValue stores a type tag with the value, which lets a null Integer or Boolean be
        // written and read back.
        dest.writeValue(amount);
        dest.writeValue(limit);
        dest.writeString(category);
        dest.writeValue(categoryValid);
        dest.writeString(expire);
        dest.writeString(reason);
        // Status is written last and must also be read last.
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Quan> CREATOR = new Parcelable.Creator<Quan>() {
        @Override
        public Quan createFromParcel(Parcel in) {
            return new Quan(in);
        }

        @Override
        public Quan[] newArray(int size) {
            return new Quan[size];
        }
    };
}
