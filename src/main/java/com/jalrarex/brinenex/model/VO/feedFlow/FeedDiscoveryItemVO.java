/*
 * Holds one discovery feed entry and copies it across a Parcel. The Parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them.
 */
package com.jalrarex.brinenex.model.VO.feedFlow;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.PoiVO;

import java.util.List;

/**
 * A discovery feed entry: a place and its impressions.
 */
public class FeedDiscoveryItemVO implements Parcelable {

    public int id;
    public long time;
    public int type;
    public PoiVO poi;
    public List<PoiCommentVO> poiCommentList;

    public FeedDiscoveryItemVO() {
    }

    /**
     * Reads in the same order as writeToParcel. Any field added to one side must be added at the
     * same position on the other, or every later value is misread.
     */
    protected FeedDiscoveryItemVO(Parcel in) {
        id = in.readInt();
        time = in.readLong();
        type = in.readInt();
        poi = in.readParcelable(PoiVO.class.getClassLoader());
        poiCommentList = in.createTypedArrayList(PoiCommentVO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeParcelable(poi, flags);
        // A null list is written as a null marker, and createTypedArrayList returns null for it,
        // so a missing comment list stays null after the round trip.
        dest.writeTypedList(poiCommentList);
    }

    public static final Parcelable.Creator<FeedDiscoveryItemVO> CREATOR = new Parcelable.Creator<FeedDiscoveryItemVO>() {
        @Override
        public FeedDiscoveryItemVO createFromParcel(Parcel in) {
            return new FeedDiscoveryItemVO(in);
        }

        @Override
        public FeedDiscoveryItemVO[] newArray(int size) {
            return new FeedDiscoveryItemVO[size];
        }
    };
}
