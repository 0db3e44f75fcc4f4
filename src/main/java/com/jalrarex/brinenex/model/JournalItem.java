package com.jalrarex.brinenex.model;

/**
 * An item of the journal preview: the place, its impression and the image shown.
 */
public class JournalItem {

    public Location location;
    public PoiComment comment;
    public int imageIndex;

    public JournalItem() {
    }
}
