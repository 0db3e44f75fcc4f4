/*
 * Stores one plan node as a row of the location table and also serves it as an ILocation, as a
 * favourite card through the IFavouriteVO getters, and as a Parcelable. The images column keeps
 * JSON text that getImages parses on each call; getRemoteImage and getImage build on that result.
 * Two locations are equal when they share a non-empty uuid or a positive id, which is why hashCode
 * is a constant. writeToParcel and the private Parcel constructor must move the same fields in the
 * same order, including the inherited fields and the unstored hotel fields.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrarex.brinenex.model.VO.IFavouriteVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.base.impl.BaseLocation;
import com.jalrarex.brinenex.model.service.ILocation;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a plan stored in the location table: a place, or (by node_type) a memo or a
 * transport whose content is kept in detail. id, uuid, whichday, seqofday, detail and revision
 * are the columns inherited from BasePlanDetailItem; alarm_time and plan_id are this table's own
 * names for the item's alarm time and plan id. images holds a JSON array of image urls.
 */
@DatabaseTable(tableName = "location")
public class Location extends BaseLocation implements ILocation, IFavouriteVO, Parcelable {

    @DatabaseField
    public int plan_id;

    @DatabaseField
    public int node_type;

    @DatabaseField
    public int poi_id;

    /**
     * 1 for a place the user entered (kept as a custom poi), 0 for a library poi.
     */
    @DatabaseField
    public int useradd;

    @DatabaseField
    public String custom_poi_uuid;

    @DatabaseField
    public String name;

    @DatabaseField
    public String name_en;

    @DatabaseField
    public String country;

    @DatabaseField
    public String province;

    @DatabaseField
    public String city;

    @DatabaseField
    public String category;

    @DatabaseField
    public String address;

    @DatabaseField
    public String transportation;

    @DatabaseField
    public String opening;

    @DatabaseField
    public String fee;

    @DatabaseField
    public String website;

    @DatabaseField
    public String baike;

    @DatabaseField
    public String duration;

    @DatabaseField
    public String dianping;

    @DatabaseField
    public String tips;

    @DatabaseField
    public String intro;

    @DatabaseField
    public double rating;

    /**
     * Holds JSON array text such as ["a.jpg","b.jpg"]; getImages parses it again on every call
     * rather than caching a list.
     */
    @DatabaseField
    public String images;

    /**
     * latitude and longitude default to 0, which isLegalLocation treats as not set.
     */
    @DatabaseField
    public double latitude;

    @DatabaseField
    public double longitude;

    @DatabaseField
    public String created_at;

    @DatabaseField
    public String alarm_time;

    @DatabaseField
    public String visit_begin;

    // hotel details from the search index, not stored
    public int hotel_class;
    public double min_price;
    public String review_score;
    public String hotel_vendor;

    public Location() {
    }

    /**
     * A memo or transport node as its typed item; a place is returned as itself.
     */
    public IPlanDetailItem toPlanDetailItem() {
        return LocationUtil.toPlanDetailItem(this);
    }

