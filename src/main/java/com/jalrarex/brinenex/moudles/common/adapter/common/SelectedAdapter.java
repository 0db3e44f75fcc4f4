/*
 * Tracks which list positions are checked for a BaseAdapter subclass, keeping checked positions as
 * keys in a map that subclasses read when drawing rows.
 */
package com.jalrarex.brinenex.moudles.common.adapter.common;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class SelectedAdapter extends BaseAdapter {
    protected Map<Integer, Boolean> mSelected = new HashMap<Integer, Boolean>();

    /**
     * Only true is stored here, and unchecking removes the key, so repeating a call with the same
     * state changes nothing.
     */
    public void setCheckState(int position, boolean state) {
        if (!mSelected.containsKey(position) && state) {
            mSelected.put(position, true);
        } else if (mSelected.containsKey(position) && !state) {
            mSelected.remove(position);
        }
    }

    /**
     * A null map is ignored and the current selection stays; otherwise the selection is replaced
     * as a whole.
     */
    public void resetSelectedPosition(Map<Integer, Boolean> positions) {
        if (positions != null) {
            if (mSelected == null) {
                mSelected = new HashMap<Integer, Boolean>();
            }
            mSelected.clear();
            mSelected.putAll(positions);
        }
    }

    public boolean getChecked(int position) {
        if (mSelected != null && position >= 0) {
            Boolean item = mSelected.get(position);
            if (item != null && item) {
                return true;
            }
        }

        return false;
    }
}
