/*
 * Holds a user's note on a place: a rating, a text, images, topics and the plan and location it
 * belongs to. It is stored in the poi_comment table through ORMLite and travels between screens as
 * a Parcelable. toPoiCommentVO and setValueByVO copy it to and from PoiCommentVO, with dates
 * turned into "yyyy-MM-dd HH:mm:ss" strings. The images field holds a JSON array string that
 * setImages, appendImages and getImages read and write. The topics field holds a space-separated
 * list that addTopic, addTopics and removeTopic edit.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.service.IPoiComment;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

@DatabaseTable(tableName = "poi_comment")
public class PoiComment implements IPoiComment, Parcelable {

    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public int user_id;

    @DatabaseField
    public String uuid;

    @DatabaseField
    public String plan_uuid;

    @DatabaseField
    public String location_uuid;

    @DatabaseField
    public int status;

    @DatabaseField
    public int rating;

    @DatabaseField
    public String desc;

    @DatabaseField(canBeNull = false, dataType = DataType.DATE, format = "yyyy-MM-dd HH:mm:ss")
    public Date updated_at;

    @DatabaseField(canBeNull = false, dataType = DataType.DATE, format = "yyyy-MM-dd HH:mm:ss")
    public Date created_at;

    @DatabaseField
    public int poi_id;

    @DatabaseField
    public String poi_name;

    @DatabaseField
    public String custom_poi_uuid;

    @DatabaseField
    public String poi_category;

    /**
     * JSON array of image strings, such as ["a.jpg","b.jpg"], kept as text so it fits one column.
     */
    @DatabaseField
    public String images;

    @DatabaseField
    public int revision;

    @DatabaseField
    public String topic;

    /**
     * Space-separated topic words. addTopic strips spaces from each word so that splitting on " "
     * gives back the same words.
     */
    @DatabaseField
    public String topics;

    @DatabaseField
    public boolean pintu;

    @DatabaseField
    public String travel_date;

    @DatabaseField
    public String extra_info;

    @DatabaseField
    public String city;

    @DatabaseField
    public String country;

    // below 3 fields do not put into database
    public int likes;
    public boolean liked;
    public int comments;

    public String latitude;
    public String longitude;

    /**
     * Each new instance gets a fresh random uuid and the current time as its creation and update
     * time; callers that load existing data overwrite these.
     */
    public PoiComment() {
        this.uuid = UUID.randomUUID().toString();
        this.created_at = new Date();
        this.updated_at = new Date();
    }

    public PoiComment(int userId, String locationUuid, String customPoiUuid, String plan_uuid, int poiId, String poiName) {
        this.user_id = userId;
        this.location_uuid = locationUuid;
        this.custom_poi_uuid = customPoiUuid;
        this.plan_uuid = plan_uuid;
        this.poi_id = poiId;
        this.poi_name = poiName;
        this.uuid = UUID.randomUUID().toString();
        this.created_at = new Date();
        this.updated_at = new Date();
    }

    /**
     * True when there is text or an images string; a rating with neither does not count as a
     * comment.
     */
    public boolean hasComment() {
        return !StrUtils.isEmpty(desc) || !StrUtils.isEmpty(images);
    }

    /**
     * Replaces the whole list rather than adding to it. A null list stores the empty array "[]",
     * not null.
     */
    public void setImages(List<String> images) {
        JSONArray jsonArray = new JSONArray();

        if (images != null) {
            for (String image : images) {
                jsonArray.put(image);
            }
        }
        this.images = jsonArray.toString();
    }

    /**
     * A null or empty list leaves images unchanged. For example, images ["a.jpg"] plus ["b.jpg"]
     * becomes ["a.jpg","b.jpg"]. If the stored text is not a valid JSON array, the exception is
     * swallowed and images keeps its old value.
     */
    public void appendImages(List<String> images) {
        if (images == null || images.size() < 1) {
            return;
        }

        try {
            JSONArray imagesList = StrUtils.isEmpty(this.images) ? new JSONArray() : new JSONArray(this.images);
            for (String image : images) {
                imagesList.put(image);
            }

            this.images = imagesList.toString();
        } catch (JSONException e) {
            // do nothing
        }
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
        // Returns a name only when the signed-in user's main_account equals this comment's
        // user_id; comments by anyone else get "".
        return BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == user_id ? BrinenexApplication.getUser_2().name : "";
    }

    @Override
    public String getPoiName() {
        return poi_name;
    }

    @Override
    public String getUrl() {
        // The path is built from the uuid, not the database id, so it is known before the row is
        // saved.
        return "/notes/" + uuid;
    }

    @Override
    public List<String> getImages() {
        // Uses fastjson here, while the setters build the text with org.json. Both missing text
        // and text that is not a string array give null, never an empty list.
        if (!StrUtils.isEmpty(images)) {
            try {
                return JSON.parseArray(images, String.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * oldCategory is read as a JSON array and its first element wins. For example, old
     * ["cafe","bar"] with category "food" gives "cafe", while old "[]" or text that cannot be
     * parsed gives "food".
     */
    public void setPoiCategory(String category, String oldCategory) {
        if (!StrUtils.isEmpty(oldCategory)) {
            List<String> list = null;
            try {
                list = JSON.parseArray(oldCategory, String.class);
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                // 存在分类，就使用原来的分类
                poi_category = list.get(0);
            } else {
                // 不存在分类，使用新的分类
                poi_category = category;
            }
        } else {
            poi_category = category;
        }
    }

    // 最多添加5个主题
    public boolean addTopic(String topic) {
        // Removes every space and '#', not just the ends, so "#road trip" becomes "roadtrip".
        // Because no space is left, the stored list still splits into single words.
        topic = topic.replace(" ", "");
        topic = topic.replace("#", "");
        topic = topic.trim();
        if (StrUtils.isEmpty(topic)) {
            return false;
        }

        if (StrUtils.isEmpty(topics)) {
            topics = topic;
            return true;
        } else {
            // A topic that is already present is rejected by exact match. With "a b c d e" already
            // stored, adding "f" returns false, because five words are the limit.
            String[] str = topics.split(" ");
            int len = str.length;
            for (int i = 0; i < len; i++) {
                if (str[i].equals(topic)) {
                    return false;
                }
            }
            if (str.length < 5) {
                topics += " " + topic;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Replaces any existing topics with the comma-separated parts joined by spaces, so "a,b"
     * becomes "a b". Unlike addTopic, it does not strip '#' or spaces, remove duplicates or limit
     * the count, and it always returns true.
     */
    public boolean addTopics(String topicStr) {
        topics = "";
        String[] arr = topicStr.split(",");
        if (arr.length > 0) {
            for (String s : arr) {
                if (StrUtils.isEmpty(topics)) {
                    topics = s;
                } else {
                    topics += " " + s;
                }
            }
        }
        return true;
    }

    public boolean removeTopic(String topic) {
        if (StrUtils.isEmpty(topic) || StrUtils.isEmpty(topics)) {
            return false;
        } else {
            // "> 0" because a topic at the start is found at index 0 and is handled by the next
            // branch. For "x y z", removing "y" or "z" takes this branch, and "x" takes the next.
            // replace removes every occurrence.
            String padded = " " + topics + " ";
            if (padded.indexOf(" " + topic + " ") > 0) {
                topics = padded.replace(" " + topic + " ", " ").trim();
                return true;
            } else if (topics.startsWith(topic + " ")) {
                topics = topics.substring(topic.length() + 1);
                return true;
            } else if (topics.equals(topic)) {
                topics = "";
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Copies the stored fields plus likes into the value object. It leaves out id, revision,
     * liked, comments, latitude and longitude. The username and avatar come from the given user,
     * or stay unset when user is null.
     */
    public PoiCommentVO toPoiCommentVO(User user) {
        PoiCommentVO obj = new PoiCommentVO();
        obj.uuid = this.uuid;
        obj.user_id = this.user_id;
        obj.poi_id = this.poi_id;
        obj.likes = this.likes;
        obj.rating = this.rating;
        obj.status = this.status;
        if (this.created_at != null)
            obj.created_at = Utils.getDateStr(this.created_at, "yyyy-MM-dd HH:mm:ss");
        if (this.updated_at != null)
            obj.updated_at = Utils.getDateStr(this.updated_at, "yyyy-MM-dd HH:mm:ss");
        obj.location_uuid = this.location_uuid;
        obj.custom_poi_uuid = this.custom_poi_uuid;
        obj.plan_uuid = this.plan_uuid;
        obj.poi_category = this.poi_category;
        obj.poi_name = this.poi_name;
        obj.images = this.images;
        obj.desc = this.desc;
        obj.topic = this.topic;
        obj.topics = this.topics;
        obj.extra_info = this.extra_info;
        obj.pintu = this.pintu;
        obj.travel_date = this.travel_date;
        obj.city = this.city;
        obj.country = this.country;
        //添加用户信息
        if (user != null) {
            obj.username = user.name;
            obj.avatar = user.avatar;
        }
        return obj;
    }

    /**
     * Reverse of toPoiCommentVO. id, revision, liked, comments and the coordinates keep their
     * current values. Dates are replaced only when the VO carries a string, so a new instance
     * otherwise keeps its constructor timestamps. Returns this so calls can be chained.
     */
    public PoiComment setValueByVO(PoiCommentVO obj) {
        this.uuid = obj.uuid;
        this.user_id = obj.user_id;
        this.poi_id = obj.poi_id;
        this.likes = obj.likes;
        this.rating = obj.rating;
        this.status = obj.status;
        if (obj.created_at != null) {
            this.created_at = Utils.getDate(obj.created_at, "yyyy-MM-dd HH:mm:ss");
        }
        if (obj.updated_at != null) {
            this.updated_at = Utils.getDate(obj.updated_at, "yyyy-MM-dd HH:mm:ss");
        }
        this.location_uuid = obj.location_uuid;
        this.custom_poi_uuid = obj.custom_poi_uuid;
        this.plan_uuid = obj.plan_uuid;
        this.poi_category = obj.poi_category;
        this.poi_name = obj.poi_name;
        this.images = obj.images;
        this.desc = obj.desc;
        this.topic = obj.topic;
        this.topics = obj.topics;
        this.extra_info = obj.extra_info;
        this.pintu = obj.pintu;
        this.travel_date = obj.travel_date;
        this.city = obj.city;
        this.country = obj.country;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeInt(this.user_id);
        dest.writeString(this.uuid);
        dest.writeString(this.plan_uuid);
        dest.writeString(this.location_uuid);
        dest.writeInt(this.status);
        dest.writeInt(this.rating);
        dest.writeString(this.desc);
        dest.writeString(this.images);
        dest.writeLong(this.created_at != null ? this.created_at.getTime() : -1);
        dest.writeLong(this.updated_at != null ? this.updated_at.getTime() : -1);
        dest.writeInt(this.poi_id);
        dest.writeString(this.poi_name);
        dest.writeString(this.custom_poi_uuid);
        dest.writeString(this.poi_category);
        dest.writeInt(this.revision);
        dest.writeString(this.topic);
        dest.writeString(this.topics);
        dest.writeByte(this.pintu ? (byte) 1 : (byte) 0);
        dest.writeString(this.travel_date);
        dest.writeString(this.extra_info);
        dest.writeInt(this.likes);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.comments);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.city);
        dest.writeString(this.country);
    }

    protected PoiComment(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.user_id = in.readInt();
        this.uuid = in.readString();
        this.plan_uuid = in.readString();
        this.location_uuid = in.readString();
        this.status = in.readInt();
        this.rating = in.readInt();
        this.desc = in.readString();
        this.images = in.readString();
        long tmpCreated_at = in.readLong();
        // -1 marks a null date, so it is read back as null rather than as a time just before the
        // epoch.
        this.created_at = tmpCreated_at == -1 ? null : new Date(tmpCreated_at);
        long tmpUpdated_at = in.readLong();
        this.updated_at = tmpUpdated_at == -1 ? null : new Date(tmpUpdated_at);
        this.poi_id = in.readInt();
        this.poi_name = in.readString();
        this.custom_poi_uuid = in.readString();
        this.poi_category = in.readString();
        this.revision = in.readInt();
        this.topic = in.readString();
        this.topics = in.readString();
        this.pintu = in.readByte() != 0;
        this.travel_date = in.readString();
        this.extra_info = in.readString();
        this.likes = in.readInt();
        this.liked = in.readByte() != 0;
        this.comments = in.readInt();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.city = in.readString();
        this.country = in.readString();
    }

    public static final Parcelable.Creator<PoiComment> CREATOR = new Parcelable.Creator<PoiComment>() {
        public PoiComment createFromParcel(Parcel source) {
            return new PoiComment(source);
        }

        public PoiComment[] newArray(int size) {
            return new PoiComment[size];
        }
    };
}
