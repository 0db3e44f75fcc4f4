/*
 * Carries a total count and a list of route items, passed between Android components as a Parcel.
 * The int is written before the typed list, and the constructor reads both back in that same order
 * into a newly created list.
 */
package com.jalrarex.brinenex.model.VO.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryRouteVO implements Parcelable {

    public int total;
    public List<DiscoveryItemVO> routes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // total is stored apart from the list and may differ from the list's size.
        dest.writeInt(this.total);
        dest.writeTypedList(this.routes);
    }

    public DiscoveryRouteVO() {
    }

    private DiscoveryRouteVO(Parcel in) {
        this.total = in.readInt();
        // routes has no initializer, so it is null here and must be created before readTypedList
        // fills it.
        if (routes == null) {
            routes = new ArrayList<>();
        }
        in.readTypedList(this.routes, DiscoveryItemVO.CREATOR);
    }

    public static final Parcelable.Creator<DiscoveryRouteVO> CREATOR = new Parcelable.Creator<DiscoveryRouteVO>() {
        @Override
        public DiscoveryRouteVO createFromParcel(Parcel source) {
            return new DiscoveryRouteVO(source);
        }

        @Override
        public DiscoveryRouteVO[] newArray(int size) {
            return new DiscoveryRouteVO[size];
        }
    };
}
