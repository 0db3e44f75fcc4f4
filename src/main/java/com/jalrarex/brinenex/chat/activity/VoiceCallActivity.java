/*
 * Activity opened by VoiceCallReceiver for incoming calls; it holds a call flag and a Handler, and
 * its click handler does nothing.
 */
package com.jalrarex.brinenex.chat.activity;

import android.os.Handler;
import android.view.View;

import com.jalrarex.brinenex.moudles.base.BaseActivity;

public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {
    @SuppressWarnings("unused")
    private boolean callInProgress = false;
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {
    }
}
