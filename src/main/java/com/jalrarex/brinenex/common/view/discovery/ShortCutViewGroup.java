/*
 * Builds a row of discovery shortcut buttons from a layout and wires their taps. The
 * create-comment button checks for a logged-in user; if there is none, it shows the login dialog
 * and opens the POI selection screen only after a successful login. The write-journal button
 * forwards its tap to a listener the host supplies. The host drives the feed-check button and the
 * unread indicator entirely through the public setters.
 */
package com.jalrarex.brinenex.common.view.discovery;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.moudles.impression.CreatePoiCommentSelectPoiActivity;

public class ShortCutViewGroup extends LinearLayout {

    private OnClickListener mWriteJournalListener;

    public ShortCutViewGroup(Context context) {
        this(context, null);
    }

    public ShortCutViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * View 的初始化
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.discovery_short_cut_menu_view_layout, this, true);
        // The unread indicator starts hidden and is shown only once setNewFeedCount receives a
        // positive count.
        findViewById(R.id.unread_feed_indicator).setVisibility(GONE);

        findViewById(R.id.create_pc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录，先弹出登录框
                if (BrinenexApplication.getUser_2() == null) {
                    // The start and cancel callbacks are empty, so dismissing the dialog leaves
                    // the user on the current screen.
                    LoginDialog.login(getContext(), 1, new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object param) {

                        }

                        @Override
                        public void success(Object param) {
                            getContext().startActivity(new Intent(getContext(), CreatePoiCommentSelectPoiActivity.class));
                        }

                        @Override
                        public void cancel(Object param) {

                        }
                    });
                } else {
                    getContext().startActivity(new Intent(getContext(), CreatePoiCommentSelectPoiActivity.class));
                }
            }
        });
        findViewById(R.id.create_plan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a tap before setWriteJournalListener has
                // been called does nothing.
                if (mWriteJournalListener != null) {
                    mWriteJournalListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setWriteJournalListener(OnClickListener listener) {
        mWriteJournalListener = listener;
    }

    public void setNewFeedCount(int unread_count) {
        // Zero and negative counts both hide the indicator.
        if (unread_count > 0) {
            findViewById(R.id.unread_feed_indicator).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.unread_feed_indicator).setVisibility(GONE);
        }
    }

    public void setTrendsItemClickListener(OnClickListener listener) {
        // Each call replaces the previous listener on the check-feed view.
        findViewById(R.id.check_feed).setOnClickListener(listener);
    }
}
