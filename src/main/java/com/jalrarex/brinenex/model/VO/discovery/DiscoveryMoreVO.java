/*
 * Carries a total count and a list of discovery items, passed between Android components as a
 * Parcel. The int is written first and the typed list second, and the constructor reads them back
 * in that order into a newly created list.
 */
package com.jalrarex.brinenex.model.VO.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryMoreVO implements Parcelable {

    public int total;
    public List<DiscoveryItemVO> discoveryItemVOList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // total is written on its own, apart from the list, so it need not equal the list's size.
        dest.writeInt(this.total);
        dest.writeTypedList(this.discoveryItemVOList);
    }

    public DiscoveryMoreVO() {
    }

    private DiscoveryMoreVO(Parcel in) {
        this.total = in.readInt();
        // The field has no initializer, so it is always null here, and readTypedList needs an
        // existing list to fill.
        if (discoveryItemVOList == null) {
            discoveryItemVOList = new ArrayList<>();
        }
        in.readTypedList(this.discoveryItemVOList, DiscoveryItemVO.CREATOR);
    }

    public static final Parcelable.Creator<DiscoveryMoreVO> CREATOR = new Parcelable.Creator<DiscoveryMoreVO>() {
        @Override
        public DiscoveryMoreVO createFromParcel(Parcel source) {
            return new DiscoveryMoreVO(source);
        }

        @Override
        public DiscoveryMoreVO[] newArray(int size) {
            return new DiscoveryMoreVO[size];
        }
    };
}
