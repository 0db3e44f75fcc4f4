/*
 * Holds an average rating together with a list of PoiCommentVO reviews, parceled rating first and
 * list second.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评评价数据
 *
 */
public class PoiCommentsVO implements Parcelable {

    /**
     * A double, unlike the int rating on each PoiCommentVO, so it can carry a fractional value
     * such as an average.
     */
    public double rating;
	public List<PoiCommentVO> comments;

    public PoiCommentsVO() {
    }

    /**
     * The list is still null here, so a new ArrayList is made before readTypedList appends the
     * reviews through PoiCommentVO.CREATOR; a null list written earlier reads back as empty.
     */
    private PoiCommentsVO(Parcel in) {
		rating = in.readDouble();
        if (comments == null)
            comments = new ArrayList<>();
		in.readTypedList(comments, PoiCommentVO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(rating);
		dest.writeTypedList(comments);
    }

    public static final Parcelable.Creator<PoiCommentsVO> CREATOR = new Parcelable.Creator<PoiCommentsVO>() {
        @Override
        public PoiCommentsVO createFromParcel(Parcel in) {
            return new PoiCommentsVO(in);
        }

        @Override
        public PoiCommentsVO[] newArray(int size) {
            return new PoiCommentsVO[size];
        }
    };


}
