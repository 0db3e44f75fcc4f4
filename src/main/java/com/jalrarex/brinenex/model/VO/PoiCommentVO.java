/*
 * Holds one place review with its author, place, counters and image data, and can be filled from a
 * PoiComment or rebuilt from a Parcel. Parceling writes a fixed sequence of fields that the
 * private constructor reads in the same order, and dict is never parceled, so both constructors
 * start it empty. Equality and hashCode use only uuid, and compareTo orders by created_at through
 * Utils.compareDate. getDict builds per-image width, height and caption entries from extra_info
 * when present and otherwise from the images list.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.model.ImageOptions.ImageOptions;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.extral.JSONPull;
import com.jalrarex.brinenex.model.service.IPoiComment;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 地点评论
 *
 */
public class PoiCommentVO implements Comparable<PoiCommentVO>, IPoiComment, Parcelable {
	
	/**
	 * Keyed by image URL; a LinkedHashMap keeps images in the order getDict adds them and lets a
	 * repeat call overwrite the same keys instead of adding duplicates.
	 */
	private LinkedHashMap<String, ImageOptions> dict;           // 单个攻略点评图片详细

    public int id;
	public String created_at;
	public String plan_name;
	public int plan_id;
	public String desc;
	public String topic;
	public String topics;
	public String images;
	public String poi_category;
	public int poi_id;
	public String poi_name;
	public int rating;
	public String updated_at;
	public String location_uuid;
	public String custom_poi_uuid;
	public String plan_uuid;
	public int user_id;
	public String uuid;
	public String username;
    public String avatar;
	public String url;
	public int status;
    public int likes;
    public boolean liked;
	public boolean followed;
    /**
     * Starts at -1 instead of 0 unless it is set directly or read from a Parcel.
     */
    public int comments = -1;
	public String journalUrl;
	public int viewStatus;
    public int image_index = 0;
	public boolean pintu;
	
	public String travel_date;
	public String extra_info;

    public String city;
    public String country;

    public String background;
    public boolean hot;
    public boolean vipUser;
    public String userIntro;
	
	public PoiCommentVO() { 
		dict = new LinkedHashMap<String, ImageOptions>();
	};

    private PoiCommentVO(Parcel in) {
		// dict is not part of the parceled data, so it must be recreated here or getDict would
		// fail on a null map.
		dict = new LinkedHashMap<String, ImageOptions>();
        id = in.readInt();
		created_at = in.readString();
		plan_name = in.readString();
		plan_id = in.readInt();
		desc = in.readString();
		topic = in.readString();
		topics = in.readString();
		images = in.readString();
		poi_category = in.readString();
		poi_id = in.readInt();
		poi_name = in.readString();
		rating = in.readInt();
		updated_at = in.readString();
		location_uuid = in.readString();
		custom_poi_uuid = in.readString();
		plan_uuid = in.readString();
		user_id = in.readInt();
		uuid = in.readString();
		username = in.readString();
        avatar = in.readString();
		url = in.readString();
		status = in.readInt();
        likes = in.readInt();
        liked = in.readByte() != 0;
        followed = in.readByte() != 0;
        comments = in.readInt();
		journalUrl = in.readString();
		viewStatus = in.readInt();
        image_index = in.readInt();
		pintu = in.readByte() != 0;
		travel_date = in.readString();
		extra_info = in.readString();
        city = in.readString();
        country = in.readString();
    }

