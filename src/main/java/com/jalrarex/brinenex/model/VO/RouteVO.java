/*
 * Describes one route (title, day count, nested PoiVO lists and display text) and exposes it as a
 * route-type favourite under fixed header 1. Parceling is split with FindItemHeaderTypeVO. The
 * Parcel constructor passes the parcel to super first, then reads this class's fields in the order
 * inheritedWriteToParcel writes them. CREATOR builds instances from that constructor.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import java.util.ArrayList;
import java.util.List;

public class RouteVO extends FindItemHeaderTypeVO {

    public int id;
    public String title;
    public String desc;
    public String city;
    public int days;
    public int pois;
    public String highlights;

    public String audience;
    public String home_image;
    public String background_image;

    /**
     * This is a nested list, so it goes through writeList and readList. Reading it needs PoiVO's
     * class loader to rebuild the inner entries.
     */
    public List<List<PoiVO>> route;
    public List<String> dailyHighlights;

    public String url;
    public String summary;
    public int type;
    public int comments;
    public FindLikeAndCommentVO likeAndCommentVO;
    public String departure_date;
    public String compact;
    public String average;
    public String gowith;
    public String label;
    public int favs;
    public boolean products;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only this class's fields. Any reorder or new field must be matched in the Parcel
     * constructor, or every later read shifts.
     */
    @Override
    public void inheritedWriteToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.city);
        dest.writeInt(this.days);
        dest.writeInt(this.pois);
        dest.writeString(this.highlights);
        dest.writeString(this.audience);
        dest.writeString(this.home_image);
        dest.writeString(this.background_image);
        dest.writeList(this.route);
        dest.writeStringList(this.dailyHighlights);
        dest.writeString(this.url);
        dest.writeString(this.summary);
        dest.writeInt(this.type);
        dest.writeInt(this.comments);
        dest.writeParcelable(this.likeAndCommentVO, 0);
        dest.writeString(departure_date);
        dest.writeString(compact);
        dest.writeString(average);
        dest.writeString(gowith);
        dest.writeString(label);
        dest.writeInt(this.favs);
        dest.writeByte(products ? (byte) 1 : (byte) 0);
    }

    /**
     * Passes null to the base constructor for objects built in code rather than from a Parcel.
     */
    public RouteVO() {
        super(null);
    }

    /**
     * The base constructor reads from in before any line here, so its share of the parcel comes
     * before this class's fields.
     */
    public RouteVO(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.city = in.readString();
        this.days = in.readInt();
        this.pois = in.readInt();
        this.highlights = in.readString();
        this.audience = in.readString();
        this.home_image = in.readString();
        this.background_image = in.readString();

        // Both lists are created first because readList and readStringList fill the list passed
        // in. After unparceling, neither is null.
        this.route = new ArrayList<List<PoiVO>>();
        in.readList(this.route, PoiVO.class.getClassLoader());

        this.dailyHighlights = new ArrayList<String>();
        in.readStringList(dailyHighlights);

        this.url = in.readString();
        this.summary = in.readString();
        this.type = in.readInt();
        this.comments = in.readInt();
        this.likeAndCommentVO = in.readParcelable(FindLikeAndCommentVO.class.getClassLoader());
        this.departure_date = in.readString();
        this.compact = in.readString();
        this.average = in.readString();
        this.gowith = in.readString();
        this.label = in.readString();
        this.favs = in.readInt();
        this.products = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RouteVO> CREATOR = new Parcelable.Creator<RouteVO>() {
        public RouteVO createFromParcel(Parcel source) {
            return new RouteVO(source);
        }

        public RouteVO[] newArray(int size) {
            return new RouteVO[size];
        }
    };

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return highlights;
    }

    @Override
    public String getEvent() {
        return "";
    }

    @Override
    public String getImage() {
        return background_image;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean getHasMask() {
        return false;
    }

    @Override
    public int getType() {
        return FavoriteType.ROUTE.value();
    }

    /**
     * Every route reports header id 1 with a fixed label, while ThemeVO uses 2.
     */
    @Override
    public int getHeaderId() {
        return 1;
    }

    @Override
    public String getHeaderText() {
        return "行程";
    }
}
