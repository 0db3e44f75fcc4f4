/*
 * Holds one impression shown under a recommended user: a link, a list of image strings, and like
 * and comment counts. Jackson fills it from JSON and skips unknown keys. It can also be parcelled
 * so a User can carry a list of them.
 */
package com.jalrarex.brinenex.model.recommendFollow;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An impression of a recommended user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendPc implements Parcelable {

    private String url;
    private List<String> images;
    /**
     * The counts are boxed, so a count missing from the JSON stays null. Callers must check for
     * null before unboxing.
     */
    private Integer likes;
    private Integer comments;

    public RecommendPc() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    /**
     * Reads the url, images, likes and comments in that order, the same order writeToParcel uses.
     */
    protected RecommendPc(Parcel in) {
        url = in.readString();
        images = in.createStringArrayList();
        // readValue returns null when writeValue was given null, so a missing count stays missing
        // after the round trip.
        likes = (Integer) in.readValue(Integer.class.getClassLoader());
        comments = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeStringList(images);
        dest.writeValue(likes);
        dest.writeValue(comments);
    }

    public static final Parcelable.Creator<RecommendPc> CREATOR = new Parcelable.Creator<RecommendPc>() {
        @Override
        public RecommendPc createFromParcel(Parcel in) {
            return new RecommendPc(in);
        }

        @Override
        public RecommendPc[] newArray(int size) {
            return new RecommendPc[size];
        }
    };
}
