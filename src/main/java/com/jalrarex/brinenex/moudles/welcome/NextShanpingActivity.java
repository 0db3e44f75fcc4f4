/*
 * Shows a full-screen image passed in the launch intent, optionally linking it to a web page, and
 * moves on to the home screen after a short delay. A background thread sleeps 2.5 seconds, then
 * starts the home activity only if the image was not tapped and the activity is still alive, and
 * finishes this activity in either case. Tapping sets a flag read by that thread, so the web page
 * takes the place of the home launch.
 */
package com.jalrarex.brinenex.moudles.welcome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.product.RecommendWebActivity;
import com.jalrarex.brinenex.util.StrUtils;

public class NextShanpingActivity extends Activity {

    private BaseSimpleDraweeView img;

    private boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.next_welcome_ac);
        img = findViewById(R.id.img);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String img_url = getIntent().getStringExtra("img");
        if (!TextUtils.isEmpty(img_url)) {
            img.setImageURI(Uri.parse(img_url));
        }

        // The image is clickable only when a URL was supplied; the title and a breakHome flag of
        // true go to the web screen with it.
        if (!StrUtils.isEmpty(url)) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NextShanpingActivity.this, RecommendWebActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    intent.putExtra("breakHome", true);
                    startActivity(intent);
                    clicked = true;
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2500);
                    if (!clicked && !isFinishing() && !isDestroyed()) {
                        startActivity(new Intent(NextShanpingActivity.this, HomeActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    finish();
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, neither the home launch nor finish happens.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
