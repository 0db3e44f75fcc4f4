/*
 * Carries a titled list of sections that describe how an order is displayed. Jackson fills it from
 * JSON through the setters and skips unknown keys rather than failing the parse. It is passed
 * between Android components as a Parcelable, so the parcel constructor and writeToParcel must
 * keep the same field order, title then sections, because Parcel data is read back by position.
 */
package com.jalrarex.brinenex.model.app_order_info;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * How an order is shown: a title and its sections.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppOrderInfo implements Parcelable {

    private String title;
    private List<Section> sections;

    public AppOrderInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    protected AppOrderInfo(Parcel in) {
        title = in.readString();
        // A null sections list is written with length -1 and comes back as null here, not as an
        // empty list.
        sections = in.createTypedArrayList(Section.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(sections);
    }

    public static final Parcelable.Creator<AppOrderInfo> CREATOR = new Parcelable.Creator<AppOrderInfo>() {
        @Override
        public AppOrderInfo createFromParcel(Parcel in) {
            return new AppOrderInfo(in);
        }

        @Override
        public AppOrderInfo[] newArray(int size) {
            return new AppOrderInfo[size];
        }
    };
}
