package com.jalrarex.brinenex.model.service;

import android.os.Parcelable;

import java.util.List;

/**
 * An impression (POI comment), stored locally or received from the server.
 */
public interface IPoiComment extends Parcelable {

    String getUUID();

    int getUserId();

    String getUserName();

    String getPoiName();

    String getDesc();

    String getTopic();

    int getRating();

    List<String> getImages();

    String getUrl();

    int getLikesCount();

    int getCommentCount();

    boolean isLiked();
}
