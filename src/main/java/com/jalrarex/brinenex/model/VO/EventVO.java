/*
 * Holds one event as shown in a discovery list: its name, images and link, share and action
 * settings, like and comment counts, and nested lists of routes, themes and albums. Through its
 * IEvent and IFindItemVO methods it presents itself as a generic item: name doubles as the title,
 * image1 serves as the image, and the reported type is always the event resource type.
 * writeToParcel and the protected Parcel constructor move 25 values in one fixed order, and the
 * two must stay in step.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.IEvent;

import java.util.List;

public class EventVO implements Parcelable, IEvent, IFindItemVO {

    private static final long serialVersionUID = 1L;
    public String name;
    public int type;
    public List<DiscoveryItemVO> routes;
    public List<DiscoveryItemVO> themes;

    public List<AlbumVO> others;

    public String image1;
    public String image2;
    public String url;
    public boolean comments;
    public boolean share;
    public boolean action;
    public boolean showExtPanel;

    public String shareUrl;
    public boolean liked;
    public String actionName;
    public int actionType;
    public int likesCount;
    public int commentsCount;
    public String actionUrl;
    public String commentsAction;
    public String shareTitle;
    public String shareText;
    public String shareImage;
    public String eventUrl;
    public boolean hasMask;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Returns ResourceType.EVENT's value whatever the public type field holds; the type field is
     * still parceled on its own.
     */
    @Override
    public int getType() {
        return ResourceType.EVENT.value();
    }

    /**
     * Returns the same value as getName.
     */
    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getImage() {
        return image1;
    }

    /**
     * Always null for an event.
     */
    @Override
    public String getEvent() {
        return null;
    }

    @Override
    public boolean getHasMask() {
        return hasMask;
    }

    /**
     * Always an empty string rather than null.
     */
    @Override
    public String getSubTitle() {
        return "";
    }

    public EventVO() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order follows this method, not the field declarations: shareUrl is declared before
     * liked but written near the end. The constructor below must read in this same order. The
     * three lists go first as typed lists, and a null list is written as a count of -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.routes);
        dest.writeTypedList(this.themes);
        dest.writeTypedList(this.others);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.image1);
        dest.writeString(this.image2);
        dest.writeString(this.url);
        // Each boolean is packed into one byte, 1 for true and 0 for false.
        dest.writeByte(comments ? (byte) 1 : (byte) 0);
        dest.writeByte(share ? (byte) 1 : (byte) 0);
        dest.writeByte(action ? (byte) 1 : (byte) 0);
        dest.writeByte(showExtPanel ? (byte) 1 : (byte) 0);
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.actionName);
        dest.writeInt(this.actionType);
        dest.writeInt(this.likesCount);
        dest.writeInt(this.commentsCount);
        dest.writeString(this.actionUrl);
        dest.writeString(this.commentsAction);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareText);
        dest.writeString(this.shareImage);
        dest.writeString(this.eventUrl);
        dest.writeString(this.shareUrl);
        dest.writeByte(this.hasMask ? (byte) 1 : (byte) 0);

    }

    /**
     * createTypedArrayList returns a new ArrayList, or null where a null list was written, so
     * routes, themes and others can still be null after parceling.
     */
    protected EventVO(Parcel in) {
        this.routes = in.createTypedArrayList(DiscoveryItemVO.CREATOR);
        this.themes = in.createTypedArrayList(DiscoveryItemVO.CREATOR);
        this.others = in.createTypedArrayList(AlbumVO.CREATOR);
        this.name = in.readString();
        this.type = in.readInt();
        this.image1 = in.readString();
        this.image2 = in.readString();
        this.url = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 that was written.
        this.comments = in.readByte() != 0;
        this.share = in.readByte() != 0;
        this.action = in.readByte() != 0;
        this.showExtPanel = in.readByte() != 0;
        this.liked = in.readByte() != 0;
        this.actionName = in.readString();
        this.actionType = in.readInt();
        this.likesCount = in.readInt();
        this.commentsCount = in.readInt();
        this.actionUrl = in.readString();
        this.commentsAction = in.readString();
        this.shareTitle = in.readString();
        this.shareText = in.readString();
        this.shareImage = in.readString();
        this.eventUrl = in.readString();
        this.shareUrl = in.readString();
        this.hasMask = in.readByte() != 0;
    }

    /**
     * The framework uses this static field to rebuild EventVO objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<EventVO> CREATOR = new Parcelable.Creator<EventVO>() {
        @Override
        public EventVO createFromParcel(Parcel source) {
            return new EventVO(source);
        }

        @Override
        public EventVO[] newArray(int size) {
            return new EventVO[size];
        }
    };
}
