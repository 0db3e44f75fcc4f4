/*
 * Describes one theme with its PoiVO nodes and display text and exposes it as a theme-type
 * favourite under fixed header 2. It shares parceling with FindItemHeaderTypeVO: super(in) reads
 * the base part, then this class reads its own fields in the order inheritedWriteToParcel writes
 * them.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import java.util.ArrayList;
import java.util.List;

public class ThemeVO extends FindItemHeaderTypeVO {

    public int id;
    public String title;
    public String highlights;
    public String desc;
    public String image;
    public List<PoiVO> nodes;
    public String url;
    public int comments;
    public FindLikeAndCommentVO likeAndCommentVO;
    public int favs;
    public boolean products;// 是否有商品

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return highlights;
    }

    /**
     * Returns null where RouteVO returns an empty string, so callers get no event text either way
     * but must allow for null here.
     */
    @Override
    public String getEvent() {
        return null;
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
    public boolean getHasMask() {
        return false;
    }

    @Override
    public int getType() {
        return FavoriteType.THEME.value();
    }

    /**
     * nodes goes out as a typed list of PoiVO, so the constructor must read it at the same
     * position with PoiVO.CREATOR. likeAndCommentVO is written with flags 0.
     */
    @Override
    public void inheritedWriteToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.highlights);
        dest.writeString(this.desc);
        dest.writeString(this.image);
        dest.writeTypedList(nodes);
        dest.writeString(this.url);
        dest.writeInt(this.comments);
        dest.writeParcelable(this.likeAndCommentVO, 0);
        dest.writeInt(this.favs);
        dest.writeByte(products ? (byte) 1 : (byte) 0);
    }

    /**
     * Passes null to the base constructor for objects built in code rather than from a Parcel.
     */
    public ThemeVO() {
        super(null);
    }

    private ThemeVO(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.title = in.readString();
        this.highlights = in.readString();
        this.desc = in.readString();
        this.image = in.readString();
        // A new list is created when nodes is unset, because readTypedList fills the list passed
        // in.
        if (nodes == null) {
            this.nodes = new ArrayList<PoiVO>();
        }
        in.readTypedList(nodes, PoiVO.CREATOR);
        this.url = in.readString();
        this.comments = in.readInt();
        this.likeAndCommentVO = in.readParcelable(FindLikeAndCommentVO.class.getClassLoader());
        this.favs = in.readInt();
        this.products = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ThemeVO> CREATOR = new Parcelable.Creator<ThemeVO>() {
        public ThemeVO createFromParcel(Parcel source) {
            return new ThemeVO(source);
        }

        public ThemeVO[] newArray(int size) {
            return new ThemeVO[size];
        }
    };

    /**
     * Themes report header id 2 and a fixed label, apart from RouteVO's 1.
     */
    @Override
    public int getHeaderId() {
        return 2;
    }

    @Override
    public String getHeaderText() {
        return "去处";
    }
}
