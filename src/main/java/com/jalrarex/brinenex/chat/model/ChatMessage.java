/*
 * Share card sent as a chat message: a title, subtitle, image, url and ShareType, filled by the
 * from* factories from journals, POI comments, topics, locations or find items. toJson and
 * fromJson carry it through JSON, and the Parcelable methods carry it between components.
 * getSharePrefix, getLink, getFullShareText and getShareHeadline build display text from the type
 * and url, falling back to a generic prefix and ApiConfig.BASE_URL.
 */
package com.jalrarex.brinenex.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.connection.api.ApiConfig;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.enums.ShareType;
import com.jalrarex.brinenex.model.service.IPoiComment;

import org.json.JSONObject;

public class ChatMessage implements Parcelable{

	private String link;
	private String url, title, subTitle, image, text;
	private ShareType type;
    private int id;
    public static String resType = "res";

	public ChatMessage() {
	}

	public void setTitle(String mTitle) {
		this.title = mTitle;
	}

	public void setSubTitle(String mSubTitle) {
		this.subTitle = mSubTitle;
	}

	public void setType(ShareType mType) {
		this.type = mType;
	}

	public void setImage(String mImage) {
		this.image = mImage;
	}

	public void setUrl(String mUrl) {
		this.url = mUrl;
	}

	public String getText() {
        // The factories never set text, so a message they build shows its type prefix from
        // getSharePrefix().
        return !StringUtils.isEmpty(text) ? text : getSharePrefix();
	}

	public String getTitle() {
        // These getters return "" instead of null, so strings such as "【" + getTitle() + "】" never
        // contain "null".
        return (!StringUtils.isEmpty(title)) ? title : "";
	}

	public String getSubTitle() {
        return (!StringUtils.isEmpty(subTitle)) ? subTitle : "";
	}

	public String getImage() {
        return (!StringUtils.isEmpty(image)) ? image : "";
	}

	public ShareType getType() {
		return this.type;
	}

	public String getUrl() {
        return (!StringUtils.isEmpty(url)) ? url : "";
	}

