/*
 * Groups a named collection with a url and a list of DiscoveryItemVO entries and parcels the whole
 * group. The two strings are written before the typed list, so the Parcel constructor can read
 * them back in the same order.
 */
package com.jalrarex.brinenex.model.VO.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryCollectionsVO implements Parcelable {
    public String name;
    public String url;
    /**
     * final and created here, so it is never null, and the Parcel constructor fills this same
     * instance rather than replacing it.
     */
    public final List<DiscoveryItemVO> discoveryCollectionItems = new ArrayList<DiscoveryItemVO>();

    public DiscoveryCollectionsVO() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeTypedList(discoveryCollectionItems);
    }

    public static final Parcelable.Creator<DiscoveryCollectionsVO> CREATOR = new Creator<DiscoveryCollectionsVO>() {
        @Override
        public DiscoveryCollectionsVO createFromParcel(Parcel source) {
            return new DiscoveryCollectionsVO(source);
        }

        @Override
        public DiscoveryCollectionsVO[] newArray(int size) {
            return new DiscoveryCollectionsVO[size];
        }
    };

    @SuppressWarnings("unchecked")
    private DiscoveryCollectionsVO(Parcel in) {
        name = in.readString();
        url = in.readString();
        in.readTypedList(discoveryCollectionItems, DiscoveryItemVO.CREATOR);
    }

}
