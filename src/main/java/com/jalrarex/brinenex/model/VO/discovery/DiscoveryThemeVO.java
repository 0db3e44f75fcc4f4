/*
 * Carries a total count and a list of theme items, passed between Android components as a Parcel.
 * The int is written before the typed list, and the constructor reads both back in that same order
 * into a newly created list.
 */
package com.jalrarex.brinenex.model.VO.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryThemeVO implements Parcelable {

    public int total;
    public List<DiscoveryItemVO> themes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // total is stored apart from the list and may differ from the list's size.
        dest.writeInt(this.total);
        dest.writeTypedList(this.themes);
    }

    public DiscoveryThemeVO() {
    }

    private DiscoveryThemeVO(Parcel in) {
        this.total = in.readInt();
        // themes has no initializer, so it is null here and must be created before readTypedList
        // fills it.
        if (themes == null) {
            themes = new ArrayList<>();
        }
        in.readTypedList(this.themes, DiscoveryItemVO.CREATOR);
    }

    public static final Parcelable.Creator<DiscoveryThemeVO> CREATOR = new Parcelable.Creator<DiscoveryThemeVO>() {
        @Override
        public DiscoveryThemeVO createFromParcel(Parcel source) {
            return new DiscoveryThemeVO(source);
        }

        @Override
        public DiscoveryThemeVO[] newArray(int size) {
            return new DiscoveryThemeVO[size];
        }
    };
}
