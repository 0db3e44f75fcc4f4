/*
 * Checks that WXEntryActivity finishes after it receives a share response delivered the way the
 * WeChat SDK delivers one. The test fills a bundle with a SendMessageToWX.Resp and sends it
 * through MMessageActV2 to this app's package. It then takes the activity intent that Robolectric
 * recorded and builds WXEntryActivity from that intent.
 */
package com.jalrarex.brinenex.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void closesOnceWeChatsReplyIsHandled() {
        // WeChat's reply to a share, sent to the app's entry through the SDK's own channel
        Application app = RuntimeEnvironment.getApplication();
        Bundle reply = new Bundle();
        new SendMessageToWX.Resp().toBundle(reply);
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = reply;
        // Robolectric records the activity the send starts instead of launching it, so
        // getNextStartedActivity returns the exact intent the SDK built.
        assertTrue(MMessageActV2.send(app, args));
        Intent sent = shadowOf(app).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, sent).setup().get();
        // setup() drives the activity through creation and resume, so this holds only if handling
        // the intent called finish during those steps.
        assertTrue(entry.isFinishing());
    }
}
