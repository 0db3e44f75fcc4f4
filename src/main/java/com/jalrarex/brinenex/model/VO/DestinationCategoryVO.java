/*
 * Groups a list of DestinationCountryVO entries under a category name and passes both through a
 * Parcel, the list as a typed list.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DestinationCategoryVO implements Parcelable {

	public String name;
	public List<DestinationCountryVO> items;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null list is replaced with an empty one on this object before writing, so after parceling
	 * the sender's items is no longer null and the reader always gets a list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		if (items == null) {
			items = new ArrayList<DestinationCountryVO>();
		}
		dest.writeTypedList(items);
	}

	public DestinationCategoryVO() {
	}

	/**
	 * items has no initializer, so a new list is always created here for readTypedList to fill
	 * using DestinationCountryVO.CREATOR.
	 */
	private DestinationCategoryVO(Parcel in) {
		name = in.readString();
		if (items == null) {
			items = new ArrayList<DestinationCountryVO>();
		}
		in.readTypedList(items, DestinationCountryVO.CREATOR);
	}

	public static final Parcelable.Creator<DestinationCategoryVO> CREATOR = new Parcelable.Creator<DestinationCategoryVO>() {
		@Override
		public DestinationCategoryVO createFromParcel(Parcel source) {
			return new DestinationCategoryVO(source);
		}

		@Override
		public DestinationCategoryVO[] newArray(int size) {
			return new DestinationCategoryVO[size];
		}
	};

}
