/*
 * Bundles a list of hot strings with a list of DestinationItemVO entries and passes both through a
 * Parcel: hots as a generic list, and destList as a typed list read back through
 * DestinationItemVO.CREATOR.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DestinationItemsVO implements Parcelable {
	
	public List<String> hots = new ArrayList<String>();
	public List<DestinationItemVO> destList = new ArrayList<DestinationItemVO>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(hots);
		// A null destList is swapped for an empty list on this object before writing, so the
		// reader always gets a count.
		if (destList == null) {
			destList = new ArrayList<DestinationItemVO>();
		}
		dest.writeTypedList(destList);
	}

	public DestinationItemsVO() {
	}

	private DestinationItemsVO(Parcel in) {
		// The field initializers have already run when this body starts, so both lists begin empty
		// here; readList and then readTypedList fill them in the order they were written.
		if (hots == null) {
			hots = new ArrayList<String>();
		}
		in.readList(hots, String.class.getClassLoader());
		if (destList == null) {
			destList = new ArrayList<DestinationItemVO>();
		}
		in.readTypedList(destList, DestinationItemVO.CREATOR);
	}

	public static final Parcelable.Creator<DestinationItemsVO> CREATOR = new Parcelable.Creator<DestinationItemsVO>() {
		@Override
		public DestinationItemsVO createFromParcel(Parcel source) {
			return new DestinationItemsVO(source);
		}

		@Override
		public DestinationItemsVO[] newArray(int size) {
			return new DestinationItemsVO[size];
		}
	};
}
