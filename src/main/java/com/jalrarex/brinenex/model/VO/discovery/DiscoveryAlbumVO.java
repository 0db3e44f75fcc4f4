/*
 * Holds one album entry of the discovery list, shown through the IFindItemVO getters and passed
 * between Android components as a Parcel. The subtitle is not stored; it is built on each call
 * from the two counts. writeToParcel and the private Parcel constructor must handle the fields in
 * the same order, because Parcel reads values by position, not by name.
 */
package com.jalrarex.brinenex.model.VO.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.IFindItemVO;

public class DiscoveryAlbumVO implements IFindItemVO, Parcelable {

    public String image;
    public String url;
    public String shareUrl;

    public int type;
    public String name;
    public int routesCount;
    public int themesCount;
    public boolean hasMask;


    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubTitle() {
        StringBuilder builder = new StringBuilder();
        // Each count is added only when positive, so with both counts zero the subtitle is an
        // empty string.
        if (routesCount > 0) {
            builder.append("行程X" + routesCount);
        }
        if (themesCount > 0) {
            // The separator goes in only when a route part already precedes it: routes 2 and
            // themes 5 give "行程X2 · 去处X5", while routes 0 and themes 5 give just "去处X5".
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append("去处X" + themesCount);
        }
        return builder.toString();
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
    public String getEvent() {
        // Albums carry no event value; an empty string is returned, never null.
        return "";
    }

    @Override
    public boolean getHasMask() {
        return hasMask;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.routesCount);
        dest.writeInt(this.themesCount);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(hasMask ? (byte) 1 : (byte) 0);
    }

    public DiscoveryAlbumVO() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side alone
     * would shift every later value.
     */
    private DiscoveryAlbumVO(Parcel in) {
        this.image = in.readString();
        this.url = in.readString();
        this.shareUrl = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.routesCount = in.readInt();
        this.themesCount = in.readInt();
        this.hasMask = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DiscoveryAlbumVO> CREATOR = new Parcelable.Creator<DiscoveryAlbumVO>() {
        @Override
        public DiscoveryAlbumVO createFromParcel(Parcel source) {
            return new DiscoveryAlbumVO(source);
        }

        @Override
        public DiscoveryAlbumVO[] newArray(int size) {
            return new DiscoveryAlbumVO[size];
        }
    };
}
