package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the find-list items that are grouped under a section header (header id and text).
 * The header comes first in the Parcel; each subclass writes its own fields after it in
 * inheritedWriteToParcel and reads them after super(in).
 */
public abstract class FindItemHeaderTypeVO implements IFindItemVO, Parcelable {

    private int mHeaderId;
    private String mHeaderText;

    /**
     * A null Parcel leaves the header unset.
     */
    public FindItemHeaderTypeVO(Parcel in) {
        if (in != null) {
            mHeaderId = in.readInt();
            mHeaderText = in.readString();
        }
    }

    public void setHeaderId(int headerId) {
        mHeaderId = headerId;
    }

    public int getHeaderId() {
        return mHeaderId;
    }

    public void setHeaderText(String headerText) {
        mHeaderText = headerText;
    }

    public String getHeaderText() {
        return mHeaderText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHeaderId);
        dest.writeString(mHeaderText);
        inheritedWriteToParcel(dest, flags);
    }

    /**
     * Writes the subclass's own fields, after the header.
     */
    public abstract void inheritedWriteToParcel(Parcel dest, int flags);
}
