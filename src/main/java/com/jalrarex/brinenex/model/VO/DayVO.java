/*
 * Holds a day number with a day name and a location name, and passes the three through a Parcel in
 * one fixed order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

public class DayVO implements Parcelable {
	public int day;
	public String dayName;
	public String locationName;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order int, string, string must match the private constructor below; writeString also
	 * carries a null name through.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(day);
		dest.writeString(dayName);
		dest.writeString(locationName);
	}

	public DayVO() {}

	private DayVO(Parcel in) {
		day = in.readInt();
		dayName = in.readString();
		locationName = in.readString();
	}

	public static final Parcelable.Creator<DayVO> CREATOR = new Parcelable.Creator<DayVO>() {
		@Override
		public DayVO createFromParcel(Parcel source) {
			return new DayVO(source);
		}

		@Override
		public DayVO[] newArray(int size) {
			return new DayVO[size];
		}
	};

}
