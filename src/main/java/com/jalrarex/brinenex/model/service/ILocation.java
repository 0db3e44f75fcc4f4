package com.jalrarex.brinenex.model.service;

import android.os.Parcelable;

/**
 * A place shown in a journal: a library POI or a stored plan location.
 */
public interface ILocation extends Parcelable {

    String getName();

    String getCategory();

    double rating();
}
