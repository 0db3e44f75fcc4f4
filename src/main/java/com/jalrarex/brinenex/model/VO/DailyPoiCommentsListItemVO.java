/*
 * Holds one day's picture comments for a point of interest: the date as separate year, month and
 * day numbers, plus parallel arrays of thumbnail and full-image URLs, and it can pass through a
 * Parcel. Its equals matches on the date alone and accepts another item, a date string or a Date.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.util.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * poi图片评论显示VO对象
 */
public class DailyPoiCommentsListItemVO implements Parcelable {

	/** 当前poi的年 */
	public int year;
	/** 当前poi的月 */
	public int month;
	/** 当前poi的日 */
	public int day;
	/** 每一个poi中3张图片的缩略图 */
	public String[] images = new String[3];
	/** 每一个poi中3张图片原图url列表 */
	public String[] urls = new String[3];

	public DailyPoiCommentsListItemVO() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each array is written with its own length, so the reader gets back an array of the written
	 * size, not the 3 slots the field initializers create.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeStringArray(images);
		dest.writeStringArray(urls);
	}

	public static final Parcelable.Creator<DailyPoiCommentsListItemVO> CREATOR = new Parcelable.Creator<DailyPoiCommentsListItemVO>() {
		@Override
		public DailyPoiCommentsListItemVO createFromParcel(Parcel source) {
			return new DailyPoiCommentsListItemVO(source);
		}

		@Override
		public DailyPoiCommentsListItemVO[] newArray(int size) {
			return new DailyPoiCommentsListItemVO[size];
		}
	};

	private DailyPoiCommentsListItemVO(Parcel in) {
		year = in.readInt();
		month = in.readInt();
		day = in.readInt();
		images = in.createStringArray();
		urls = in.createStringArray();
	}

	/**
	 * Only year, month and day are compared; images and urls play no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof DailyPoiCommentsListItemVO) {
			DailyPoiCommentsListItemVO other = (DailyPoiCommentsListItemVO) o;
			if (this.year == other.year && this.month == other.month && this.day == other.day) {
				return true;
			}
		}
		if (o instanceof String) {
			// Tries the dotted pattern first, then the dashed one; a string that parses with
			// neither falls through to false.
			Date date = Utils.getDate(o.toString(), "yyyy.MM.dd");
			if (date == null) {
				date = Utils.getDate(o.toString(), "yyyy-MM-dd");
			}
			if (date != null) {
				// Calendar.MONTH counts from 0, so 1 is added to match the 1-based month field;
				// MONTH 0 compares against month 1. The calendar uses the device's default time
				// zone.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(date.getTime());
				if (this.year == cal.get(Calendar.YEAR) && this.month == (cal.get(Calendar.MONTH) + 1) && this.day == cal.get(Calendar.DAY_OF_MONTH)) {
					return true;
				}
			}
		}
		// The same day comparison is applied to the Date directly, with no parsing step.
		if (o instanceof Date) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(((Date) o).getTime());
			if (this.year == cal.get(Calendar.YEAR) && this.month == (cal.get(Calendar.MONTH) + 1) && this.day == cal.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}
		}
		
		return false;
	}
}
