package com.jalrarex.brinenex.model.service;

/**
 * An entry of the discovery banners and events (event, topic, product or discovery item),
 * opened by its url.
 */
public interface IEvent {

    String getName();

    String getImage();

    String getUrl();
}
