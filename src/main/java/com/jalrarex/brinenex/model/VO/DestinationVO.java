/*
 * A destination entry with names, a hot score, a level and a chosen flag. It can nest further
 * destinations in items and hotList, so a whole tree of them can be parcelled. Both lists use the
 * typed-list calls with this class's own CREATOR, and a null list comes back null. The Parcel
 * constructor repeats the write order exactly.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A destination (city) offered when a plan is created.
 */
public class DestinationVO implements Parcelable {

    public String name;
    public String searchName;
    public String destinations;
    public int hot;
    public int level;
    public boolean isChoosed;
    public List<DestinationVO> items;
    public List<DestinationVO> hotList;

    public DestinationVO() {
    }

    /**
     * Any positive score counts as hot: hot = 3 gives true, while 0 or a negative value gives
     * false.
     */
    public boolean isHot() {
        return hot > 0;
    }

    protected DestinationVO(Parcel in) {
        name = in.readString();
        searchName = in.readString();
        destinations = in.readString();
        hot = in.readInt();
        level = in.readInt();
        isChoosed = in.readByte() != 0;
        // Reads items and then hotList with this class's own CREATOR, recursing into each nested
        // destination in the order writeTypedList wrote them.
        items = in.createTypedArrayList(DestinationVO.CREATOR);
        hotList = in.createTypedArrayList(DestinationVO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(searchName);
        dest.writeString(destinations);
        dest.writeInt(hot);
        dest.writeInt(level);
        dest.writeByte((byte) (isChoosed ? 1 : 0));
        dest.writeTypedList(items);
        dest.writeTypedList(hotList);
    }

    public static final Parcelable.Creator<DestinationVO> CREATOR = new Parcelable.Creator<DestinationVO>() {
        @Override
        public DestinationVO createFromParcel(Parcel in) {
            return new DestinationVO(in);
        }

        @Override
        public DestinationVO[] newArray(int size) {
            return new DestinationVO[size];
        }
    };
}
