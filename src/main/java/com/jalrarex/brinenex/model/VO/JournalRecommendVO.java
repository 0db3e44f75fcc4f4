/*
 * A recommendation with title, sub_title, desc and url. Jackson binds it from JSON through getters
 * and setters, ignoring unknown keys. The accessor pair getSub_title/setSub_title makes the JSON
 * property "sub_title". It also travels as a Parcelable of four strings, read back in the order
 * they are written, with null strings kept as null.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The recommendation shown on a journal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JournalRecommendVO implements Parcelable {

    private String title;
    private String sub_title;
    private String desc;
    private String url;

    public JournalRecommendVO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The underscore in the accessor name is what keeps the Jackson property named sub_title;
     * renaming it to getSubTitle would bind a different key.
     */
    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads title, sub_title, desc and url in writeToParcel's order.
     */
    protected JournalRecommendVO(Parcel in) {
        title = in.readString();
        sub_title = in.readString();
        desc = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(sub_title);
        dest.writeString(desc);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<JournalRecommendVO> CREATOR = new Parcelable.Creator<JournalRecommendVO>() {
        @Override
        public JournalRecommendVO createFromParcel(Parcel in) {
            return new JournalRecommendVO(in);
        }

        @Override
        public JournalRecommendVO[] newArray(int size) {
            return new JournalRecommendVO[size];
        }
    };
}
