/*
 * Describes one topic and exposes it both as a discovery item and as an event through the shared
 * getters. It can also copy itself across a Parcel. Its flags are written as single bytes and read
 * back in the same order.
 */
package com.jalrarex.brinenex.model.VO.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.IEvent;

/**
 * A topic (hash tag of impressions): id, name, description, image and page url. hasCheck marks it
 * as chosen in the topic picker.
 */
public class TopicVO implements IFindItemVO, IEvent, Parcelable {

    public int mId;
    public String mName;
    public String mDesc;
    public String mImage;
    public String mUrl;
    public boolean hasHot;
    public boolean hasMask;
    public boolean hasCheck;

    public TopicVO() {
    }

    @Override
    public String getName() {
        // getName and getTitle both return mName, so both interfaces show the same text.
        return mName;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getSubTitle() {
        return mDesc;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getType() {
        // The type code comes from ResourceType.TOPIC, not from any field, so every topic reports
        // the same type.
        return ResourceType.TOPIC.value();
    }

    @Override
    public String getEvent() {
        // Always returns an empty string rather than null.
        return "";
    }

    @Override
    public boolean getHasMask() {
        return hasMask;
    }

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    /**
     * Mirrors writeToParcel field for field. Each boolean comes back as true when its byte is
     * nonzero, so a written 1 reads as true and 0 as false.
     */
    protected TopicVO(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDesc = in.readString();
        mImage = in.readString();
        mUrl = in.readString();
        // hasHot is carried through the Parcel even though no getter here exposes it.
        hasHot = in.readByte() != 0;
        hasMask = in.readByte() != 0;
        hasCheck = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDesc);
        dest.writeString(mImage);
        dest.writeString(mUrl);
        // Booleans become bytes because the code writes them with writeByte: 1 for true and 0 for
        // false.
        dest.writeByte((byte) (hasHot ? 1 : 0));
        dest.writeByte((byte) (hasMask ? 1 : 0));
        dest.writeByte((byte) (hasCheck ? 1 : 0));
    }

    public static final Parcelable.Creator<TopicVO> CREATOR = new Parcelable.Creator<TopicVO>() {
        @Override
        public TopicVO createFromParcel(Parcel in) {
            return new TopicVO(in);
        }

        @Override
        public TopicVO[] newArray(int size) {
            return new TopicVO[size];
        }
    };
}
