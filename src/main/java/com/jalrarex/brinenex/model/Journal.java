/*
 * Maps a travel journal row in the journal table to public fields and moves it between Android
 * components as a Parcelable, writing and reading the fields in one fixed order.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "journal")
public class Journal implements Parcelable {

	/**
	 * Nullable Integer key set by the caller; it goes through writeValue and readValue so a null
	 * id is preserved across a parcel.
	 */
	@DatabaseField(id = true)
	public Integer id;
	
	@DatabaseField
	public int user_id;

	@DatabaseField
	public String plan_uuid;

	/** 游记状态 */
	@DatabaseField
	public int status;

	/** 游记摘要 */
	@DatabaseField
	public String summary;

	/** 游记描述 */
	@DatabaseField
	public String intro;

	@DatabaseField
	public int revision;

	@DatabaseField
	public int hot;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeInt(user_id);
		dest.writeString(plan_uuid);
		dest.writeInt(status);
		dest.writeString(summary);
		dest.writeString(intro);
		dest.writeInt(revision);
		dest.writeInt(hot);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Journal() {
	}

	private Journal(Parcel in) {
		// Must read in the order writeToParcel wrote: id, user_id, plan_uuid, status, summary,
		// intro, revision, hot.
		id = (Integer) in.readValue(Integer.class.getClassLoader());
		user_id = in.readInt();
		plan_uuid = in.readString();
		status = in.readInt();
		summary = in.readString();
		intro = in.readString();
		revision = in.readInt();
		hot = in.readInt();
	}

	public static final Parcelable.Creator<Journal> CREATOR = new Parcelable.Creator<Journal>() {
		public Journal createFromParcel(Parcel in) {
			return new Journal(in);
		}

		public Journal[] newArray(int size) {
			return new Journal[size];
		}
	};
}
