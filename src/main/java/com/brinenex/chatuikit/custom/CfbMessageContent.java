/*
 * Defines a custom chat message content, registered under type tag 1001 and stored and counted as
 * persistent. It carries an icon URL, a title, a subtitle, a numeric category and a link URL. The
 * same five fields travel as JSON in the payload through encode and decode, and through a Parcel
 * through writeToParcel and the Parcel constructor. getTypeDesc turns the category into the text
 * used by digest and by the view holder.
 */
package com.brinenex.chatuikit.custom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 1001, flag = PersistFlag.Persist_And_Count)
public class CfbMessageContent extends MessageContent {
    /**
     * The icon URL, exposed through getIconUrl.
     */
    private String image;
    private String title;
    private String subTitle;
    /**
     * A category code that getTypeDesc maps to a label; codes without a label are still stored and
     * sent unchanged.
     */
    private int type;
    private String url;

    /**
     * Used before decode fills the fields from a payload.
     */
    public CfbMessageContent() {

    }

    public CfbMessageContent(String image, String title, String subTitle, int type, String url) {
        this.image = image;
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.url = url;
    }

    public String getIconUrl() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return subTitle;
    }

    public int getMsgType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        // Only the title is put in the searchable text, so the subtitle and URL cannot be found by
        // search.
        payload.searchableContent = title;
        payload.mentionedType = mentionedType;
        // The mention fields come from the base class and are copied unchanged.
        payload.mentionedTargets = mentionedTargets;

        try {
            JSONObject contentJsonObj = new JSONObject();
            contentJsonObj.put("image", image);
            contentJsonObj.put("title", title);
            contentJsonObj.put("subTitle", subTitle);
            contentJsonObj.put("type", type);
            contentJsonObj.put("url", url);
            // If a JSONException occurs, content stays unset, but the payload is still returned
            // with its searchable text.
            payload.content = contentJsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // Null or empty content leaves every field at its current value.
            if (!TextUtils.isEmpty(payload.content)) {
                JSONObject contentJsonObj = new JSONObject(payload.content);
                // Missing keys become empty strings through optString, and a missing type becomes
                // 0 through optInt, which has no label.
                this.image = contentJsonObj.optString("image");
                this.title = contentJsonObj.optString("title");
                this.subTitle = contentJsonObj.optString("subTitle");
                this.type = contentJsonObj.optInt("type");
                this.url = contentJsonObj.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String digest(Message message) {
        // For example, type 2 yields a bracketed label, while type 5 yields an empty string and
        // falls through to the fixed fallback label.
        String desc = getTypeDesc(type);
        if (!TextUtils.isEmpty(desc)) {
            return "[" + desc + "]";
        }

        return "[自定义消息]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeInt(this.type);
        dest.writeString(this.url);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side would
     * mix up the fields.
     */
    public CfbMessageContent(Parcel in) {
        this.image = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.type = in.readInt();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<CfbMessageContent> CREATOR = new Parcelable.Creator<CfbMessageContent>() {
        @Override
        public CfbMessageContent createFromParcel(Parcel source) {
            return new CfbMessageContent(source);
        }

        @Override
        public CfbMessageContent[] newArray(int size) {
            return new CfbMessageContent[size];
        }
    };

    /**
     * Codes 1 and 3 share one label, and codes 2, 4, 6 and 8 each have their own. Any other code
     * returns an empty string, never null.
     */
    public static String getTypeDesc(int type) {
        String desc = "";
        switch (type) {
            case 1:
            case 3:
                desc = "行程";
                break;
            case 2:
                desc = "去处";
                break;
            case 4:
                desc = "地点";
                break;
            case 6:
                desc = "印象";
                break;
            case 8:
                desc = "话题";
                break;
            default:
                break;
        }

        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
