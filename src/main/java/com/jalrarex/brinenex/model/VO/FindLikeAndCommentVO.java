/*
 * Carries the like list, the current user's liked flag, a comment count and the newest comments as
 * one Parcelable value. The private constructor reads fields back in exactly the order
 * writeToParcel writes them, and CREATOR is the entry point Android uses to rebuild it.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FindLikeAndCommentVO implements Parcelable {

    public List<SimpleAvatarVO> likes;
    public boolean liked;
    public int comments;
    public List<CommentVO> newest;

    public FindLikeAndCommentVO() {
        super();
    }

    /**
     * The fields have no initializers, so both lists are still null here and new lists are created
     * before readTypedList fills them in order.
     */
    private FindLikeAndCommentVO(Parcel in) {
        if (likes == null)
            likes = new ArrayList<>();
        in.readTypedList(likes, SimpleAvatarVO.CREATOR);
        liked = in.readByte() != 0;
        comments = in.readInt();
        if (newest == null)
            newest = new ArrayList<>();
        in.readTypedList(newest, CommentVO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order likes, liked, comments, newest must stay in step with the Parcel constructor;
        // swapping any two writes corrupts every value read after them.
        dest.writeTypedList(likes);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeInt(comments);
        dest.writeTypedList(newest);
    }

    public static final Parcelable.Creator<FindLikeAndCommentVO> CREATOR = new Parcelable.Creator<FindLikeAndCommentVO>() {
        @Override
        public FindLikeAndCommentVO createFromParcel(Parcel in) {
            return new FindLikeAndCommentVO(in);
        }

        @Override
        public FindLikeAndCommentVO[] newArray(int size) {
            return new FindLikeAndCommentVO[size];
        }
    };

}
