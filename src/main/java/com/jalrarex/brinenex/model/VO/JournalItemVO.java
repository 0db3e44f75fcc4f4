/*
 * One row of a journal list, holding a rating, a place, a place review and an image index. It
 * reports itself as a plain list row to the ListItem interface and parcels its four fields in a
 * fixed order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.model.service.ILocation;
import com.jalrarex.brinenex.model.service.IPoiComment;

public class JournalItemVO implements ListItem, Parcelable {

    private static final long serialVersionUID = 1L;

    public int rating;
    public ILocation poi;
    public IPoiComment comment;
    public int imageIndex;

    public JournalItemVO() {
    }

    /**
     * The poi and comment fields are typed by interface, so writeParcelable stores the concrete
     * class name and readParcelable uses it to rebuild that class; whatever object is assigned
     * must itself be Parcelable.
     */
    private JournalItemVO(Parcel in) {
        rating = in.readInt();
        poi = in.readParcelable(ILocation.class.getClassLoader());
        comment = in.readParcelable(IPoiComment.class.getClassLoader());
        imageIndex = in.readInt();
    }

    /**
     * Always false, so list code that uses ListItem treats this entry as an ordinary row and never
     * as a section header.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order rating, poi, comment, imageIndex must match the Parcel constructor exactly.
        dest.writeInt(rating);
        dest.writeParcelable(poi, flags);
        dest.writeParcelable(comment, flags);
        dest.writeInt(imageIndex);
    }

    public static final Parcelable.Creator<JournalItemVO> CREATOR = new Parcelable.Creator<JournalItemVO>() {
        @Override
        public JournalItemVO createFromParcel(Parcel in) {
            return new JournalItemVO(in);
        }

        @Override
        public JournalItemVO[] newArray(int size) {
            return new JournalItemVO[size];
        }
    };
}
