/*
 * Shows countries in DestinationAbroadView rows and highlights one of them at showPosition. A
 * click moves the highlight to the tapped row, rebinds every row so only that one shows its state,
 * and then reports the position to an optional SlideUpMenuDialog listener.
 */
package com.jalrarex.brinenex.moudles.destination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.destination.DestinationAbroadView;
import com.jalrarex.brinenex.model.DetailAbroad.Country;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemHolder> {

    private Context mContext;

    private List<Country> listCountry = new ArrayList<>();

    /**
     * Starts at 0, so the first country is highlighted until a row is tapped.
     */
    private int showPosition;

    private SlideUpMenuDialog.OnItemClickListener onItemClickListener;

    public ListAdapter(Context context, List<Country> listCountry ) {
        mContext = context;
        this.listCountry = listCountry;
    }

    public void setOnItemClickListener(SlideUpMenuDialog.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        DestinationAbroadView view = new DestinationAbroadView(mContext);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        // Both branches are set so a recycled view does not keep an earlier highlight.
        if (position == showPosition) {
            itemHolder.abroadView.showState();
        } else {
            itemHolder.abroadView.hideState();
        }

        itemHolder.abroadView.setData(listCountry.get(position));
        itemHolder.abroadView.setOnClickListener(new ItemClick(position));
    }

    @Override
    public int getItemCount() {
        return listCountry.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        DestinationAbroadView abroadView;

        public ItemHolder(View itemView) {
            super(itemView);

            abroadView = (DestinationAbroadView) itemView;
        }
    }

    class ItemClick implements View.OnClickListener {
        private int mPosition;

        public ItemClick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // notifyDataSetChanged rebinds all rows, which clears the previous highlight.
            showPosition = mPosition;
            notifyDataSetChanged();
            // The listener is optional and receives the tapped position.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(mPosition);
            }
        }
    }
}
