/*
 * Lists three agreement documents as tappable rows built in code. protocolTitles and
 * protocolUrlList are parallel: the i-th title pairs with the i-th URL added in onCreate, and each
 * row's listener captures its index to open WebViewActivity with that title and URL.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;
import com.jalrarex.common.utils.AndroidPlatformUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关协议声明页
 */
public class ProtocolActivity extends AppCompatActivity {

    private String[] protocolTitles = {"出发吧使用协议", "出发吧隐私政策", "营业执照"};
    /**
     * Sized from the titles array and filled in onCreate; reordering either one must keep both in
     * the same order.
     */
    private List<String> protocolUrlList = new ArrayList<>(protocolTitles.length);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_layout);
        CommonNavigationBar navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setTitle("相关协议声明");
        protocolUrlList.add(getString(R.string.user_protocol_url));
        protocolUrlList.add(getString(R.string.privacy_protocol_url));
        protocolUrlList.add(getString(R.string.company_license_url));
        LinearLayout layout = findViewById(R.id.container_layout);
        initProtocolLayout(layout);
    }

    private void initProtocolLayout(LinearLayout containerLayout) {
        int protocolItemPaddingLeft = AndroidPlatformUtil.dpToPx(24);
        int protocolItemPaddingRight = AndroidPlatformUtil.dpToPx(16);
        int protocolItemHeight = AndroidPlatformUtil.dpToPx(48);
        int protocolItemTextColor = ContextCompat.getColor(this, R.color.b1);
        Drawable rightArrowDrawable = ContextCompat.getDrawable(this, R.drawable.right_arrow);
        // setCompoundDrawables draws the drawable at its own bounds, so without this the arrow
        // would have zero size.
        rightArrowDrawable.setBounds(0, 0, rightArrowDrawable.getIntrinsicWidth(), rightArrowDrawable.getIntrinsicHeight());

        // One params object is shared by every row: full width, fixed 48 dp height.
        LinearLayout.LayoutParams protocolItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, protocolItemHeight);
        protocolItemLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        for (int i = 0; i < protocolTitles.length; i++) {
            TextView textView = new TextView(this);
            textView.setPadding(protocolItemPaddingLeft, 0, protocolItemPaddingRight, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(protocolTitles[i]);
            textView.setTextSize(14f);
            textView.setTextColor(protocolItemTextColor);
            // The same arrow drawable instance sits on every row.
            textView.setCompoundDrawables(null, null, rightArrowDrawable, null);
            containerLayout.addView(textView, protocolItemLayoutParams);
            // A final per-iteration copy lets each listener capture its own row's index rather
            // than the loop variable.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.enter(ProtocolActivity.this, protocolTitles[index], protocolUrlList.get(index));
                }
            });
        }
    }
}
