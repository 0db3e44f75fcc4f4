/*
 * Bundles a topic with its feed items so both travel together as one Parcelable. The topic is
 * written as a nested parcelable and the feed as a typed list, and the reading constructor takes
 * them back in that same order.
 */
package com.jalrarex.brinenex.model.VO.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailListVO implements Parcelable {

    public TopicVO mTopicVO;
    /**
     * Final, so unparceling fills this list in place through readTypedList instead of assigning a
     * new one.
     */
    public final List<FeedItemVO> mFeedList = new ArrayList<FeedItemVO>(20);

    public TopicDetailListVO() {
    }

    private TopicDetailListVO(Parcel in) {
        mTopicVO = in.readParcelable(TopicVO.class.getClassLoader());
        in.readTypedList(mFeedList, FeedItemVO.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mTopicVO, 0);
        dest.writeTypedList(mFeedList);
    }

    public static final Creator<TopicDetailListVO> CREATOR = new Creator<TopicDetailListVO>() {
        @Override
        public TopicDetailListVO createFromParcel(Parcel in) {
            return new TopicDetailListVO(in);
        }

        @Override
        public TopicDetailListVO[] newArray(int size) {
            return new TopicDetailListVO[size];
        }
    };
}
