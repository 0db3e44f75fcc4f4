/*
 * Holds one banner record that Jackson reads from and writes to JSON, and that moves between
 * Android components as a Parcelable. Jackson fills the fields through the annotated setters,
 * using the keys named in the annotations. Any JSON key it does not know goes into a side map, and
 * the any-getter writes that map back out. writeToParcel and the Parcel constructor move 22 fields
 * in one fixed order, so the two must change together. Equality, hashing and toString work by
 * reflection over every instance field, the side map included.
 */
package com.jalrarex.brinenex.model.DescoverIndex;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Null fields are left out of the JSON output, so a boxed field that was never set produces no key
 * at all rather than a null value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"action", "action_name", "action_type", "action_url", "comments", "id", "image1", "image2", "intro", "name", "share", "share_image", "share_text", "share_title", "url", "banner_type", "type", "event_url", "hasHot", "res_type"})
public class Banner implements Parcelable{

    // Boolean and Integer fields are boxed so that a key missing from the JSON stays null and can
    // be told apart from false or 0; the parcel code keeps that null too.
    @JsonProperty("action")
    private Boolean action;
    @JsonProperty("comments")
    private Boolean comments;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("image1")
    private String image1;
    @JsonProperty("image2")
    private String image2;
    @JsonProperty("intro")
    private String intro;
    @JsonProperty("name")
    private String name;
    @JsonProperty("share")
    private Boolean share;
    @JsonProperty("share_image")
    private String shareImage;
    @JsonProperty("share_text")
    private String shareText;
    @JsonProperty("share_title")
    private String shareTitle;
    @JsonProperty("url")
    private String url;
    @JsonProperty("banner_type")
    private Integer bannerType;
    @JsonProperty("type")
    private Integer type;
    @JsonProperty("event_url")
    private String eventUrl;

    @JsonProperty("hasHot")
    private Boolean hasHot;
    @JsonProperty("res_type")
    private Integer resType;
    // Bound to the JSON key action_name; the key comes from the annotation, so renaming this field
    // or its accessors does not change what Jackson reads or writes.
    @JsonProperty("action_name")
    private String action_uame;
    // action_type and actionType are separate JSON keys held in separate fields, and so are
    // action_url and actionUrl; nothing here copies one into the other, so code reading them must
    // check whichever key the payload actually uses.
    @JsonProperty("action_type")
    private Integer action_type;
    @JsonProperty("action_url")
    private String action_url;
    // This key and actionUrl are not in the JsonPropertyOrder list, so Jackson writes them after
    // all the listed properties.
    @JsonProperty("actionType")
    private Integer actionType;
    @JsonProperty("actionUrl")
    private String actionUrl;

    @JsonProperty("action_name")
    public String getAction_uame() {
        return this.action_uame;
    }

    @JsonProperty("action_name")
    public void setAction_uame(String action_uame) {
        this.action_uame = action_uame;
    }

    @JsonProperty("action_type")
    public Integer getAction_type() {
        return this.action_type;
    }

    @JsonProperty("action_type")
    public void setAction_type(Integer action_type) {
        this.action_type = action_type;
    }

    @JsonProperty("action_url")
    public String getAction_url() {
        return this.action_url;
    }

    @JsonProperty("action_url")
    public void setAction_url(String action_url) {
        this.action_url = action_url;
    }

    @JsonProperty("actionType")
    public Integer getActionType() {
        return this.actionType;
    }

    @JsonProperty("actionType")
    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    @JsonProperty("actionUrl")
    public String getActionUrl() {
        return this.actionUrl;
    }

    @JsonProperty("actionUrl")
    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    /**
     *
     * @return
     * The action
     */
    @JsonProperty("action")
    public Boolean getAction() {
        return action;
    }

    /**
     *
     * @param action
     * The action
     */
    @JsonProperty("action")
    public void setAction(Boolean action) {
        this.action = action;
    }

    /**
     *
     * @return
     * The comments
     */
    @JsonProperty("comments")
    public Boolean getComments() {
        return comments;
    }

    /**
     *
     * @param comments
     * The comments
     */
    @JsonProperty("comments")
    public void setComments(Boolean comments) {
        this.comments = comments;
    }

    /**
     *
     * @return
     * The id
     */
    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The image1
     */
    @JsonProperty("image1")
    public String getImage1() {
        return image1;
    }

    /**
     *
     * @param image1
     * The image1
     */
    @JsonProperty("image1")
    public void setImage1(String image1) {
        this.image1 = image1;
    }

    /**
     *
     * @return
     * The image2
     */
    @JsonProperty("image2")
    public String getImage2() {
        return image2;
    }

    /**
     *
     * @param image2
     * The image2
     */
    @JsonProperty("image2")
    public void setImage2(String image2) {
        this.image2 = image2;
    }

    /**
     *
     * @return
     * The intro
     */
    @JsonProperty("intro")
    public String getIntro() {
        return intro;
    }

    /**
     *
     * @param intro
     * The intro
     */
    @JsonProperty("intro")
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     *
     * @return
     * The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The share
     */
    @JsonProperty("share")
    public Boolean getShare() {
        return share;
    }

