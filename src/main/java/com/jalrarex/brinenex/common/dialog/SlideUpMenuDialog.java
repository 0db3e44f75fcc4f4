/*
 * A full-width menu anchored to the bottom of the screen that lists text options and reports the
 * tapped option's index to a listener. The constructor configures the window and builds an empty
 * vertical container, and onCreate only installs that container, so rows can be added with setData
 * before show(). One setData overload builds one fixed row per string, with optional per-index
 * colors, plus a trailing cancel row. The other overload appends a cancel entry to the list and
 * renders all entries through a ListView whose adapter is kept for later updates. Every tap
 * dismisses the dialog first, and only item rows, not cancel, call the listener.
 */
package com.jalrarex.brinenex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseAdapter;

import java.util.List;

public class SlideUpMenuDialog extends Dialog {

    private LinearLayout mContainer;

    /**
     * Created by the list-based setData on its first call and reused by later calls.
     */
    private ListView listView;

    private OnItemClickListener mOnItemClickListener;

    private BaseAdapter mAdapter;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public SlideUpMenuDialog(Context context) {
        super(context, R.style.SlideUpDialog);
        init();
    }

    /**
     * Runs in the constructor so the window already fills the width, wraps its height and sits at
     * the bottom edge when shown. Touching outside the dialog cancels it.
     */
    private void init() {
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // SHOW_DIVIDER_MIDDLE draws the divider only between children, not before the first row or
        // after the cancel row.
        mContainer.setDividerDrawable(
                getContext().getResources().getDrawable(R.drawable.common_divider_black_10));
        mContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mContainer.setBackgroundColor(ViewUtils.getColor(getContext().getResources(), R.color.common_white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContainer);
    }

    public SlideUpMenuDialog setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    /**
     * Removes the existing rows first, so calling this again replaces the menu rather than
     * extending it. Each item wrapper is one pixel taller than its text row: with h =
     * getPixels(48), the wrapper is h + 1, made of the h-tall text and the 1-pixel line below it.
     */
    public SlideUpMenuDialog setData(List<String> data, SparseIntArray color) {
        int height = ViewUtils.getPixels(48);
        mContainer.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height + 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        // Starts at -1 and is incremented at the top of the loop, so the first string gets index 0
        // and indexes match list positions.
        int i = -1;
        for (String text : data) {
            i++;
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Colors are looked up by position. With three items and color {1: red}, only the
            // second item is red and the others fall back to black, as they all do when the map is
            // null.
            if (color != null && color.indexOfKey(i) >= 0) {
                view.setTextColor(color.get(i));
            } else {
                view.setTextColor(ViewUtils.getColor(getContext().getResources(), R.color.common_black));
            }
            // The tag carries the row's position so the click handler can report it. The dialog
            // closes before the listener runs.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick((int) v.getTag());
                    }
                }
            });
            linearLayout.addView(view, params);
            View v = new View(getContext());
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            v.setBackgroundColor(getContext().getResources().getColor(R.color.common_divider));
            linearLayout.addView(v);
            mContainer.addView(linearLayout, layoutParams);
        }

        TextView view = new TextView(getContext());
        view.setBackgroundColor(ViewUtils.getColor(getContext().getResources(), R.color.black_4));
        view.setGravity(Gravity.CENTER);
        view.setText("取消");
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(ViewUtils.getColor(getContext().getResources(), R.color.common_black));
        view.setTag(i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The cancel row is only h tall because it has no divider line of its own, and its click
        // handler only dismisses.
        mContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return this;
    }

    /**
     * Appends the cancel entry to the passed list itself, so that list grows by one on each call.
     * Any entry whose text equals the cancel string is drawn as a cancel row that only dismisses.
     * For example, ["A","B"] becomes ["A","B","取消"], and only positions 0 and 1 reach the
     * listener.
     */
    public SlideUpMenuDialog setData(List<String> data) {
        data.add("取消");
        // Only the first call builds the ListView and adapter and adds them to the container.
        // Later calls just hand the grown list to the existing adapter.
        if (listView == null) {
            listView = new ListView(getContext());
            listView.setDividerHeight(0);
            listView.setBackgroundColor(ViewUtils.getColor(getContext().getResources(), R.color.common_white));
            // Declared final so that the anonymous adapter can capture it.
            final int height = ViewUtils.getPixels(48);

            mAdapter = new BaseAdapter<String>(data, getContext()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    String text = list.get(position);
                    LinearLayout linearLayout = new LinearLayout(SlideUpMenuDialog.this.getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    if (!text.equals("取消")) {
                        TextView view = new TextView(SlideUpMenuDialog.this.getContext());
                        view.setHeight(height);
                        view.setGravity(Gravity.CENTER);
                        view.setText(text);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        view.setTextColor(ViewUtils.getColor(SlideUpMenuDialog.this.getContext().getResources(), R.color.common_black));
                        view.setTag(position);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onClick((int) v.getTag());
                                }
                            }
                        });
                        linearLayout.addView(view);
                        View v = new View(SlideUpMenuDialog.this.getContext());
                        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(SlideUpMenuDialog.this.getContext().getResources().getColor(R.color.common_divider));
                        linearLayout.addView(v);
                    } else {
                        TextView view = new TextView(SlideUpMenuDialog.this.getContext());
                        view.setHeight(height);
                        view.setBackgroundColor(ViewUtils.getColor(SlideUpMenuDialog.this.getContext().getResources(), R.color.black_4));
                        view.setGravity(Gravity.CENTER);
                        view.setText("取消");
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        view.setTextColor(ViewUtils.getColor(SlideUpMenuDialog.this.getContext().getResources(), R.color.common_black));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                        linearLayout.addView(view);
                    }
                    return linearLayout;
                }
            };

            listView.setAdapter(mAdapter);

            mContainer.addView(listView);

        } else if (mAdapter != null) {
            mAdapter.setList(data);
        }

        return this;
    }

    /**
     * Returns without showing anything when Utils.emptyCollection reports the list empty.
     * Otherwise it uses the colored overload, which leaves the passed list unchanged.
     */
    public static void show(Context context, List<String> list, SparseIntArray textColor, OnItemClickListener listener) {

        if (Utils.emptyCollection(list)) {
            return;
        }

        SlideUpMenuDialog dialog = new SlideUpMenuDialog(context)
                .setOnItemClickListener(listener)
                .setData(list, textColor);
        dialog.show();
    }

}
