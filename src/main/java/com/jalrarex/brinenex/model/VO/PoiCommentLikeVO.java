/*
 * Holds one review's like count, whether the current user liked it, and its comment count,
 * parceled as int, byte and int in that order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录单条点评的点评数和赞数
 *
 */
public class PoiCommentLikeVO implements Parcelable {

    public int likes;
    public boolean liked;
    public int comments;

    public PoiCommentLikeVO() {
        super();
    }

    private PoiCommentLikeVO(Parcel in) {
        likes = in.readInt();
        // Parcel has no boolean field type, so liked is stored as a byte, 1 for true and 0 for
        // false, and any non-zero byte reads back as true.
        liked = in.readByte() != 0;
        comments = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor; reading comments before likes would
        // swap the two counts.
        dest.writeInt(likes);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeInt(comments);
    }

    public static final Parcelable.Creator<PoiCommentLikeVO> CREATOR = new Parcelable.Creator<PoiCommentLikeVO>() {
        @Override
        public PoiCommentLikeVO createFromParcel(Parcel in) {
            return new PoiCommentLikeVO(in);
        }

        @Override
        public PoiCommentLikeVO[] newArray(int size) {
            return new PoiCommentLikeVO[size];
        }
    };

}
