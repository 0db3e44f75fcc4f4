/*
 * Bundles feed items and topics for passing between Android components as a Parcel. Both lists are
 * final and built at declaration, so they are never null. The items are written before the topics,
 * and the constructor appends them back in that order into the existing lists.
 */
package com.jalrarex.brinenex.model.VO.feedFlow;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.topic.TopicVO;

import java.util.ArrayList;
import java.util.List;

public class FeedsVO implements Parcelable {

    /**
     * The capacities 20 and 3 only size the backing arrays; either list grows past them as needed.
     */
    public final List<FeedItemVO> mFeedItems = new ArrayList<>(20);
    public final List<TopicVO> mTopics = new ArrayList<>(3);

    public FeedsVO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mFeedItems);
        dest.writeTypedList(mTopics);
    }

    private FeedsVO(Parcel in) {
        // Items come first and topics second, matching writeToParcel; each list is read with its
        // own CREATOR.
        in.readTypedList(this.mFeedItems, FeedItemVO.CREATOR);
        in.readTypedList(this.mTopics, TopicVO.CREATOR);
    }

    public static final Parcelable.Creator<FeedsVO> CREATOR = new Parcelable.Creator<FeedsVO>() {
        @Override
        public FeedsVO createFromParcel(Parcel source) {
            return new FeedsVO(source);
        }

        @Override
        public FeedsVO[] newArray(int size) {
            return new FeedsVO[size];
        }
    };
}