	/**
	 * Neither text nor link is written. A null field is left out, since JSONObject.put with null
	 * removes the key. A null type leaves out "type" only.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", this.title);
			json.put("subTitle", this.subTitle);
			json.put("image", this.image);

			json.put("url", this.url);
			if (this.type != null) {
				json.put("type", this.type.getValue());
			}
            // id is written even when it is 0.
            json.put("id", this.id);
		} catch (Exception e) {
		}

		return json;
	}

    /**
     * Maps the numeric type value to a prefix; values 1 and 3 give the same text, and a null type
     * or any unlisted value, such as 5 or 7, keeps the generic prefix.
     */
    public String getSharePrefix(){
        String result = "分享：";
        if(type != null){
            switch (type.getValue()){
                case 1:
                    result = "分享行程：";
                    break;
                case 2:
                    result = "分享去处：";
                    break;
                case 3:
                    result = "分享行程：";
                    break;
                case 4:
                    result = "分享地点：";
                    break;
                case 8:
                    result = "分享话题：";
                    break;
                case 6:
                    result = "分享印象：";
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * A type value of 4 gives an empty link and a null type gives BASE_URL alone. Any other type
     * uses the stored link when it is set, or else BASE_URL plus getUrl(); for example, url "x/1"
     * becomes BASE_URL + "x/1".
     */
    public String getLink(){
        String link = "";

        if(type != null){
            switch (type.getValue()){
                case 4:
                    break;
                default:
                    if(StringUtils.isEmpty(this.link)){
                        link = ApiConfig.BASE_URL + getUrl();
                    }else{
                        link = this.link;
                    }
                    break;
            }
        }else{
            link = ApiConfig.BASE_URL;
        }

        return link;
    }

    public String getFullShareText(){
        String result = "";
        String type = getSharePrefix();
        if(!StringUtils.isEmpty(type)){
            // Drops the prefix's last character, the full-width colon, so "分享话题：" becomes "分享话题"
            // before the bracketed title and the link.
            result = type.substring(0, type.length() - 1);
        }

        return result + "【" + getTitle() + "】" + getLink();
	}

    /**
     * Same text as getFullShareText but without the link.
     */
    public String getShareHeadline(){
        String result = "";
        String type = getSharePrefix();
        if(!StringUtils.isEmpty(type)){
            result = type.substring(0, type.length() - 1);
        }

        return result + "【" + getTitle() + "】";
    }

    public static ChatMessage fromJson(JSONObject jsonObject){

        ChatMessage chat = null;
        // A null object or one with no keys yields null rather than an empty message.
        if (jsonObject != null && jsonObject.keys().hasNext()) {
            chat = new ChatMessage();
            // optString returns "" for a missing key, so parsed fields are never null even when
            // absent.
            chat.url = jsonObject.optString("url");
            chat.title = jsonObject.optString("title");
            chat.subTitle = jsonObject.optString("subTitle");
            chat.image = jsonObject.optString("image");
            chat.text = jsonObject.optString("text");
            chat.id = jsonObject.optInt("id");
            // optInt returns 0 for a missing or non-numeric type, so only positive values are
            // mapped; otherwise type stays null.
            if (jsonObject.optInt("type") > 0)
                chat.type = ShareType.fromValue(jsonObject.optInt("type"));
        }
        return chat;
    }

	public static ChatMessage fromJournal(JournalVO journal) {
		ChatMessage result = null;
		if (journal != null) {
			result = new ChatMessage();
			result.setTitle(journal.getTitle());
			result.setSubTitle(journal.getSubTitle());
			result.setType(ShareType.JOURNAL);
			result.setUrl(journal.getUrl());
			result.setImage(journal.getImage());
		}

		return result;
	}

	public static ChatMessage fromPoiComment(IPoiComment comment) {
		ChatMessage result = null;
		if (comment != null) {
			result = new ChatMessage();
            // Only the first image is used, and no image is set when the list is null or empty.
            if (comment.getImages() != null && comment.getImages().size() > 0) {
                result.setImage(comment.getImages().get(0));
            }
            result.setTitle(comment.getPoiName() + " 的印象");
			result.setSubTitle(comment.getDesc());
			result.setType(ShareType.POI_COMMENT);
			result.setUrl(comment.getUrl());

		}

		return result;
	}
	
	public static ChatMessage fromTopic(TopicVO topic) {
		ChatMessage result = null;
		if (topic != null) {
			result = new ChatMessage();
			result.setTitle(topic.getTopicTitle());
            result.setSubTitle("");
			result.setType(ShareType.TOPIC);
			result.setUrl(topic.getUrl());
			result.setImage(topic.getImage());
		}

		return result;
	}

	public static ChatMessage fromLocation(Location location) {
		ChatMessage result = null;
		if (location != null) {
			result = new ChatMessage();
			result.setTitle(location.getTitle());
			result.setSubTitle(location.getSubTitle());
			result.setType(ShareType.POI);
			result.setUrl(location.getUrl());
			result.setImage(location.getRemoteImage());
		}

		return result;
	}

	public static ChatMessage fromFindItem(IFindItemVO findItem) {
		ChatMessage result = null;
		if (findItem != null) {
			result = new ChatMessage();
			result.setTitle(findItem.getTitle());
			result.setSubTitle(findItem.getSubTitle());
			// Find-item types 1, 2 and 3 map to ROUTE, THEME and JOURNAL; any other value leaves
			// the type null, which changes what getSharePrefix and getLink return.
			if(findItem.getType() == 1){
				result.setType(ShareType.ROUTE);
			}
			else if(findItem.getType() == 2){
				result.setType(ShareType.THEME);
			}
			else if(findItem.getType() == 3){
				result.setType(ShareType.JOURNAL);
			}
			result.setUrl(findItem.getUrl());
			result.setImage(findItem.getImage());
		}

		return result;
	}


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(image);
        dest.writeString(url);
        // The type is sent as its ordinal, with -1 for null, so both ends must share the same
        // ShareType constant order; the Parcel constructor must read fields in exactly this write
        // order.
        dest.writeInt(type == null ? -1 : type.ordinal());

        dest.writeInt(id);
    }

    ChatMessage(Parcel in){
        text = in.readString();
        title = in.readString();
        subTitle = in.readString();
        image = in.readString();
        url = in.readString();
        int ordinal = in.readInt();
        // -1 restores a null type; any other number indexes ShareType.values().
        type = (ordinal == -1) ? null : ShareType.values()[ordinal];

        id = in.readInt();
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR
            = new Parcelable.Creator<ChatMessage>() {
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };



}