    /**
     *
     * @param share
     * The share
     */
    @JsonProperty("share")
    public void setShare(Boolean share) {
        this.share = share;
    }

    /**
     *
     * @return
     * The shareImage
     */
    @JsonProperty("share_image")
    public String getShareImage() {
        return shareImage;

    }

    /**
     *
     * @param shareImage
     * The share_image
     */
    @JsonProperty("share_image")
    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    /**
     *
     * @return
     * The shareText
     */
    @JsonProperty("share_text")
    public String getShareText() {
        return shareText;
    }

    /**
     *
     * @param shareText
     * The share_text
     */
    @JsonProperty("share_text")
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     *
     * @return
     * The shareTitle
     */
    @JsonProperty("share_title")
    public String getShareTitle() {
        return shareTitle;
    }

    /**
     *
     * @param shareTitle
     * The share_title
     */
    @JsonProperty("share_title")
    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     *
     * @return
     * The url
     */
    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    /**
     *
     * @param url
     * The url
     */
    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("banner_type")
    public Integer getBannerType() {
        return this.bannerType;
    }

    @JsonProperty("banner_type")
    public void setBannerType(Integer bannerType) {
        this.bannerType = bannerType;
    }

    @JsonProperty("type")
    public Integer getType() {
        return this.type;
    }

    @JsonProperty("type")
    public void setType(Integer type) {
        this.type = type;
    }

    @JsonProperty("event_url")
    public String getEventUrl() {
        return this.eventUrl;
    }

    @JsonProperty("event_url")
    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    /**
     *
     * @return
     * The hasHot
     */
    @JsonProperty("hasHot")
    public Boolean getHasHot() {
        return hasHot;
    }

    /**
     *
     * @param hasHot
     * The hasHot
     */
    @JsonProperty("hasHot")
    public void setHasHot(Boolean hasHot) {
        this.hasHot = hasHot;
    }

    /**
     *
     * @return
     * The resType
     */
    @JsonProperty("res_type")
    public Integer getResType() {
        return resType;
    }

    /**
     *
     * @param resType
     * The res_type
     */
    @JsonProperty("res_type")
    public void setResType(Integer resType) {
        this.resType = resType;
    }

    // Built by reflection over all instance fields, so a new field shows up here without edits.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    // Hashes every instance field by reflection, in step with equals; every field has a setter, so
    // changing one while the object is a key in a hash-based map or set changes its hash.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Compares every non-transient instance field by reflection, additionalProperties included, so
    // two banners with equal declared fields but different unknown JSON keys are not equal.
    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    // Returns the live map, not a copy; Jackson writes each entry as a top-level key next to the
    // declared properties.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each JSON key that has no matching property; a repeated key
    // overwrites the earlier value in the map.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // 0 means the parcel carries no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    // The write order here is the read order in Banner(Parcel). Booleans and integers go through
    // writeValue so that null survives the trip, and strings go through writeString.
    // additionalProperties is not written, so unknown JSON keys are absent from a copy rebuilt
    // from the parcel.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(action);
        dest.writeValue(comments);
        dest.writeValue(id);
        dest.writeString(image1);
        dest.writeString(image2);
        dest.writeString(intro);
        dest.writeString(name);
        dest.writeValue(share);
        dest.writeString(shareImage);
        dest.writeString(shareText);
        dest.writeString(shareTitle);
        dest.writeString(url);
        dest.writeValue(bannerType);
        dest.writeValue(type);
        dest.writeString(eventUrl);
        dest.writeValue(hasHot);
        dest.writeValue(resType);
        // The five action-related fields are written last, after resType, and the constructor
        // reads them at the same position.
        dest.writeString(action_uame);
        dest.writeValue(action_type);
        dest.writeString(action_url);
        dest.writeValue(actionType);
        dest.writeString(actionUrl);
    }

    // The initializer runs before either constructor body, so this map is never null. JsonIgnore
    // stops the map from also appearing as a property named additionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // The Android framework looks up this static field to rebuild Banner objects and arrays from a
    // Parcel.
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which reads the fields back in write order.
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    // Jackson creates the object through this no-argument constructor before calling the setters.
    public Banner() {
    }

    // Reads the values in exactly the order writeToParcel wrote them; inserting or moving one line
    // on either side shifts every later field. readValue returns the boxed value or null, and each
    // cast assumes that slot holds the type written there.
    protected Banner(Parcel in) {
        // Boolean's class loader is enough here because these slots hold only platform wrapper
        // types.
        this.action = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.comments = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.image1 = in.readString();
        this.image2 = in.readString();
        this.intro = in.readString();
        this.name = in.readString();
        this.share = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.shareImage = in.readString();
        this.shareText = in.readString();
        this.shareTitle = in.readString();
        this.url = in.readString();
        this.bannerType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.eventUrl = in.readString();
        this.hasHot = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.resType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.action_uame = in.readString();
        this.action_type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.action_url = in.readString();
        this.actionType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.actionUrl = in.readString();
    }

}
