/*
 * Bundles discovery feed items and topics for passing between Android components as a Parcel. Both
 * lists are final and created at declaration, so they are never null. The items are written before
 * the topics, and the constructor appends them back in that same order into the existing lists.
 */
package com.jalrarex.brinenex.model.VO.feedFlow;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.topic.TopicVO;

import java.util.ArrayList;
import java.util.List;

public class FeedsDiscoveryVO implements Parcelable {

    /**
     * Final, so callers change the contents of these lists but cannot replace the lists
     * themselves.
     */
    public final List<FeedDiscoveryItemVO> mFeedItems = new ArrayList<>();
    public final List<TopicVO> mTopics = new ArrayList<>();

    public FeedsDiscoveryVO() {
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

    private FeedsDiscoveryVO(Parcel in) {
        // Items must be read before topics to match the write order; reading them the other way
        // round would parse each list with the wrong CREATOR.
        in.readTypedList(this.mFeedItems, FeedDiscoveryItemVO.CREATOR);
        in.readTypedList(this.mTopics, TopicVO.CREATOR);
    }

    public static final Parcelable.Creator<FeedsDiscoveryVO> CREATOR = new Parcelable.Creator<FeedsDiscoveryVO>() {
        @Override
        public FeedsDiscoveryVO createFromParcel(Parcel source) {
            return new FeedsDiscoveryVO(source);
        }

        @Override
        public FeedsDiscoveryVO[] newArray(int size) {
            return new FeedsDiscoveryVO[size];
        }
    };
}
