/*
 * Journal model with public fields that implements IFindItemVO. getTitle, getSubTitle and getImage
 * return title, summary and background_image, and getType always gives FavoriteType.JOURNAL's
 * value, whatever the type field holds. Parcelling writes the scalar fields in a fixed order.
 * After them it writes destinations as a typed list, listItems as a generic list, and then the
 * like/comment data and the recommendation as nested Parcelables. The Parcel constructor must read
 * all of these back in exactly that sequence. It has no Jackson annotation.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import java.util.ArrayList;
import java.util.List;

/**
 * A journal (travel notes of a plan) as the server sends it or as it is built from the local
 * plan: its header data and, in listItems, a day header (IDaily) followed by that day's places
 * (JournalItemVO) for every day.
 */
public class JournalVO implements IFindItemVO {

    public int id;
    /**
     * Kept apart from getType, which never reads this field.
     */
    public int type;
    public int status;
    public String url;
    public String title;
    public String summary;
    public String intro;
    public String background_image;
    public String departure_date;
    public int duration;
    public int locations;
    public int comments;
    public int favs;
    public int hot;
    public int user_id;
    public String username;
    public String avatar;
    public boolean isVipUser;
    public String compact;
    public String average;
    public String gowith;
    public String label;
    public boolean products;
    /**
     * Starts as an empty list so a freshly built journal has a non-null destinations list; the
     * Parcel constructor replaces it, and a null list written earlier comes back null.
     */
    public List<PlanDestination> destinations = new ArrayList<>();
    /**
     * Starts empty for the same reason; after parcelling it is always a fresh ArrayList, even if
     * it was null when written.
     */
    public List<ListItem> listItems = new ArrayList<>();
    public FindLikeAndCommentVO likeAndCommentVO;
    public JournalRecommendVO journalRecommendVO;

    public JournalVO() {
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return summary;
    }

    @Override
    public String getImage() {
        return background_image;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Returns the JOURNAL constant, so every journal is reported under that one type.
     */
    @Override
    public int getType() {
        return FavoriteType.JOURNAL.value();
    }

    @Override
    public String getEvent() {
        return "";
    }

    @Override
    public boolean getHasMask() {
        return false;
    }

    /**
     * Order must match writeToParcel value for value, from id through journalRecommendVO; one
     * misplaced read shifts and corrupts every later field.
     */
    protected JournalVO(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        status = in.readInt();
        url = in.readString();
        title = in.readString();
        summary = in.readString();
        intro = in.readString();
        background_image = in.readString();
        departure_date = in.readString();
        duration = in.readInt();
        locations = in.readInt();
        comments = in.readInt();
        favs = in.readInt();
        hot = in.readInt();
        user_id = in.readInt();
        username = in.readString();
        avatar = in.readString();
        // Booleans travel as bytes, and any non-zero byte reads as true.
        isVipUser = in.readByte() != 0;
        compact = in.readString();
        average = in.readString();
        gowith = in.readString();
        label = in.readString();
        products = in.readByte() != 0;
        // Uses PlanDestination.CREATOR directly, matching writeTypedList below; a -1 size from a
        // null list yields null.
        destinations = in.createTypedArrayList(PlanDestination.CREATOR);
        listItems = new ArrayList<ListItem>();
        // The ListItem class loader resolves the element classes that writeList recorded with each
        // value; a null list, written as size -1, leaves this list empty.
        in.readList(listItems, ListItem.class.getClassLoader());
        // A null written by writeParcelable is read back as null here and for journalRecommendVO.
        likeAndCommentVO = in.readParcelable(FindLikeAndCommentVO.class.getClassLoader());
        journalRecommendVO = in.readParcelable(JournalRecommendVO.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout that the Parcel constructor reads back, so new
        // fields must go in at matching positions in both places.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(intro);
        dest.writeString(background_image);
        dest.writeString(departure_date);
        dest.writeInt(duration);
        dest.writeInt(locations);
        dest.writeInt(comments);
        dest.writeInt(favs);
        dest.writeInt(hot);
        dest.writeInt(user_id);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeByte((byte) (isVipUser ? 1 : 0));
        dest.writeString(compact);
        dest.writeString(average);
        dest.writeString(gowith);
        dest.writeString(label);
        dest.writeByte((byte) (products ? 1 : 0));
        dest.writeTypedList(destinations);
        // writeList stores each element with its type through writeValue, unlike the typed list
        // above, which stores no class names.
        dest.writeList(listItems);
        dest.writeParcelable(likeAndCommentVO, flags);
        dest.writeParcelable(journalRecommendVO, flags);
    }

    public static final Parcelable.Creator<JournalVO> CREATOR = new Parcelable.Creator<JournalVO>() {
        @Override
        public JournalVO createFromParcel(Parcel in) {
            return new JournalVO(in);
        }

        @Override
        public JournalVO[] newArray(int size) {
            return new JournalVO[size];
        }
    };
}
