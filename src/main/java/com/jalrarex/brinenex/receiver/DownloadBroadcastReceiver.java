/*
 * Reacts to the download service's completion broadcast by opening the system package installer
 * for the downloaded file. It ignores other actions and goes on only when the result flag is true,
 * a URL is present, and the file name is non-empty and names a file that exists.
 */
package com.jalrarex.brinenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrarex.brinenex.service.DownloadService;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;

import java.io.File;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

    private static final String tag = "DownloadBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(tag, "onReceive: " + intent);
        if (intent == null || !DownloadService.INTENT_ACTION.equals(intent.getAction())) {
            return;
        }
        String downloadUrl = intent.getStringExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL);
        boolean downloadResult = intent.getBooleanExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_RESAULT, false);
        String downloadFileName = intent.getStringExtra(DownloadService.INTENT_EXTRA_DOWNLOADED_FILE_NAME);
        if (downloadResult && downloadUrl != null && !StrUtils.isEmpty(downloadFileName) && new File(downloadFileName).exists()) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse("file://" + downloadFileName), "application/vnd.android.package-archive");
            // NEW_TASK is needed because a receiver's context is not an activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }
}
