package com.jalrarex.brinenex.model.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.base.impl.BaseMemo;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationMemo extends BaseMemo implements Parcelable {

    /** Host of memo images; a setting (the tests, the start command) may point it elsewhere. */
    public static String IMG_HOST = "http://img.photos.example/";

    public LocationMemo() {

    }

    /**
     * Returns the first non-greedy <img>…</img> match under the IMG_HOST prefix, or an empty
     * string when detail is null or has no tag.
     */
    public String getFirstImageUrl() {
        if (detail != null) {
            Matcher matcher = Pattern.compile("<img>.*?</img>").matcher(detail);
            if (matcher.find()) {
                String imgStr = matcher.group();
                // strip the surrounding <img> and </img> tags
                return IMG_HOST + imgStr.substring(5, imgStr.length() - 6);
            }
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocationMemo) {
            LocationMemo other = (LocationMemo) o;
            if (!StrUtils.isEmpty(uuid) && uuid.equals(other.getUUID())) {
                return true;
            } else if (id != null && id > 0 && id.equals(other.id)) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // equals matches on uuid or on id, so no one of them alone gives equal memos equal hashes
        return 0;
    }

    /**
     * Same layout as the base item, plus planId at the end. Writer and reader must stay in step.
     */
    private LocationMemo(Parcel in) {
        isReadOnly = in.readByte() != 0;
        whichday = in.readInt();
        seqofday = in.readInt();
        uuid = in.readString();
        alarmTime = in.readString();
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        detail = in.readString();
        revision = in.readInt();
        planId = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeInt(whichday);
        dest.writeInt(seqofday);
        dest.writeString(uuid);
        dest.writeString(alarmTime);
        dest.writeValue(id);
        dest.writeString(detail);
        dest.writeInt(revision);
        dest.writeInt(planId);
    }

    public static final Creator<LocationMemo> CREATOR = new Creator<LocationMemo>() {
        @Override
        public LocationMemo createFromParcel(Parcel in) {
            return new LocationMemo(in);
        }

        @Override
        public LocationMemo[] newArray(int size) {
            return new LocationMemo[size];
        }
    };
}