    /**
     * A place that can be put on a map: both coordinates set and in range.
     */
    public boolean isLegalLocation() {
        // Zero in either coordinate counts as unset, so a point exactly on the equator or the
        // prime meridian also fails. For example, 31.2, 121.5 passes; 95.0, 10.0 fails the 90
        // bound; and 0, 121.5 fails as unset.
        return latitude != 0 && longitude != 0 && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public double rating() {
        return rating;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCustomPoiUUID() {
        return custom_poi_uuid;
    }

    /**
     * The poi id as text, as for PoiVO.
     */
    @Override
    public String getUrl() {
        // Concatenating with "" turns the int into text, so poi_id 1024 gives "1024" and an unset
        // poi_id gives "0".
        return poi_id + "";
    }

    public List<String> getImages() {
        List<String> list = null;
        // Only text that starts with [ after trimming is parsed; null, blank or any other text
        // skips parsing and ends as an empty list.
        if (images != null && images.trim().startsWith("[")) {
            try {
                list = JSON.parseArray(images, String.class);
            } catch (RuntimeException e) {
                list = null;
            }
        }
        // Callers never receive null; when nothing was parsed, a new empty ArrayList is returned.
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * The first image, or null.
     */
    public String getRemoteImage() {
        List<String> list = getImages();
        // For example, ["a.jpg","b.jpg"] gives "a.jpg", and no images gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getImage() {
        return getRemoteImage();
    }

    @Override
    public String getTitle() {
        return name;
    }

    /**
     * "city, country", either part left out when empty.
     */
    @Override
    public String getSubTitle() {
        // The separator is added only after a city was appended. For example, "Paris" and "France"
        // give "Paris, France"; a null city gives "France"; and both missing give "".
        StringBuilder sb = new StringBuilder();
        if (city != null && city.length() > 0) {
            sb.append(city);
        }
        if (country != null && country.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(country);
        }
        return sb.toString();
    }

    @Override
    public int getType() {
        return FavoriteType.LOCATION.value();
    }

    @Override
    public String getEvent() {
        return "";
    }

    @Override
    public boolean getHasMask() {
        return false;
    }

    @Override
    public String getCreatedAt() {
        return created_at;
    }

    @Override
    public void setPlanId(int planId) {
        this.plan_id = planId;
    }

    @Override
    public int getPlanId() {
        return plan_id;
    }

    @Override
    public void setAlarmTime(String alarmTime) {
        this.alarm_time = alarmTime;
    }

    @Override
    public String getAlarmTime() {
        return alarm_time;
    }

    /**
     * Same uuid, or the same positive id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Location) {
            Location other = (Location) o;
            // An empty uuid never matches, so rows with blank uuids are not equal by uuid.
            if (uuid != null && uuid.length() > 0 && uuid.equals(other.uuid)) {
                return true;
            }
            // id is a nullable Integer, and only ids above 0 count, so two rows with id 0 or null
            // don't match here. For example, two rows with different uuids but ids 7 and 7 are
            // equal.
            if (id != null && id > 0 && id.equals(other.id)) {
                return true;
            }
        }
        // When neither key matches, the result is whatever the superclass's equals decides.
        return super.equals(o);
    }

    /**
     * With a constant hash, equal locations always share a bucket, and hash-based sets and maps
     * then compare every Location with equals.
     */
    @Override
    public int hashCode() {
        // equals matches on uuid or on id, so no one of them alone gives equal locations equal hashes
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with the Parcel constructor, which reads each field back at the
        // same position. A new field has to be inserted at the same place on both sides.
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeInt(whichday);
        dest.writeInt(seqofday);
        dest.writeString(uuid);
        // id is a nullable Integer, so writeValue keeps a null id; writeInt would throw on
        // unboxing null.
        dest.writeValue(id);
        dest.writeString(detail);
        dest.writeInt(revision);
        dest.writeInt(plan_id);
        dest.writeInt(node_type);
        dest.writeInt(poi_id);
        dest.writeInt(useradd);
        dest.writeString(custom_poi_uuid);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(category);
        dest.writeString(address);
        dest.writeString(transportation);
        dest.writeString(opening);
        dest.writeString(fee);
        dest.writeString(website);
        dest.writeString(baike);
        dest.writeString(duration);
        dest.writeString(dianping);
        dest.writeString(tips);
        dest.writeString(intro);
        dest.writeDouble(rating);
        dest.writeString(images);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(created_at);
        dest.writeString(alarm_time);
        dest.writeString(visit_begin);
        // The hotel fields are not columns, but they still travel through the parcel, so they
        // survive a parcel round trip.
        dest.writeInt(hotel_class);
        dest.writeDouble(min_price);
        dest.writeString(review_score);
        dest.writeString(hotel_vendor);
    }

    private Location(Parcel in) {
        // isReadOnly comes back from the single byte written for it, and any non-zero value means
        // true.
        isReadOnly = in.readByte() != 0;
        whichday = in.readInt();
        seqofday = in.readInt();
        uuid = in.readString();
        // readValue returns Object, so the value is cast back to Integer; a null written for id
        // reads back as null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        detail = in.readString();
        revision = in.readInt();
        plan_id = in.readInt();
        node_type = in.readInt();
        poi_id = in.readInt();
        useradd = in.readInt();
        custom_poi_uuid = in.readString();
        name = in.readString();
        name_en = in.readString();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        category = in.readString();
        address = in.readString();
        transportation = in.readString();
        opening = in.readString();
        fee = in.readString();
        website = in.readString();
        baike = in.readString();
        duration = in.readString();
        dianping = in.readString();
        tips = in.readString();
        intro = in.readString();
        rating = in.readDouble();
        images = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        created_at = in.readString();
        alarm_time = in.readString();
        visit_begin = in.readString();
        hotel_class = in.readInt();
        min_price = in.readDouble();
        review_score = in.readString();
        hotel_vendor = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild a Location from a Parcel, and newArray supplies typed arrays
     * for parcelled lists.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
