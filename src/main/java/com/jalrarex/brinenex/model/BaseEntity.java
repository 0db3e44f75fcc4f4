package com.jalrarex.brinenex.model;

import com.jalrarex.brinenex.db.DBHelper;

/**
 * Base of the stored entities: a row can write itself back to its table. Entities that are
 * Parcelable share describeContents from here.
 */
public class BaseEntity {

    public int describeContents() {
        return 0;
    }

    /**
     * Updates this entity's row (matched by its id field); returns the rows changed, -1 on failure.
     */
    public int update() {
        return new DBHelper<BaseEntity>().update(this);
    }
}
