/*
 * Shows the installed version name, prefixed with "V", and a row that opens a stored about page in
 * WebViewActivity. The version text is hidden when the version cannot be read, and the row is
 * hidden when no page address is stored.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;

/**
 * 关于我们: the app's name and version. The about page that the start-up request supplied
 * (stored by WelcomeActivity under "aboutUrl") opens in WebViewActivity; without it the row is
 * hidden.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于我们");
        setContentView(R.layout.about_us_activity);

        TextView versionText = (TextView) findViewById(R.id.about_us_version_text);
        String versionName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (TextUtils.isEmpty(versionName)) {
            versionText.setVisibility(View.GONE);
        } else {
            versionText.setText("V" + versionName);
        }

        // Final so that the click listener can capture it.
        final String aboutUrl = PreferencesUtils.getString("aboutUrl");
        View aboutLayout = findViewById(R.id.about_us_page_layout);
        if (TextUtils.isEmpty(aboutUrl)) {
            aboutLayout.setVisibility(View.GONE);
        } else {
            aboutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens with a fixed title rather than the page's own.
                    WebViewActivity.enter(AboutUsActivity.this, "关于出发吧", aboutUrl);
                }
            });
        }
    }
}
