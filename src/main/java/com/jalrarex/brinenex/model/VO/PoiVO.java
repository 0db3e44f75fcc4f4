/*
 * Holds one point of interest (names in several forms, location, descriptive text, counts and
 * images) and exposes it through the ILocation and IFavouriteVO getters, which all read the public
 * fields. Identity comes from a positive poi_id or a non-empty custom_poi_uuid. equals() checks
 * these against other PoiVO and Location objects, and hashCode() stays constant to match it.
 * writeToParcel flattens the fields into a Parcel and the private Parcel constructor rebuilds them
 * through CREATOR, so both must keep one field order. Image lookups fall back from the first
 * remote image to a fixed resource URI chosen by category.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.service.ILocation;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class PoiVO implements ILocation, Parcelable, IFavouriteVO {

    /**
     * Server id. Only a value above zero counts in equals(), so 0 or a negative id never makes two
     * objects equal by id.
     */
    public int poi_id;
    public String name;
    public String name_en;
    public String name_py;

    public String country;
    public String country_en;
    public String country_py;

    public String province;
    public String province_en;
    public String province_py;

    public String city;
    public String city_en;
    public String city_py;

    public String query;
    public String query_ws;

    public String category;
    public String address;
    public String transport;
    public String opening;
    public String fee;
    public String duration;
    public String website;
    public String baike;
    public String dianping;
    public int rank;
    public int star;
    public int status;

    /**
     * A non-empty value here makes equals() match another object carrying the same string,
     * whatever the poi_ids are.
     */
    public String custom_poi_uuid;// 自定义景点原来的uuid
    public String uuid;

    /**
     * getRemoteImage() returns the first entry. If the list is null or empty, it falls back to the
     * category image. After unparceling this list is never null.
     */
    public List<String> images;
    public double lat;
    public double lon;
    public String tips;
    public String intro;
    public String img;
    public String arrival_time;
    public String note;
    public String headline;
    public String cfb_say;
    public String visit_guide;
    public String arrival_guide;
    public String image_index;
    public String visit_begin;
    public String visit_end;
    // 收藏数
    public int favs;
    // 是否已经收藏了
    public boolean faved;
    // 添加行程的人数
    public int adds;

    /**
     * Returns name unless StrUtils.isEmpty reports it empty, then returns name_en unchecked, so
     * the result can still be null or empty.
     */
    public String getAvailableName() {
        if (!StrUtils.isEmpty(name)) {
            return name;
        }
        return name_en;
    }

    /**
     * Two PoiVO match when the other's poi_id is positive and equals this one, or when this
     * custom_poi_uuid is non-empty and equals the other's. A Location is matched by the same two
     * rules, with its own id tested for being positive and its own uuid for being non-empty.
     * Example: ids 12 and 12 match, while ids 0 and 0 fall through to the uuid check.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof PoiVO) {
            PoiVO other = (PoiVO) o;
            // 只有正的poi_id才参与比较
            if (other.poi_id > 0 && other.poi_id == poi_id) {
                return true;
            }

            if (!StrUtils.isEmpty(this.custom_poi_uuid) && this.custom_poi_uuid.equals(other.custom_poi_uuid)) {
                return true;
            }
        } else if (o instanceof Location) {
            Location location = (Location) o;

            if (location.poi_id > 0 && this.poi_id == location.poi_id) {
                return true;
            }

            if (!StrUtils.isEmpty(location.custom_poi_uuid) && location.custom_poi_uuid.equals(this.custom_poi_uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * equals() can match by poi_id or by custom_poi_uuid, so no one of them alone gives equal
     * places equal hashes; only a constant hash stays consistent with it.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * For each part, uses the localized value and falls back to the English one. The space is
     * added only after a city part, so a missing city gives just the country. Example: city empty,
     * city_en "Paris", country "France" gives "Paris France".
     */
    public String getCityCountry() {
        StringBuilder builder = new StringBuilder();
        if (!StrUtils.isEmpty(city)) {
            builder.append(city);
        } else if (!StrUtils.isEmpty(city_en)) {
            builder.append(city_en);
        }

        if (builder.length() > 0) {
            builder.append(" ");
        }

        if (!StrUtils.isEmpty(country)) {
            builder.append(country);
        } else if (!StrUtils.isEmpty(country_en)) {
            builder.append(country_en);
        }

        return builder.toString();
    }

    @Override
    public String getName() {
        return getAvailableName();
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.poi_id);
        dest.writeString(this.name);
        dest.writeString(this.name_en);
        dest.writeString(this.name_py);
        dest.writeString(this.country);
        dest.writeString(this.country_en);
        dest.writeString(this.country_py);
        dest.writeString(this.province);
        dest.writeString(this.province_en);
        dest.writeString(this.custom_poi_uuid);
        dest.writeString(this.uuid);
        dest.writeString(this.province_py);
        dest.writeString(this.city);
        dest.writeString(this.city_en);
        dest.writeString(this.city_py);
        dest.writeString(this.query);
        dest.writeString(this.query_ws);
        dest.writeString(this.category);
        dest.writeString(this.address);
        dest.writeString(this.transport);
        dest.writeString(this.opening);
        dest.writeString(this.fee);
        dest.writeString(this.duration);
        dest.writeString(this.website);
        dest.writeString(this.baike);
        dest.writeString(this.dianping);
        dest.writeInt(this.rank);
        dest.writeInt(this.star);
        dest.writeInt(this.status);
        dest.writeStringList(this.images);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeString(this.tips);
        dest.writeString(this.intro);
        dest.writeString(this.img);
        dest.writeString(this.arrival_time);
        dest.writeString(this.note);
        dest.writeString(this.headline);
        dest.writeString(this.cfb_say);
        dest.writeString(this.visit_guide);
        dest.writeString(this.arrival_guide);
        dest.writeString(this.image_index);
        dest.writeString(this.visit_begin);
        dest.writeString(this.visit_end);
        dest.writeInt(this.favs);
        dest.writeByte(faved ? (byte) 1 : (byte) 0);
        dest.writeInt(this.adds);
    }

    public PoiVO() {
    }

    /**
     * Private, so a Parcel is turned back into a PoiVO only through CREATOR. Each read consumes
     * the next value writeToParcel wrote.
     */
    private PoiVO(Parcel in) {
        this.poi_id = in.readInt();
        this.name = in.readString();
        this.name_en = in.readString();
        this.name_py = in.readString();
        this.country = in.readString();
        this.country_en = in.readString();
        this.country_py = in.readString();
        this.province = in.readString();
        this.province_en = in.readString();
        this.custom_poi_uuid = in.readString();
        this.uuid = in.readString();
        this.province_py = in.readString();
        this.city = in.readString();
        this.city_en = in.readString();
        this.city_py = in.readString();
        this.query = in.readString();
        this.query_ws = in.readString();
        this.category = in.readString();
        this.address = in.readString();
        this.transport = in.readString();
        this.opening = in.readString();
        this.fee = in.readString();
        this.duration = in.readString();
        this.website = in.readString();
        this.baike = in.readString();
        this.dianping = in.readString();
        this.rank = in.readInt();
        this.star = in.readInt();
        this.status = in.readInt();

        // A new list is needed because readStringList fills the list it is given.
        this.images = new ArrayList<String>();
        in.readStringList(this.images);

        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.tips = in.readString();
        this.intro = in.readString();
        this.img = in.readString();
        this.arrival_time = in.readString();
        this.note = in.readString();
        this.headline = in.readString();
        this.cfb_say = in.readString();
        this.visit_guide = in.readString();
        this.arrival_guide = in.readString();
        this.image_index = in.readString();
        this.visit_begin = in.readString();
        this.visit_end = in.readString();
        this.favs = in.readInt();
        this.faved = in.readByte() != 0;
        this.adds = in.readInt();
    }

    public static final Parcelable.Creator<PoiVO> CREATOR = new Parcelable.Creator<PoiVO>() {
        public PoiVO createFromParcel(Parcel source) {
            return new PoiVO(source);
        }

        public PoiVO[] newArray(int size) {
            return new PoiVO[size];
        }
    };

    /**
     * Returns the first image when images has entries, otherwise the category placeholder.
     */
    public String getRemoteImage() {
        if (images != null && images.size() > 0) {
            return images.get(0);
        } else {
            return getRemoteCategoryImage();
        }
    }

    /**
     * Three fixed category labels each map to their own resource URI, and any other value maps to
     * a fourth. equals is called on the literal, so a null category does not throw.
     */
    public String getRemoteCategoryImage() {
        if ("景点".equals(category)) {
            return "res://com.jalrarex.brinenex/2131231445";
        } else if ("住宿".equals(category)) {
            return "res://com.jalrarex.brinenex/2131231436";
        } else if ("美食".equals(category)) {
            return "res://com.jalrarex.brinenex/2131231432";
        } else {
            return "res://com.jalrarex.brinenex/2131231440";
        }
    }

    @Override
    public String getTitle() {
        return getName();
    }

    /**
     * Joins only the localized city and country with ", " and ignores the English fallbacks that
     * getCityCountry uses. Example: city "A", country "B" gives "A, B". Country "B" alone gives
     * "B". Both empty gives "".
     */
    @Override
    public String getSubTitle() {
        String cityCountry = "";
        if (!StrUtils.isEmpty(city)) {
            cityCountry += city;
        }
        if (!StrUtils.isEmpty(country)) {
            if (!StrUtils.isEmpty(cityCountry)) {
                cityCountry += ", " + country;
            } else {
                cityCountry += country;
            }
        }
        return cityCountry;
    }

    @Override
    public String getEvent() {
        return "";
    }

    @Override
    public String getImage() {
        return getRemoteImage();
    }

    /**
     * The URL is just poi_id as text, so 0 becomes "0".
     */
    @Override
    public String getUrl() {
        return poi_id + "";
    }

    @Override
    public int getType() {
        return FavoriteType.LOCATION.value();
    }

    @Override
    public String getCreatedAt() {
        return "";
    }

    @Override
    public boolean getHasMask() {
        return false;
    }

    @Override
    public double rating() {
        return 0;
    }

    /**
     * Header id and text are not parceled, so they are lost across writeToParcel and the Parcel
     * constructor and must be set again.
     */
    private int mHeaderId;
    private String mHeaderText;

    public void setHeaderId(int id) {
        mHeaderId = id;
    }

    public int getHeaderId() {
        return mHeaderId;
    }

    public void setHeaderText(String text) {
        mHeaderText = text;
    }

    public String getHeaderText() {
        return mHeaderText;
    }
}
