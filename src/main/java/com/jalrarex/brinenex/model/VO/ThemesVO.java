/*
 * Holds a total count and a list of ThemeVO items, parceled as an int followed by a typed list.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ThemesVO implements Parcelable {

    private static final long serialVersionUID = 1L;

    public int total;

    public List<ThemeVO> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeTypedList(list);
    }

    public ThemesVO() {
    }

    /**
     * Reads total before the list to match writeToParcel. The empty list must exist before
     * readTypedList fills it, with ThemeVO.CREATOR building each entry.
     */
    private ThemesVO(Parcel in) {
        this.total = in.readInt();

        if (list == null) {
            this.list = new ArrayList<ThemeVO>();
        }
        in.readTypedList(this.list, ThemeVO.CREATOR);
    }

    public static final Parcelable.Creator<ThemesVO> CREATOR = new Parcelable.Creator<ThemesVO>() {
        public ThemesVO createFromParcel(Parcel source) {
            return new ThemesVO(source);
        }

        public ThemesVO[] newArray(int size) {
            return new ThemesVO[size];
        }
    };
}
