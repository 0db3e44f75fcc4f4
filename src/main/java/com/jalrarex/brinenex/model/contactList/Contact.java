/*
 * Holds a traveller's identity data: name, English surname and first name, phone, email, id card,
 * passport and birthday. Every field except the numeric id is a string. It can be parsed by
 * Jackson and passed between Android components as a Parcelable, and the parcel constructor reads
 * the nine fields back in exactly the order writeToParcel writes them.
 */
package com.jalrarex.brinenex.model.contactList;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A traveller contact used to fill orders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Parcelable {

    /**
     * A primitive int, so a reply without an id leaves it at 0 rather than null; it is parcelled
     * with writeInt.
     */
    private int id;
    private String name;
    private String enSurname;
    private String enFirstName;
    private String phone;
    private String email;
    private String idCard;
    private String passport;
    /**
     * Kept as the raw string from the reply; this class does no date parsing or format check.
     */
    private String birthday;

    public Contact() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnSurname() {
        return enSurname;
    }

    public void setEnSurname(String enSurname) {
        this.enSurname = enSurname;
    }

    public String getEnFirstName() {
        return enFirstName;
    }

    public void setEnFirstName(String enFirstName) {
        this.enFirstName = enFirstName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Decoding is by position: the id comes first as an int, then eight strings. A new field must
     * be added at the same position here and in writeToParcel, otherwise every later field shifts
     * by one.
     */
    protected Contact(Parcel in) {
        id = in.readInt();
        name = in.readString();
        enSurname = in.readString();
        enFirstName = in.readString();
        phone = in.readString();
        email = in.readString();
        idCard = in.readString();
        passport = in.readString();
        birthday = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(enSurname);
        dest.writeString(enFirstName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(idCard);
        dest.writeString(passport);
        dest.writeString(birthday);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
