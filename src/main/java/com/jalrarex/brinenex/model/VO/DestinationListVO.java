/*
 * Holds a name, a level and a tree of destination categories, each holding countries that hold
 * destinations, plus a list of hot strings, and passes it all through a Parcel.
 * getDestinationIndex walks that tree in order to find where a destination falls in a flattened
 * listing.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.PlanDestination;

import java.util.ArrayList;
import java.util.List;

public class DestinationListVO implements Parcelable {

	private static final long serialVersionUID = 1L;

	public String name;
	public int level;
	public List<DestinationCategoryVO> items;
	public List<String> hotList = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null items list becomes an empty list on this object before writing; items and then
	 * hotList are read back in that same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(level);
		if (items == null) {
			items = new ArrayList<DestinationCategoryVO>();
		}
		dest.writeTypedList(items);
		dest.writeList(hotList);
	}

	public DestinationListVO() {
	}

	private DestinationListVO(Parcel in) {
		name = in.readString();
		level = in.readInt();
		if (items == null) {
			items = new ArrayList<DestinationCategoryVO>();
		}
		in.readTypedList(items, DestinationCategoryVO.CREATOR);
		if (hotList == null) {
			hotList = new ArrayList<String>();
		}
		in.readList(hotList, String.class.getClassLoader());
	}

	public static final Parcelable.Creator<DestinationListVO> CREATOR = new Parcelable.Creator<DestinationListVO>() {
		@Override
		public DestinationListVO createFromParcel(Parcel source) {
			return new DestinationListVO(source);
		}

		@Override
		public DestinationListVO[] newArray(int size) {
			return new DestinationListVO[size];
		}
	};

	/**
	 * 返回目的地 在当前列表中的 index
	 * 
	 * @param destination
	 * @return 若存在，返回index，若不存在，返回-1
	 */
	public int getDestinationIndex(PlanDestination destination) {
		// Each country takes one position and each of its destinations the positions after it,
		// while categories take none. For one category where country A holds x and y and country B
		// holds z: A is 0, x is 1, y is 2, B is 3 and z is 4, so a search for z returns 4.
		int index = -1;
		// items, every nested list and destination.name must be non-null, or this throws
		// NullPointerException.
		int size = items.size();

		for (int i = 0; i < size; i++) {
			DestinationCategoryVO category = items.get(i);
			for (int j = 0; j < category.items.size(); j++) {
				DestinationCountryVO country = category.items.get(j);
				index++;
				for (DestinationVO dest : country.items) {
					index++;
					// Matching is by name only and the first hit wins, so a name repeated under
					// two countries always resolves to its earlier position.
					if (destination.name.equals(dest.name)) {
						return index;
					}
				}
			}
		}
		return -1;
	}

}