    /**
     * Two reviews are equal only when the other's uuid is non-empty and matches this one's, so
     * reviews without a uuid never equal anything, not even themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PoiCommentVO) {
            PoiCommentVO obj = (PoiCommentVO) o;
            return !StrUtils.isEmpty(obj.uuid) && obj.uuid.equals(uuid);
        }
        return false;
    }

    /**
     * Consistent with equals, because equal objects share a uuid; a null uuid gives 0.
     */
    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }
	
	/**
	 * A null argument sorts this object after it. The arguments go to Utils.compareDate other
	 * first, the reverse of the usual order, and any exception, such as an unparseable date,
	 * leaves cmp at 0 so the two compare as equal.
	 */
	@Override
	public int compareTo(PoiCommentVO another) {
		if (another == null)
			return 1;
		int cmp = 0;
		try {
			cmp = Utils.compareDate(another.created_at, created_at, "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
		}
		return cmp;
	}
	
	/**
	 * images holds a JSON array of strings; any parse failure gives null, so callers must check
	 * for null as well as for an empty list.
	 */
	@Override
	public List<String> getImages() {
		try {
			return JSON.parseArray(images, String.class);
		}catch(Exception e) {
			return null;
		}
	}

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public int getLikesCount() {
        return likes;
    }

    @Override
    public int getCommentCount() {
        return comments;
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    @Override
    public int getRating() {
        return rating;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public int getUserId() {
        return user_id;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getPoiName() {
        return poi_name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Copies the shared fields from a PoiComment and formats its dates as yyyy-MM-dd HH:mm:ss
     * strings. A null date leaves the existing string untouched, and fields PoiComment doesn't
     * supply (id, username, avatar, url, counts other than likes) keep their current values.
     */
    public void setValueByPoiComment(PoiComment comment) {
        this.uuid = comment.uuid;
        this.user_id = comment.user_id;
        this.poi_id = comment.poi_id;
        this.likes = comment.likes;
        this.rating = comment.rating;
        this.status = comment.status;
        if (comment.created_at != null)
            this.created_at = Utils.getDateStr(comment.created_at, "yyyy-MM-dd HH:mm:ss");
        if (comment.updated_at != null)
            this.updated_at = Utils.getDateStr(comment.updated_at, "yyyy-MM-dd HH:mm:ss");
        this.location_uuid = comment.location_uuid;
        this.custom_poi_uuid = comment.custom_poi_uuid;
        this.plan_uuid = comment.plan_uuid;
        this.poi_category = comment.poi_category;
        this.poi_name = comment.poi_name;
        this.images = comment.images;
        this.desc = comment.desc;
        this.topic = comment.topic;
        this.topics = comment.topics;
        this.pintu = comment.pintu;
        this.travel_date = comment.travel_date;
        this.extra_info = comment.extra_info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor one for one. The booleans go as
     * single bytes, and dict is not written at all.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
		dest.writeString(created_at);
		dest.writeString(plan_name);
		dest.writeInt(plan_id);
		dest.writeString(desc);
		dest.writeString(topic);
		dest.writeString(topics);
		dest.writeString(images);
		dest.writeString(poi_category);
		dest.writeInt(poi_id);
		dest.writeString(poi_name);
		dest.writeInt(rating);
		dest.writeString(updated_at);
		dest.writeString(location_uuid);
		dest.writeString(custom_poi_uuid);
		dest.writeString(plan_uuid);
		dest.writeInt(user_id);
		dest.writeString(uuid);
		dest.writeString(username);
        dest.writeString(avatar);
		dest.writeString(url);
		dest.writeInt(status);
        dest.writeInt(likes);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeInt(comments);
		dest.writeString(journalUrl);
		dest.writeInt(viewStatus);
        dest.writeInt(image_index);
		dest.writeByte((byte) (pintu ? 1 : 0));
		dest.writeString(travel_date);
		dest.writeString(extra_info);
        dest.writeString(city);
        dest.writeString(country);
    }

    public static final Parcelable.Creator<PoiCommentVO> CREATOR = new Parcelable.Creator<PoiCommentVO>() {
        @Override
        public PoiCommentVO createFromParcel(Parcel in) {
            return new PoiCommentVO(in);
        }

        @Override
        public PoiCommentVO[] newArray(int size) {
            return new PoiCommentVO[size];
        }
    };

	/***
	 * 图片地址与图片属性（宽、高、说明）
	 */
	public LinkedHashMap<String, ImageOptions> getDict() {
		
		// Default size for any image whose entry lacks w or h, or for every image when only the
		// images list is available.
		Integer width = 800;
		Integer height = 480;
		// Example: extra_info {"a.jpg":{"w":640,"intro":"x"}} adds a.jpg with width 640, the
		// default height 480 and caption x.
		if(!StringUtils.isEmpty(extra_info)) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				JSONPull map = mapper.readValue(extra_info, JSONPull.class);
						
				// Each extra key in extra_info is an image URL, and its value is expected to be a
				// map holding optional w, h and intro.
				for (Iterator<String> iterator = map.getAdditionalProperties().keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					Map<String, Object> value = (Map<String, Object>)map.getAdditionalProperties().get(key);
					ImageOptions options = new ImageOptions();
					if(value.containsKey("w"))
						options.setWidth((Integer) value.get("w"));
					else
						options.setWidth(width);
							
					if(value.containsKey("h"))
						options.setHeight((Integer) value.get("h"));
					else
						options.setHeight(height);
							
					if(value.containsKey("intro"))
						options.setDesc((String) value.get("intro"));
					
					options.setUrl(key);
					dict.put(key, options);
				}

			}  catch (Exception e) {
				e.printStackTrace();
			}
				
		} else {
			// Used only when extra_info is empty; each image URL gets the default 800 by 480 and
			// no caption.
			List<String> images = getImages();
			if(images != null && images.size() > 0) {
				for (String imageUrl : images) {
					
					ImageOptions options = new ImageOptions();
					options.setWidth(width);
					options.setHeight(height);
					options.setUrl(imageUrl);
					dict.put(imageUrl, options);
				}
			}
		}
		// The same map is returned and reused on every call, so entries from earlier calls remain
		// and callers who change it change this object's state.
		return dict;
	}

}
