/*
 * Builds a full-width dialog at the bottom of the screen whose content is a plain ListView of the
 * given strings. onCreate sets up the adapter, the click handling and the window placement;
 * setOnItemListener just stores the listener that a tap will forward to. The stored listener is
 * read when the tap happens, so it can be set before or after the dialog is shown.
 */
package com.jalrarex.brinenex.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

/**
 * Bottom dialog listing the given items; tapping one reports it to the item listener and closes
 * the dialog.
 */
public class CommonChooseDialog extends Dialog {

    private final List<String> mItems;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public CommonChooseDialog(Context context, List<String> items) {
        super(context, R.style.SlideUpDialog);
        mItems = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        // Uses the stock one-line row layout, then centers each row's text and colors it black.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_1 has a TextView as its root.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(getContext().getResources().getColor(R.color.common_black));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap still closes the dialog, so the choice is simply lost.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
                // Dismisses after forwarding, so the listener still sees the list as it was
                // tapped.
                dismiss();
            }
        });
        setContentView(listView);
        Window window = getWindow();
        // getWindow may be null, so placement is skipped in that case.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The dialog is as wide as the screen and only as tall as its rows.
            window.setLayout(ViewUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
