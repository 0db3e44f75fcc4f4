/*
 * Shows a plan's details over a horizontally mirrored background bitmap. The details appear as a
 * grid of "name: value" text labels in a CustomGridLayout, plus a row of tag chips in a
 * LinearLayout. setPlanData stores the plan and clears both containers. It then builds the four
 * grid labels in a fixed order and splits the plan's tag string into chips. Each label call first
 * decides whether the whole group is shown, based on how many plan fields hold usable values.
 */
package com.jalrarex.brinenex.moudles.journal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.LocationService;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class JournalDetailLabelView extends FrameLayout {

    //出发时间
    private static final int TIEM_TYPE = 0x1;
    //紧凑程度
    private static final int DEGREE_TYPE = 0x2;
    //人均花销
    private static final int SPENDING_TYPE = 0x3;
    //和谁一起
    private static final int COMMON_TYPE = 0x4;

    private Context mContext;

    private CustomGridLayout gridLabel;

    private LinearLayout linearLabel;

    private RelativeLayout relaGroup;

    private ImageView imgBlur;

    private ImageView imgMask;

    /**
     * Assigned by setPlanData before any label is built; initLabel and the two size helpers read
     * it.
     */
    private Plan mPlan;

    public JournalDetailLabelView(Context context) {
        super(context);
        initView(context);
    }

    public JournalDetailLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JournalDetailLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.journal_detail_label_view, this, true);
        gridLabel = (CustomGridLayout) findViewById(R.id.journal_detail_label_grid);
        linearLabel = (LinearLayout) findViewById(R.id.journal_detail_label_linear);
        relaGroup = (RelativeLayout) findViewById(R.id.journal_detail_label_group);
        imgBlur = (ImageView) findViewById(R.id.journal_detail_label_blur);
        imgMask = (ImageView) findViewById(R.id.journal_detail_label_mask);
    }

    /**
     * Visibility is decided before the value is checked, so the group is hidden only when none of
     * the four fields and no tag string is usable, whatever field this call handles.
     */
    private void initLabel(int type, String msg) {
        if (getPlanItemSize() <= 0 && getPlanLabelSize() <= 0) {
            relaGroup.setVisibility(View.GONE);
            return;
        }
        relaGroup.setVisibility(View.VISIBLE);
        // Null, empty, the literal text "null" and the default-setting resource string add no
        // label, while the group's visibility set above still holds.
        if (msg == null || msg.length() <= 0 || msg.equals("null") || msg.equals(getResources().getString(R.string.journal_preview_default_setting)))
            return;
        TextView text = new TextView(mContext);
        text.setTextColor(getResources().getColor(R.color.common_white_60));
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(5, 0, 0, 0);
        text.setTextSize(10);
        switch (type) {
            case DEGREE_TYPE:
                // A plan without an id shows only the compactness value. Otherwise its stored
                // locations are looked up and appended; duration 3 with 5 locations gives
                // "\t(3天,5个地点)".
                if (mPlan.id == null) {
                    text.setText(Html.fromHtml("<font color =#ffffff>紧凑程度:\t</font>" + msg));
                } else {
                    LocationService locationService = new LocationService();
                    List locations = locationService.queryAll(mPlan.id);
                    // If the lookup returns null, no text is set, but the empty TextView is still
                    // added to the grid below.
                    if (locations != null) {
                        String locationText = "\t(" + mPlan.duration + "天," + locations.size() + "个地点)";
                        text.setText(Html.fromHtml("<font color =#ffffff>紧凑程度:\t</font>" + msg + locationText));
                    }
                }
                break;
            case TIEM_TYPE:
                text.setText(Html.fromHtml("<font color =#ffffff>出发时间:\t</font>" + msg));
                break;
            case SPENDING_TYPE:
                text.setText(Html.fromHtml("<font color =#ffffff>人均花费:\t</font>￥" + msg + " / 人"));
                break;
            case COMMON_TYPE:
                text.setText(Html.fromHtml("<font color =#ffffff>和谁一起:\t</font>" + msg));
                break;
            default:
                break;
        }

        // Labels are added in the order setPlanData calls this method. That order decides their
        // grid cells: departure and compactness on the first row, spending and companion on the
        // second.
        gridLabel.addView(text);
    }

    private void initLinearLabel(String tag) {
        // Null, empty or "null" tags add no chips and leave the row's visibility unchanged.
        if (tag == null || tag.equals("null") || tag.length() <= 0) return;
        // "!" is turned into "、" so that both act as separators; "a!b、c" becomes the three chips
        // "a", "b" and "c".
        tag = tag.replace("!", "、");
        String tags[] = tag.split("、");
        for (int i = 0; i < tags.length; i++) {
            TextView textView = new TextView(mContext);
            textView.setBackgroundResource(R.drawable.tag);
            textView.setTextSize(10);
            textView.setGravity(Gravity.CENTER);
            textView.setText(tags[i]);
            textView.setPadding(2, 2, 2, 2);
            textView.setTextColor(getResources().getColor(R.color.common_white_60));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first chip sits flush left; each later chip gets a 32px left margin to
            // space it from the one before.
            if (i == 0)
                layoutParams.setMargins(0, 0, 0, 0);
            else
                layoutParams.setMargins(32, 0, 0, 0);
            textView.setLayoutParams(layoutParams);
            linearLabel.addView(textView);
        }
        linearLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Both containers are emptied first so that repeated calls replace the labels instead of
     * adding to them. A null plan leaves them empty and does not change the group's visibility.
     */
    public void setPlanData(Plan plan) {
        gridLabel.removeAllViews();
        linearLabel.removeAllViews();

        mPlan = plan;
        if (mPlan != null) {
            initLabel(TIEM_TYPE, plan.departure_date);
            initLabel(DEGREE_TYPE, plan.compact_degree);
            initLabel(SPENDING_TYPE, plan.capita_spending);
            initLabel(COMMON_TYPE, plan.with_whom);
            initLinearLabel(plan.plan_label);
        }
    }

    /**
     * postScale(-1, 1) mirrors the image left to right. Any exception, such as one from a null
     * bitmap, is printed and leaves the current image in place.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);
            Bitmap bitmap_new = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imgBlur.setImageBitmap(bitmap_new);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the four detail fields that are non-null, non-empty and not the literal "null", so
     * the result ranges from 0 to 4.
     */
    private int getPlanItemSize() {
        int index = 0;
        if (mPlan != null) {
            if (mPlan.departure_date != null && mPlan.departure_date.length() > 0 && !mPlan.departure_date.equals("null"))
                index++;
            if (mPlan.capita_spending != null && mPlan.capita_spending.length() > 0 && !mPlan.capita_spending.equals("null"))
                index++;
            if (mPlan.compact_degree != null && mPlan.compact_degree.length() > 0 && !mPlan.compact_degree.equals("null"))
                index++;
            if (mPlan.with_whom != null && mPlan.with_whom.length() > 0 && !mPlan.with_whom.equals("null"))
                index++;
        }
        return index;
    }

    /**
     * Returns 1 when the tag string is usable and 0 otherwise, using the same three checks as the
     * field count.
     */
    private int getPlanLabelSize() {
        if (mPlan != null) {
            if (mPlan.plan_label != null && mPlan.plan_label.length() > 0 && !mPlan.plan_label.equals("null"))
                return 1;
        }
        return 0;
    }


}
