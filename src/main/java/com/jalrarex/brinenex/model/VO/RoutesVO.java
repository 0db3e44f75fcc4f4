/*
 * Holds a total count and a list of RouteVO items, parceled as an int followed by a typed list of
 * routes.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RoutesVO implements Parcelable {

    public int total;

    public List<RouteVO> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeTypedList(list);
    }

    public RoutesVO() {
    }

    /**
     * total is read before the list to match writeToParcel. The list is created first because
     * readTypedList fills the list it is given, using RouteVO.CREATOR for each entry.
     */
    private RoutesVO(Parcel in) {
        this.total = in.readInt();
        if (list == null) {
            this.list = new ArrayList<RouteVO>();
        }
        in.readTypedList(this.list, RouteVO.CREATOR);
    }

    public static final Parcelable.Creator<RoutesVO> CREATOR = new Parcelable.Creator<RoutesVO>() {
        public RoutesVO createFromParcel(Parcel source) {
            return new RoutesVO(source);
        }

        public RoutesVO[] newArray(int size) {
            return new RoutesVO[size];
        }
    };
}
