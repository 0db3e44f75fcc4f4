/*
 * Carries a shared item as a chat message card and converts it between domain objects, JSON and a
 * Parcel. The static getChatMessage overloads build one from a journal, place comment, route,
 * theme, topic, location or find item, tagging it with a ResourceType; getChatMessageByJson
 * rebuilds one from received JSON, and toJson writes it back out. Getters swap empty fields for ''
 * and derive a label, a type word and a link from the resource type value, which getChatMessage
 * and getChatMessageNotificationText join into one line of text. Parcel writes and reads keep a
 * fixed field order.
 */
package com.jalrarex.brinenex.moudles.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.VO.ThemeVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.IPoiComment;
import com.jalrarex.brinenex.util.StrUtils;

import org.json.JSONObject;

public class ChatMessage implements Parcelable {
    private String text;
    private String title;
    private String subTitle;
    private String image;
    private String url;
    private ResourceType resourceType;
    private String shareUrl;
    private int id;


    public static String CHAT_MESSAGE_KEY = "res";

    public ChatMessage() {
    }

    /**
     * Every label ends with the full-width colon '：', which getChatMessage and
     * getChatMessageNotificationText strip as the last character; values 1 and 3 share a label,
     * and a null type or an unlisted value such as 5 gets the generic '分享：'.
     */
    public String getChatTitle() {
        if (resourceType != null) {
            switch (resourceType.value()) {
                case 1:
                    return "分享行程：";
                case 2:
                    return "分享去处：";
                case 3:
                    return "分享行程：";
                case 4:
                    return "分享地点：";
                case 6:
                    return "分享印象：";
                case 8:
                    return "分享话题：";
                default:
                    return "分享：";
            }
        } else {
            return "分享：";
        }
    }

