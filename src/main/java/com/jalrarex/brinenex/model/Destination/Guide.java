/*
 * Jackson fills a Guide from JSON through its setters, and Android can copy it across components
 * as a Parcelable, which lets the same parsed object be passed on without reading the JSON again.
 * Guides are shared by several replies: the destinations index, the abroad countries and the
 * domestic list all hold lists of this type.
 */
package com.jalrarex.brinenex.model.Destination;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A destination guide (country or city), shown in the destination lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Guide implements Parcelable {

    /**
     * Primitive ints here and in the two counts default to 0 when the JSON leaves them out.
     */
    private int id;
    private String name;
    private String nameEn;
    private String img;
    private String country;
    private int routeCount;
    private int themeCount;

    public Guide() {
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

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getRouteCount() {
        return routeCount;
    }

    public void setRouteCount(int routeCount) {
        this.routeCount = routeCount;
    }

    public int getThemeCount() {
        return themeCount;
    }

    public void setThemeCount(int themeCount) {
        this.themeCount = themeCount;
    }

    /**
     * Reads the seven fields in the same order writeToParcel writes them; a mismatch in order or
     * type would corrupt every field that follows.
     */
    protected Guide(Parcel in) {
        id = in.readInt();
        name = in.readString();
        nameEn = in.readString();
        img = in.readString();
        country = in.readString();
        routeCount = in.readInt();
        themeCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(img);
        dest.writeString(country);
        dest.writeInt(routeCount);
        dest.writeInt(themeCount);
    }

    /**
     * Static CREATOR is what Android looks up to rebuild Guides from a parcel, including arrays of
     * them through newArray.
     */
    public static final Parcelable.Creator<Guide> CREATOR = new Parcelable.Creator<Guide>() {
        @Override
        public Guide createFromParcel(Parcel in) {
            return new Guide(in);
        }

        @Override
        public Guide[] newArray(int size) {
            return new Guide[size];
        }
    };
}
