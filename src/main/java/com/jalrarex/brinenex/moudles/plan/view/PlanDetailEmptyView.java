/*
 * Full-size vertical empty-state panel for a plan with no items. It inflates its layout into
 * itself and routes taps on its three option areas to a single callback. One shared click listener
 * picks the callback method by the id of the tapped view: recommend, arrange or custom. Taps do
 * nothing until setEmptyCallback supplies a callback.
 */
package com.jalrarex.brinenex.moudles.plan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;

public class PlanDetailEmptyView extends LinearLayout {
    private Context mContext;
    private PlanDetailEmptyCallback mEmptyCallback;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the three registered areas fall through and are ignored.
            switch (v.getId()) {
                case R.id.plan_detail_empty_custom_layout:
                    if (mEmptyCallback != null) {
                        mEmptyCallback.custom();
                    }
                    break;
                case R.id.plan_detail_empty_recommend_layout:
                    if (mEmptyCallback != null) {
                        mEmptyCallback.recommend();
                    }
                    break;
                case R.id.plan_detail_empty_arrange_layout:
                    if (mEmptyCallback != null) {
                        mEmptyCallback.arrange();
                    }
                    break;
            }
        }
    };

    public PlanDetailEmptyView(Context context) {
        this(context, null);
    }

    public PlanDetailEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);
        // Attaching to this view makes the inflated children direct content of the panel, so the
        // findViewById calls below can locate the three areas.
        LayoutInflater.from(mContext).inflate(R.layout.plan_detail_emtpy_layout, this, true);
        setBackgroundColor(getResources().getColor(R.color.common_empty_color));
        findViewById(R.id.plan_detail_empty_arrange_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.plan_detail_empty_recommend_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.plan_detail_empty_custom_layout).setOnClickListener(mOnClickListener);
    }

    public interface PlanDetailEmptyCallback {
        void recommend();

        void arrange();

        void custom();
    }

    /**
     * Can be called at any time. Passing null makes later taps do nothing.
     */
    public void setEmptyCallback(PlanDetailEmptyCallback emptyCallback) {
        this.mEmptyCallback = emptyCallback;
    }
}