    /**
     * Same value mapping as getChatTitle, but returns just the noun, and null rather than a
     * generic word for a null type or an unlisted value.
     */
    public String getMsgType() {
        if (resourceType != null) {
            switch (resourceType.value()) {
                case 1:
                    return "行程";
                case 2:
                    return "去处";
                case 3:
                    return "行程";
                case 4:
                    return "地点";
                case 6:
                    return "印象";
                case 8:
                    return "话题";
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The POI type (4) gives an empty link; a non-empty shareUrl wins over host plus url; with no
     * type only the host is returned.
     */
    public String getChatUrlByType() {
        if (resourceType != null) {
            if (resourceType.value() != ResourceType.POI.value()) {
                if (!StrUtils.isEmpty(shareUrl)) {
                    return shareUrl;
                } else {
                    // getUrl gives '' for an empty url, so a non-POI item with neither shareUrl
                    // nor url yields the bare host.
                    return HttpClient.OUTER_HOST_URL + getUrl();
                }
            } else {
                return "";
            }
        } else {
            return HttpClient.OUTER_HOST_URL;
        }
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * An empty text falls back to the type label, so a message with no text and a null type reads
     * '分享：'.
     */
    public String getText() {
        if (!StrUtils.isEmpty(text)) {
            return text;
        } else {
            return getChatTitle();
        }
    }

    /**
     * This and the subtitle, image and url getters return '' whenever StrUtils reports the field
     * empty, so callers can concatenate them directly.
     */
    public String getTitle() {
        if (!StrUtils.isEmpty(title)) {
            return title;
        } else {
            return "";
        }
    }

    public String getSubTitle() {
        if (!StrUtils.isEmpty(subTitle)) {
            return subTitle;
        } else {
            return "";
        }
    }

    public String getImage() {
        if (!StrUtils.isEmpty(image)) {
            return image;
        } else {
            return "";
        }
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * 0 stands for no type, matching getChatMessageByJson, which sets a type only for values above
     * 0.
     */
    public int getResourceTypeValue() {
        return resourceType != null ? resourceType.value() : 0;
    }

    public String getUrl() {
        if (!StrUtils.isEmpty(url)) {
            return url;
        } else {
            return "";
        }
    }

    public int getId() {
        return this.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * text and shareUrl are not written. A null resourceType leaves out "type" only.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Android's JSONObject.put drops the key for a null value, so unset fields are absent
            // and getChatMessageByJson reads them back as ''.
            object.put("title", title);
            object.put("subTitle", subTitle);
            object.put("image", image);
            object.put("url", url);
            if (resourceType != null) {
                object.put("type", resourceType.value());
            }
            object.put("id", id);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Field order here must match the Parcel constructor exactly; shareUrl is not written, and the
     * type travels as its enum ordinal rather than value(), with -1 for null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeInt(resourceType == null ? -1 : resourceType.ordinal());
        dest.writeInt(id);
    }

    private ChatMessage(Parcel in) {
        text = in.readString();
        title = in.readString();
        subTitle = in.readString();
        image = in.readString();
        url = in.readString();
        int resType = in.readInt();
        // -1 restores null; any other number indexes values(), so it holds only while the enum
        // constants keep the order they had when written.
        resourceType = resType == -1 ? null : ResourceType.values()[resType];
        id = in.readInt();
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    public String getChatMessage() {
        String title = getChatTitle();

        // For a non-POI item whose label is '分享去处：', with title Lake, url /r/1 and no shareUrl,
        // the result is '分享去处【Lake】' followed by OUTER_HOST_URL and /r/1; a POI item ends at '】'
        // because its link is ''.
        return (!StrUtils.isEmpty(title) ? title.substring(0, title.length() - 1) : "") + "【" + getTitle() + "】" + getChatUrlByType();
    }

    public String getChatMessageNotificationText() {
        String title = getChatTitle();

        // Same text as getChatMessage, without the link.
        return (!StrUtils.isEmpty(title) ? title.substring(0, title.length() - 1) : "") + "【" + getTitle() + "】";
    }

    public static ChatMessage getChatMessageByJson(JSONObject json) {
        // Null or key-less JSON gives null; missing keys read as '' for strings and 0 for id.
        if (json == null || !json.keys().hasNext()) return null;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.url = json.optString("url");
        chatMessage.title = json.optString("title");
        chatMessage.subTitle = json.optString("subTitle");
        chatMessage.image = json.optString("image");
        // text is read here although toJson does not write it, so a toJson round trip brings text
        // back as ''.
        chatMessage.text = json.optString("text");
        chatMessage.id = json.optInt("id");
        // A type of 0 or below, including a missing key, leaves resourceType null; other values go
        // through ResourceType.valueOf(int).
        if (json.optInt("type") > 0) {
            chatMessage.resourceType = ResourceType.valueOf(json.optInt("type"));
        }
        return chatMessage;
    }

    /**
     * Like each getChatMessage overload below, returns null for a null entity; this one tags the
     * message JOURNAL.
     */
    public static ChatMessage getChatMessage(JournalVO entity) {
        ChatMessage chatMessage = null;
        if (entity != null) {
            chatMessage = new ChatMessage();
            chatMessage.setTitle(entity.getTitle());
            chatMessage.setSubTitle(entity.getSubTitle());
            chatMessage.setResourceType(ResourceType.JOURNAL);
            chatMessage.setUrl(entity.getUrl());
            chatMessage.setImage(entity.getImage());
        }

        return chatMessage;
    }

    public static ChatMessage getChatMessage(IPoiComment entity) {
        ChatMessage chatMessage = null;
        if (entity != null) {
            chatMessage = new ChatMessage();
            // Only the first image is kept, and only when the list has at least one.
            if (entity.getImages() != null && entity.getImages().size() > 0) {
                chatMessage.setImage(entity.getImages().get(0));
            }
            // The title is the place name followed by ' 的印象'.
            chatMessage.setTitle(entity.getPoiName() + " 的印象");
            chatMessage.setSubTitle(entity.getDesc());
            chatMessage.setResourceType(ResourceType.POI_COMMENT);
            chatMessage.setUrl(entity.getUrl());
        }
        return chatMessage;
    }

    public static ChatMessage getChatMessage(RouteVO entity) {
        ChatMessage chatMessage = null;
        if (entity != null) {
            chatMessage = new ChatMessage();
            chatMessage.setTitle(entity.getTitle());
            chatMessage.setSubTitle(entity.getSubTitle());
            chatMessage.setResourceType(ResourceType.ROUTE);
            chatMessage.setUrl(entity.getUrl());
            chatMessage.setImage(entity.getImage());
        }

        return chatMessage;
    }

    public static ChatMessage getChatMessage(ThemeVO entity) {
        ChatMessage chatMessage = null;
        if (entity != null) {
            chatMessage = new ChatMessage();
            chatMessage.setTitle(entity.getTitle());
            chatMessage.setSubTitle(entity.getSubTitle());
            chatMessage.setResourceType(ResourceType.THEME);
            chatMessage.setUrl(entity.getUrl());
            chatMessage.setImage(entity.getImage());
        }

        return chatMessage;
    }

    public static ChatMessage getChatMessage(TopicVO entity) {
        ChatMessage chatMessage = null;
        if (entity != null) {
            chatMessage = new ChatMessage();
            chatMessage.setTitle(entity.getName());
            // Topics have no subtitle, so it is set to '' and the name serves as the title.
            chatMessage.setSubTitle("");
            chatMessage.setResourceType(ResourceType.TOPIC);
            chatMessage.setUrl(entity.getUrl());
            chatMessage.setImage(entity.getImage());
        }

        return chatMessage;
    }


    public static ChatMessage getChatMessage(Location entity) {
        ChatMessage chatMessage = null;
        if (entity != null) {
            chatMessage = new ChatMessage();
            chatMessage.setTitle(entity.getTitle());
            chatMessage.setSubTitle(entity.getSubTitle());
            chatMessage.setResourceType(ResourceType.POI);
            chatMessage.setUrl(entity.getUrl());
            // Tagged POI, so getChatUrlByType gives '' and the shared text ends at the title.
            chatMessage.setImage(entity.getRemoteImage());
        }

        return chatMessage;
    }

    public static ChatMessage getChatMessage(IFindItemVO entity) {
        ChatMessage chatMessage = null;
        if (entity != null) {
            chatMessage = new ChatMessage();
            chatMessage.setTitle(entity.getTitle());
            chatMessage.setSubTitle(entity.getSubTitle());
            // Find-item types 1, 2 and 3 map to ROUTE, THEME and JOURNAL; any other value leaves
            // the type null, giving the generic label and a host-only link.
            if (entity.getType() == 1) chatMessage.setResourceType(ResourceType.ROUTE);
            else if (entity.getType() == 2) chatMessage.setResourceType(ResourceType.THEME);
            else if (entity.getType() == 3) chatMessage.setResourceType(ResourceType.JOURNAL);
            chatMessage.setUrl(entity.getUrl());
            chatMessage.setImage(entity.getImage());
        }

        return chatMessage;
    }

}
