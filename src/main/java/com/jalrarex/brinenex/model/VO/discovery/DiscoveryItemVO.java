/*
 * Models one discovery card, typed as route, theme, journal, strategy or album by its type code,
 * and exposes it through the IEvent getters: highlights serves as the subtitle, background_image
 * as the image and username as the name. Parceling is split with the superclass. The Parcel
 * constructor calls super(in) before reading its own fields, and inheritedWriteToParcel writes
 * this class's fields in the order the constructor reads them back.
 */
package com.jalrarex.brinenex.model.VO.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.FindItemHeaderTypeVO;
import com.jalrarex.brinenex.model.service.IEvent;

public class DiscoveryItemVO extends FindItemHeaderTypeVO implements IEvent{

    /**
     * Known values of type as returned by getType; the numbering skips 4 and 6 to 8.
     */
    public static final int ITEM_TYPE_ROUTE = 1;
    public static final int ITEM_TYPE_THEME = 2;
    public static final int ITEM_TYPE_JOURNAL = 3;
    public static final int ITEM_TYPE_STRATEGY = 5;
    public static final int ITEM_TYPE_ALBUM = 9;

    public int id;
    public int server_id;
    public String title;
    public String highlights;
    public String background_image;
    public String url;
    public String event;
    public int type;
    public String destinations;
    public String username;
    public String avatar;
    public int user_id;
    public int duration;
    public int locations;
    public int journalHot;
    public String departure_date;
    public boolean vip;
    public boolean hasMask;

    @Override
    public String getTitle(){
        return title;
    }
    @Override
    public String getSubTitle() {
        return highlights;
    }

    @Override
    public String getImage() {
        return background_image;
    }

    @Override
    public String getName() {
        return username;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getEvent() {
        return event;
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
    public void inheritedWriteToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.server_id);
        dest.writeString(this.title);
        dest.writeString(this.highlights);
        dest.writeString(this.background_image);
        dest.writeString(this.url);
        dest.writeString(this.event);
        dest.writeInt(this.type);
        dest.writeString(this.destinations);
        dest.writeString(this.username);
        // duration and locations are written before departure_date and avatar, which differs from
        // declaration order. The constructor mirrors this, so both sides must change together.
        dest.writeInt(this.duration);
        dest.writeInt(this.locations);
        dest.writeString(this.departure_date);
        dest.writeString(this.avatar);
        dest.writeInt(this.user_id);
        dest.writeInt(this.journalHot);
        // Each boolean becomes one byte, 1 or 0, and is read back as true when nonzero.
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte)(hasMask?1:0));
    }

    public static final Creator<DiscoveryItemVO> CREATOR = new Creator<DiscoveryItemVO>() {
        @Override
        public DiscoveryItemVO createFromParcel(Parcel source) {
            return new DiscoveryItemVO(source);
        }

        @Override
        public DiscoveryItemVO[] newArray(int size) {
            return new DiscoveryItemVO[size];
        }
    };


    @SuppressWarnings("unchecked")
    private DiscoveryItemVO(Parcel in) {
        // The superclass reads its share of the Parcel first, so the reads below start at the
        // position its reads leave off.
        super(in);
        this.id = in.readInt();
        this.server_id = in.readInt();
        this.title = in.readString();
        this.highlights = in.readString();
        this.background_image = in.readString();
        this.url = in.readString();
        this.event = in.readString();
        this.type = in.readInt();
        this.destinations = in.readString();
        this.username = in.readString();
        this.duration = in.readInt();
        this.locations = in.readInt();
        this.departure_date = in.readString();
        this.avatar = in.readString();
        this.user_id = in.readInt();
        this.journalHot = in.readInt();
        this.vip = in.readByte() != 0;
        this.hasMask = in.readByte()!=0;
    }

    public DiscoveryItemVO (){
        // Passes a null Parcel to the superclass constructor, so a card built here starts with its
        // own fields at the Java defaults: 0, false and null.
        super(null);
    }
}
