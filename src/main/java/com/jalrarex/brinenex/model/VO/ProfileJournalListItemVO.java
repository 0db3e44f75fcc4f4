/*
 * Wraps a DiscoveryItemVO with status flags and ownership details, carries them through a Parcel
 * via writeToParcel and the private Parcel constructor, and orders items by the wrapped item's
 * server_id.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;

public class ProfileJournalListItemVO implements Parcelable, Comparable {

    public DiscoveryItemVO discoveryItemVO;

    public int status;
    public int essence;
    public int special;

    public boolean isOwned;
    public String owner;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order: item, three ints, the owned flag as a
        // byte, then owner.
        dest.writeParcelable(this.discoveryItemVO, flags);
        dest.writeInt(this.status);
        dest.writeInt(this.essence);
        dest.writeInt(this.special);
        dest.writeByte(isOwned ? (byte) 1 : (byte) 0);
        dest.writeString(owner);
    }

    public ProfileJournalListItemVO() {
    }

    private ProfileJournalListItemVO(Parcel in) {
        // The DiscoveryItemVO class loader lets readParcelable resolve that type.
        this.discoveryItemVO = in.readParcelable(DiscoveryItemVO.class.getClassLoader());
        this.status = in.readInt();
        this.essence = in.readInt();
        this.special = in.readInt();
        this.isOwned = in.readByte() != 0;
        this.owner = in.readString();
    }

    public static final Parcelable.Creator<ProfileJournalListItemVO> CREATOR = new Parcelable.Creator<ProfileJournalListItemVO>() {
        public ProfileJournalListItemVO createFromParcel(Parcel source) {
            return new ProfileJournalListItemVO(source);
        }

        public ProfileJournalListItemVO[] newArray(int size) {
            return new ProfileJournalListItemVO[size];
        }
    };

    /**
     * Sorts by discoveryItemVO.server_id, descending. A smaller own id returns 1, so ids 9 and 5
     * sort as 9 then 5. An item with a null discoveryItemVO sorts after one that has it, and two
     * nulls compare equal. A null argument or one of another type gives -1.
     */
    @Override
    public int compareTo(Object another) {
        if (another != null && another instanceof ProfileJournalListItemVO) {
            ProfileJournalListItemVO anotherVo = (ProfileJournalListItemVO) another;
            if (anotherVo.discoveryItemVO != null && discoveryItemVO != null) {
                if (discoveryItemVO.server_id < anotherVo.discoveryItemVO.server_id) {
                    return 1;
                } else if (discoveryItemVO.server_id == anotherVo.discoveryItemVO.server_id) {
                    return 0;
                } else {
                    return -1;
                }
            }
            if (anotherVo.discoveryItemVO == null && discoveryItemVO == null) {
                return 0;
            }
            return discoveryItemVO == null ? 1 : -1;
        }
        return -1;
    }
}
