/*
 * Adapts a plain product link to IFindItemVO so a discovery list can show its title, image and
 * url, and makes it Parcelable. The subtitle and event are always empty strings and the mask flag
 * is always false. getType returns res_type unchanged. The Parcel constructor reads title, image,
 * url and res_type in exactly the order writeToParcel writes them, and CREATOR calls that
 * constructor, so a change on one side must be made on the other.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.IFindItemVO;

/**
 * A plain product link of the discovery list, opened in the web view.
 */
public class NormalProductV0 implements IFindItemVO, Parcelable {

    public String title;
    public String image;
    public String url;
    /**
     * Passed through unchanged by getType as the item's list type.
     */
    public int res_type;

    public NormalProductV0() {
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getType() {
        return res_type;
    }

    @Override
    public String getEvent() {
        return "";
    }

    @Override
    public boolean getHasMask() {
        return false;
    }

    protected NormalProductV0(Parcel in) {
        title = in.readString();
        image = in.readString();
        url = in.readString();
        res_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeInt(res_type);
    }

    public static final Parcelable.Creator<NormalProductV0> CREATOR = new Parcelable.Creator<NormalProductV0>() {
        @Override
        public NormalProductV0 createFromParcel(Parcel in) {
            return new NormalProductV0(in);
        }

        @Override
        public NormalProductV0[] newArray(int size) {
            return new NormalProductV0[size];
        }
    };
}
