/*
 * Holds a header string, a header id and a list of strings under that header, and passes them
 * through a Parcel.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DestinationItemVO implements Parcelable {

	public String headerStr;
	public int headerId;
	public List<String> items;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * items goes out through writeList, which tags each element with its type, and comes back
	 * through readList in the constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(headerStr);
		dest.writeInt(headerId);
		dest.writeList(items);
	}

	public DestinationItemVO() {

	}

	private DestinationItemVO(Parcel in) {
		headerStr = in.readString();
		headerId = in.readInt();
		// A fresh list is made for readList to add to; String's class loader is enough because the
		// list holds only strings.
		items = new ArrayList<String>();
		in.readList(items, String.class.getClassLoader());
	}

	public static final Parcelable.Creator<DestinationItemVO> CREATOR = new Parcelable.Creator<DestinationItemVO>() {
		@Override
		public DestinationItemVO createFromParcel(Parcel source) {
			return new DestinationItemVO(source);
		}

		@Override
		public DestinationItemVO[] newArray(int size) {
			return new DestinationItemVO[size];
		}
	};

}
