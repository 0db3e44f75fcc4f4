/*
 * Describes a saved favourite item with ORMLite field mappings and exposes it to list code through
 * the IFavouriteVO getters. Those getters map title, subtitle, backgroundImage, resourceId, type
 * and created_at onto a common shape. Identity follows uuid rather than favId, and the record is
 * parcelled field by field with a matching private constructor. Header id and text are kept only
 * in memory: they are not annotated and not written to the parcel.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.jalrarex.brinenex.model.VO.IFavouriteVO;

public class Favourite extends BaseEntity implements IFavouriteVO {

    @DatabaseField(id = true)
    public Integer favId;

    @DatabaseField
    public int type;

    @DatabaseField
    public String resourceId;

    @DatabaseField
    public Integer userId;

    @DatabaseField
    public String title;

    @DatabaseField
    public String subtitle;

    @DatabaseField
    public String backgroundImage;

    @DatabaseField
    public String uuid;

    @DatabaseField
    public Integer revision;

    @DatabaseField
    public String created_at;

    private int mHeaderId;
    private String mHeaderText;

    public void setHeaderId(int headerId) {
        mHeaderId = headerId;
    }

    public int getHeaderId() {
        return mHeaderId;
    }

    public void setHeaderText(String headerText) {
        mHeaderText = headerText;
    }

    public String getHeaderText() {
        return mHeaderText;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return subtitle;
    }

    @Override
    public String getImage() {
        return backgroundImage;
    }

    /**
     * The URL view of this item is its resourceId, returned unchanged.
     */
    @Override
    public String getUrl() {
        return resourceId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getCreatedAt() {
        return created_at;
    }

    /**
     * Fixed answers for this type: never masked and no event string.
     */
    @Override
    public boolean getHasMask() {
        return false;
    }

    @Override
    public String getEvent() {
        return null;
    }

    /**
     * Two favourites are equal only when both uuids are non-null and match. If either uuid is null
     * the result is false, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Favourite) {
            if (uuid != null && ((Favourite) o).uuid != null) {
                return uuid.equals(((Favourite) o).uuid);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal uuids give equal hashes, and a null uuid hashes to 0.
        return uuid != null ? uuid.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed Integer fields use writeValue so a null is kept. The constructor below reads
        // favId, userId, type and the rest in exactly this order.
        dest.writeValue(favId);
        dest.writeValue(userId);
        dest.writeInt(type);
        dest.writeString(resourceId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(backgroundImage);
        dest.writeString(uuid);
        dest.writeValue(revision);
        dest.writeString(created_at);
    }

    public Favourite() {
    }

    private Favourite(Parcel in) {
        favId = (Integer) in.readValue(Integer.class.getClassLoader());
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        type = in.readInt();
        resourceId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        backgroundImage = in.readString();
        uuid = in.readString();
        revision = (Integer) in.readValue(Integer.class.getClassLoader());
        created_at = in.readString();
    }

    public static final Parcelable.Creator<Favourite> CREATOR = new Parcelable.Creator<Favourite>() {
        public Favourite createFromParcel(Parcel in) {
            return new Favourite(in);
        }

        public Favourite[] newArray(int size) {
            return new Favourite[size];
        }
    };
}
