/*
 * Displays one location memo as a row: an optional image, and a text line that starts with a clock
 * icon when the memo has an alarm time. It also holds a delete control inside a SwipeScrollView
 * whose scrolling is set from the memo's read-only flag. init sizes the content area from the
 * screen width, and setData fills the row. The two listener setters attach a caller object as a
 * tag, so one shared listener can tell which memo was tapped.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.SwipeScrollView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class LocationMemoView extends LinearLayout {

    private LinearLayout mMemoDelView;
    private Context mContext;

    private BaseSimpleDraweeView mMemoIv;
    private TextView mMemoTv;
    private SwipeScrollView mSwipeScrollView;
    /**
     * Sized in init to the screen width minus ViewUtils.getPixels(80); setClickListener also
     * attaches its tap listener here.
     */
    LinearLayout mItemContentLayout;// 控制展开收缩的内容布局


    public LocationMemoView(Context context) {
        this(context, null);
    }

    public LocationMemoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationMemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.location_list_item_memo, this, true);
        mMemoIv = (BaseSimpleDraweeView) findViewById(R.id.plan_detail_item_memo_image);
        mSwipeScrollView=(SwipeScrollView)findViewById(R.id.scroll_layout);
        mMemoTv = (TextView) findViewById(R.id.plan_detail_item_memo);
        mMemoDelView = (LinearLayout) findViewById(R.id.plan_detail_item_memo_delete);
        mItemContentLayout = (LinearLayout) findViewById(cn.wildfirechat.push.R.id.content_layout);
        ViewGroup.LayoutParams lp = mItemContentLayout.getLayoutParams();
        // For example, on a screen 1080 pixels wide where getPixels(80) returns 240, the content
        // area becomes 840 pixels wide.
        lp.width = ViewUtils.getScreenWidth() - ViewUtils.getPixels(40 * 2);
        mItemContentLayout.setLayoutParams(lp);
    }

    /**
     * A null memo only removes the delete listener and leaves the image and text from an earlier
     * call as they were. Otherwise the text takes one of four forms, checked in order: alarm with
     * detail, alarm only, detail only, and neither.
     */
    public void setData(LocationMemo locationMemo) {
        if (locationMemo != null) {
            mSwipeScrollView.disableScroll(locationMemo.isReadOnly());
            String imageUrl = locationMemo.getFirstImageUrl();
            if (!StrUtils.isEmpty(imageUrl)) {
                mMemoIv.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(imageUrl, mMemoIv);
            } else {
                mMemoIv.setVisibility(View.GONE);
            }
            if(!StrUtils.isEmpty(locationMemo.alarmTime)&&!StrUtils.isEmpty(locationMemo.detail)){
                String alarm;
                if(!StrUtils.isEmpty(imageUrl)){
                    // When an image is present, StrUtils.removeImageUrl is applied to the detail
                    // first. The four leading spaces give index 0 to the clock icon and keep three
                    // spaces before the text, so "Buy tickets" shows as the icon, three spaces,
                    // then "Buy tickets".
                    alarm = "    "+StrUtils.removeImageUrl(locationMemo.detail);
                }else {
                    alarm = "    "+locationMemo.detail;
                }

                SpannableString spanString = new SpannableString(alarm);
                Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_note);
                ImageSpan span = new ImageSpan(mContext,bitmap , ImageSpan.ALIGN_BASELINE);
                // The ImageSpan covers only character 0, so that space is drawn as the clock
                // bitmap aligned to the text baseline.
                spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_green)), 2, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mMemoTv.setText(spanString);
            }else if(!StrUtils.isEmpty(locationMemo.alarmTime)){
                String alarm;
                // With two spaces, the first becomes the clock icon, so an alarm without detail
                // shows just the icon.
                alarm = "  "+"";
                SpannableString spanString = new SpannableString(alarm);
                Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_note);
                ImageSpan span = new ImageSpan(mContext,bitmap , ImageSpan.ALIGN_BASELINE);
                spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_green)), 2, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                mMemoTv.setText(spanString);
            }else if(!StrUtils.isEmpty(locationMemo.detail)){
                String detail;
                if(!StrUtils.isEmpty(imageUrl)){
                    detail = StrUtils.removeImageUrl(locationMemo.detail);
                }else {
                    detail = locationMemo.detail;
                }
                mMemoTv.setText(detail);
            }else {
                // Clears any text left by an earlier setData call.
                mMemoTv.setText("");
            }
            if(locationMemo.isReadOnly()){
                mSwipeScrollView.disableScroll(true);
            }
        } else {
            mMemoDelView.setOnClickListener(null);
        }


    }


    /**
     * The tag lets the shared listener read the memo object back with v.getTag(); a later
     * setData(null) removes this listener again.
     */
    public void setOnDelClickListener(Object object, OnClickListener onClickListener) {
        mMemoDelView.setTag(object);
        mMemoDelView.setOnClickListener(onClickListener);
    }
    /**
     * Applies the same tagging to the content area, for taps on the row body.
     */
    public void setClickListener(Object object, OnClickListener onClickListener) {
        mItemContentLayout.setTag(object);
        mItemContentLayout.setOnClickListener(onClickListener);
    }
}
