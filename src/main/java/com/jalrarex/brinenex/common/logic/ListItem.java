/*
 * Parcelable list entry type; isSection tells whether an entry is a section.
 */
package com.jalrarex.brinenex.common.logic;

import android.os.Parcelable;

public interface ListItem extends Parcelable {
    public boolean isSection();
}
