/*
 * Gives the app's screens a shared base. During onCreate it installs an inflated title view into
 * the action bar, and the setTitle and setTitleColor overrides send text and colour to that view.
 * On the first onStart it adds an inflated background view to the content frame. That view is
 * offset below the action bar when the activity's manifest meta-data flag IsFloatActionBar is
 * true. Subclasses must call super.onCreate before setting titles, and setActionBarVisible relies
 * on the background view that onStart creates; lifecycle callbacks also report start, resume and
 * pause to AVAnalytics.
 */
package com.jalrarex.brinenex.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.jalrarex.brinenex.R;

public class BaseActivity extends ActionBarActivity {
    protected View backgroundView;
    protected View titleLayout;
    private TextView titleText;
    private ImageView titleBackImage;

    /**
     * Guards addActionBarBackground so the background view is inserted only once per activity
     * instance, even though onStart runs on every return to the foreground.
     */
    private boolean backgroundAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        backgroundAdded = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Always returns false, including after the home item has finished the activity.
        return false;
    }

    /**
     * Sets up the action bar with the custom title view.
     */
    private void initActionBar() {
        a().a(false);
        a().a(16);
        a().b(true);
        a().a(new ColorDrawable(Color.WHITE));
        // custom actionbar view
        titleLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_title_layout, null);
        titleBackImage = (ImageView) titleLayout.findViewById(R.id.actionbar_title_back);
        titleText = (TextView) titleLayout.findViewById(R.id.actionbar_title_text);
        titleLayout.setOnClickListener(new TitleClickListener(this));
        // Protected so a subclass can attach titleLayout differently; titleText is already
        // assigned here, so later setTitle calls reach the custom view.
        setCustomActionBarView();
    }

    protected void setCustomActionBarView() {
        a().a(titleLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    protected void applyDarkStyle() {
        setTitleColor(getResources().getColor(R.color.common_white));
        a().a(getResources().getDrawable(R.drawable.action_bar_dark_bg));
    }

    protected void applyLightStyle() {
        setTitleColor(getResources().getColor(R.color.common_black));
        a().a(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void setTitle(int resId) {
        if (titleText != null)
            titleText.setText(resId);
        else
            super.setTitle(resId);
    }

    @Override
    public void setTitleColor(int textColor) {
        if (titleText != null)
            titleText.setTextColor(textColor);
        else
            super.setTitleColor(textColor);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleText != null)
            titleText.setText(title);
        else
            super.setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        addActionBarBackground();
        AVAnalytics.trackAppOpened(getIntent());
    }

    private void addActionBarBackground() {
        if (!backgroundAdded) {
            backgroundAdded = true;

            View contentView = findViewById(android.R.id.content);
            // Assigned before the manifest lookup, so backgroundView is non-null after the first
            // onStart even when the lookup fails and nothing is attached.
            backgroundView = LayoutInflater.from(this).inflate(R.layout.action_bar_bg, null);

            try {
                ActivityInfo ai =
                        getPackageManager().getActivityInfo(getComponentName(),
                                PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                // Reads a boolean from this activity's manifest meta-data; absent meta-data or an
                // absent key counts as false.
                if (ai != null && ai.metaData != null && ai.metaData.getBoolean("IsFloatActionBar", false)) {
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                    TypedValue tv = new TypedValue();
                    int actionBarHeight = 0;
                    // If the theme lacks actionBarSize, the height stays 0 and the view sits at
                    // the top; for example, a 56dp size at density 2.0 gives a 112px top margin.
                    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                                getResources().getDisplayMetrics());

                    lp.topMargin = actionBarHeight;
                    // The subclass sets its content in onCreate, before onStart, so this view
                    // becomes the last child of the content frame and draws above the others.
                    if (contentView != null && contentView instanceof FrameLayout)
                        ((FrameLayout) contentView).addView(backgroundView, lp);
                } else {
                    if (contentView != null && contentView instanceof FrameLayout)
                        ((FrameLayout) contentView).addView(backgroundView);
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

        }
    }

    /**
     * Expects onStart to have run, since backgroundView is used here; INVISIBLE hides the action
     * bar and background while keeping their layout space.
     */
    protected void setActionBarVisible(boolean visible) {
        View actionBar = getWindow().getDecorView();
        int id;

        // Below API 11 the container id comes from the app's own resources, from API 11 on from
        // the platform's android package; an id of 0 means not found, and nothing is changed.
        if (Build.VERSION.SDK_INT < 11) {
            id = getResources().getIdentifier("action_bar_container", "id", getPackageName());
        } else {
            id = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
        }
        if (id != 0) {
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            actionBar.findViewById(id).setVisibility(visibility);
            backgroundView.setVisibility(visibility);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
