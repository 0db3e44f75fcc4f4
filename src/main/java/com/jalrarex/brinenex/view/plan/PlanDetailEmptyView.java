/*
 * Fills its parent with the empty-trip layout on the shared empty background and sends taps on its
 * arrange and recommend areas to one click listener built with this view. Callers register an
 * EmptyCallback through setEmptyCallback.
 */
package com.jalrarex.brinenex.view.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;

/**
 * 行程编辑界面没有数据时展示的view
 */
public class PlanDetailEmptyView extends LinearLayout {

    private Context context;

    /**
     * Created in a field initializer, so it exists before the constructor calls initView.
     */
    private View.OnClickListener clickListener = new EmptyClickListener(this);

    /**
     * Null until setEmptyCallback is called.
     */
    EmptyCallback callback;

    public PlanDetailEmptyView(Context context) {
        this(context, null);
    }

    public PlanDetailEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.plan_detail_emtpy_layout, this, true);
        // The background is set after inflating, on this container, so it shows behind the whole
        // inflated layout.
        setBackgroundColor(getResources().getColor(R.color.common_empty_color));

        findViewById(R.id.plan_detail_empty_arrange_layout).setOnClickListener(clickListener);
        findViewById(R.id.plan_detail_empty_recommend_layout).setOnClickListener(clickListener);
    }

    public void setEmptyCallback(EmptyCallback callback) {
        this.callback = callback;
    }


    public interface EmptyCallback {
        void onArrangeClick();

        void onRecommendClick();
    }
}
