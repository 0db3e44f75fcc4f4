/*
 * Keeps the same checked-position bookkeeping for RecyclerView adapters: a map whose keys are the
 * checked positions, set one at a time or replaced in bulk.
 */
package com.jalrarex.brinenex.moudles.common.adapter.common;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public abstract class SelectedRecyclerAdapter extends RecyclerView.Adapter {
    protected Map<Integer, Boolean> mSelected = new HashMap<>();

    public void setCheckState(int position, boolean state) {
        if (!mSelected.containsKey(position) && state) {
            mSelected.put(position, true);
        } else if (mSelected.containsKey(position) && !state) {
            mSelected.remove(position);
        }
    }

    public void resetSelectedPosition(Map<Integer, Boolean> positions) {
        if (positions != null) {
            if (mSelected == null) {
                mSelected = new HashMap<>();
            }
            mSelected.clear();
            mSelected.putAll(positions);
        }
    }

    /**
     * Negative positions and missing keys read as unchecked, as do entries copied in with a false
     * value.
     */
    public boolean getChecked(int position) {
        if (mSelected != null && position >= 0) {
            return mSelected.get(position) != null && mSelected.get(position);
        }

        return false;
    }
}
