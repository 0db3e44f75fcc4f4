/*
 * A country name, a chosen flag and its list of DestinationVO items, moved as a Parcelable. The
 * list uses the typed-list calls, which write no class names, and reads it back directly with
 * DestinationVO.CREATOR. The flag is sent as one byte.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A country with the destinations offered in it.
 */
public class DestinationCountryVO implements Parcelable {

    public String name;
    public boolean isChoosed;
    public List<DestinationVO> items;

    public DestinationCountryVO() {
    }

    protected DestinationCountryVO(Parcel in) {
        name = in.readString();
        isChoosed = in.readByte() != 0;
        // Pairs with writeTypedList; if items was null when written, the size is -1 and
        // createTypedArrayList returns null, so a null list stays null.
        items = in.createTypedArrayList(DestinationVO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (isChoosed ? 1 : 0));
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<DestinationCountryVO> CREATOR = new Parcelable.Creator<DestinationCountryVO>() {
        @Override
        public DestinationCountryVO createFromParcel(Parcel in) {
            return new DestinationCountryVO(in);
        }

        @Override
        public DestinationCountryVO[] newArray(int size) {
            return new DestinationCountryVO[size];
        }
    };
}
