/*
 * Turns the chat SDK's incoming voice call broadcast into a launch of VoiceCallActivity, passing
 * the caller from "from" as "username" and marking the call as incoming; other actions are
 * ignored.
 */
package com.jalrarex.brinenex.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.jalrarex.brinenex.chat.activity.VoiceCallActivity;

public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction())) {
			String from = intent.getStringExtra("from");
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
			context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", from)
					.putExtra("isComingCall", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
