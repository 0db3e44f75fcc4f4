/*
 * Describes one feed entry: its id, time, type and subtype, the acting user, optional linked
 * content objects and a list of further users. Two entries are equal when their ids match, and the
 * hash is the id, so sets and lists match entries by id alone. The object travels as a Parcel;
 * writeToParcel and the protected constructor must keep the same field order, since each read
 * takes the next value in sequence.
 */
package com.jalrarex.brinenex.model.VO.feedFlow;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.PoiEvent.PoiEvent;
import com.jalrarex.brinenex.model.PoiJournal.PoiJournal;
import com.jalrarex.brinenex.model.PoiTopic.PoiTopic;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.UserVO;

import java.util.ArrayList;
import java.util.List;

public class FeedItemVO implements Parcelable {

    public int id;
    public long time;

    /**
     * Sent through the Parcel as a byte, so this flag survives the trip along with the data
     * fields.
     */
    public boolean mHasCanceledUserAction = false;

    public int type;
    public int subType;
    public UserVO user;

    public PoiJournal poiJournal;
    public PoiTopic poiTopic;
    public PoiCommentVO poiCommentVO;
    public PoiEvent poiEvent;

    /**
     * The list is final and created at declaration, so it is never null and the Parcel constructor
     * fills it in place instead of assigning a new one; 3 is only the starting capacity.
     */
    public final List<UserVO> users = new ArrayList<>(3);

    public FeedItemVO() {
    }

    /**
     * Null or non-FeedItemVO arguments give false; otherwise only id is compared, so two entries
     * with the same id but different content count as equal.
     */
    @Override
    public boolean equals(Object o) {
        return !(o == null || !(o instanceof FeedItemVO)) && this.id == ((FeedItemVO) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.time);
        dest.writeByte(mHasCanceledUserAction ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeInt(this.subType);
        // writeParcelable records each object's class name ahead of its data, and a null field is
        // written as null and read back as null.
        dest.writeParcelable(this.user, 0);
        dest.writeParcelable(this.poiJournal, 0);
        dest.writeParcelable(this.poiTopic, 0);
        dest.writeParcelable(this.poiCommentVO, 0);
        dest.writeParcelable(this.poiEvent, 0);
        dest.writeTypedList(this.users);
    }

    /**
     * Reads the values in the same order writeToParcel wrote them.
     */
    protected FeedItemVO(Parcel in) {
        this.id = in.readInt();
        this.time = in.readLong();
        this.mHasCanceledUserAction = in.readByte() != 0;
        this.type = in.readInt();
        this.subType = in.readInt();
        // Each read passes that type's class loader so the class name stored in the Parcel can be
        // resolved.
        this.user = in.readParcelable(UserVO.class.getClassLoader());
        this.poiJournal = in.readParcelable(PoiJournal.class.getClassLoader());
        this.poiTopic = in.readParcelable(PoiTopic.class.getClassLoader());
        this.poiCommentVO = in.readParcelable(PoiCommentVO.class.getClassLoader());
        this.poiEvent = in.readParcelable(PoiEvent.class.getClassLoader());
        in.readTypedList(this.users, UserVO.CREATOR);
    }

    public static final Parcelable.Creator<FeedItemVO> CREATOR = new Parcelable.Creator<FeedItemVO>() {
        @Override
        public FeedItemVO createFromParcel(Parcel source) {
            return new FeedItemVO(source);
        }

        @Override
        public FeedItemVO[] newArray(int size) {
            return new FeedItemVO[size];
        }
    };
}
