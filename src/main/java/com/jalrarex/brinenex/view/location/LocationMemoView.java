/*
 * Shows one location memo as a row with an optional image, a text line that gets a clock icon in
 * front when the memo has an alarm time, and a delete area. The constructors all end in initViews,
 * which inflates the layout into this view once and caches its children. setData then fills those
 * children from a LocationMemo and may be called again when the row is reused. The two listener
 * setters pair a tag with a click listener, so one shared listener can tell which memo was tapped.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.view.SwipeScrollView;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

public class LocationMemoView extends LinearLayout {
    private Context context;

    /**
     * Package-private; initViews narrows its width, and setContentClickListener gives it a tag and
     * a listener.
     */
    LinearLayout contentLayout;
    private BaseSimpleDraweeView imageView;
    private TextView descView;
    private LinearLayout deleteLayout;

    private SwipeScrollView scrollLayout;
    public LocationMemoView(Context context) {
        this(context, null);
    }

    public LocationMemoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so initViews runs once per instance, after the
     * context field it needs for inflating and for setData's resources has been set.
     */
    public LocationMemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below search them.
        LayoutInflater.from(context).inflate(R.layout.location_list_item_memo, this, true);
        imageView = (BaseSimpleDraweeView) findViewById(R.id.plan_detail_item_memo_image);
        scrollLayout = (SwipeScrollView) findViewById(R.id.scroll_layout);
        descView = (TextView) findViewById(R.id.plan_detail_item_memo);
        deleteLayout = (LinearLayout) findViewById(R.id.plan_detail_item_memo_delete);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // The width is the screen width minus 80dp in pixels; if dip2px(80) gives 240 on a 1080 px
        // screen, the content area is 840 px wide.
        params.width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(80.0F);
        contentLayout.setLayoutParams(params);
    }

    /**
     * A null memo only clears the delete listener, and every view keeps what it showed before.
     * Touch is disabled for read-only memos and enabled otherwise, so a reused view follows
     * its current memo.
     */
    public void setData(LocationMemo locationMemo) {
        if (locationMemo != null) {
            scrollLayout.setTouchDisabled(locationMemo.isReadOnly());
            String image = locationMemo.getImageUrl();
            // An empty or null URL hides the image with GONE, so the text takes its space instead
            // of leaving a blank slot.
            if (!StringUtils.isEmpty(image)) {
                imageView.setVisibility(View.VISIBLE);
                ImageHelper.ImageLoader.displayImage(image, imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            String desc = "";
            // the first character of the text is replaced by the clock icon
            if (!StringUtils.isEmpty(locationMemo.alarmTime) && !StringUtils.isEmpty(locationMemo.detail)) {
                // The detail goes through StringUtils.formatText only when an image is shown, the
                // same choice as in the plain-detail branch further down.
                if (!StringUtils.isEmpty(image)) {
                    String placeHoldString = "";
                    // After the icon covers index 0, the other three spaces form a gap before the
                    // detail; for detail "Buy" the string is four spaces then "Buy", seven
                    // characters in all.
                    desc = "    " + StringUtils.formatText(locationMemo.detail);
                    SpannableString spannableString = new SpannableString(desc);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_note);
                    spannableString.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The green range starts at index 2 and spans placeHoldString.length()
                    // characters, so with the empty string above it runs from 2 to 2.
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_green)), 2, 2 + placeHoldString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    descView.setText(spannableString);
                } else {
                    String placeHoldString = "";
                    desc = "    " + locationMemo.detail;
                    SpannableString spannableString = new SpannableString(desc);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_note);
                    spannableString.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_green)), 2, 2 + placeHoldString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    descView.setText(spannableString);
                }
            } else if (!StringUtils.isEmpty(locationMemo.alarmTime)) {
                String placeHoldString = "";
                desc = "  " + placeHoldString;
                SpannableString spannableString = new SpannableString(desc);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_note);
                spannableString.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_green)), 2, 2 + placeHoldString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                descView.setText(spannableString);
            } else if (!StringUtils.isEmpty(locationMemo.detail)) {
                // There is no alarm here, so no icon is added; the text is formatted only when an
                // image is shown.
                desc = !StringUtils.isEmpty(image) ? StringUtils.formatText(locationMemo.detail) : locationMemo.detail;
                descView.setText(desc);
            } else {
                // Clearing the text explicitly keeps a reused row from showing the previous memo's
                // text.
                descView.setText("");
            }

            if (locationMemo.isReadOnly()) {
                scrollLayout.setTouchDisabled(true);
            }
        } else {
            // Only the delete listener is cleared, so tapping delete on a row bound to null does
            // nothing.
            deleteLayout.setOnClickListener(null);
        }
    }

    public void setDeleteClickListener(Object tag, OnClickListener onClickListener) {
        // The tag stays on the clicked view, so the shared listener can read it back from the View
        // passed to onClick.
        deleteLayout.setTag(tag);
        deleteLayout.setOnClickListener(onClickListener);
    }

    public void setContentClickListener(Object tag, OnClickListener onClickListener) {
        contentLayout.setTag(tag);
        contentLayout.setOnClickListener(onClickListener);
    }
}
