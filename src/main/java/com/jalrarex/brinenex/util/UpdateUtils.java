package com.jalrarex.brinenex.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.model.base.UpdateEntity;
import com.jalrarex.brinenex.model.updateInfo.UpdateInfo;
import com.jalrarex.brinenex.service.ServiceManager;

/**
 * Compares the server's latest version with the installed one and offers the download.
 */
public class UpdateUtils {

    /**
     * An update is needed when the server's version_code (dotted, e.g. "2.1.0") is newer than the
     * app's versionName; a forced one when force_update is set as well.
     */
    public static UpdateEntity checkUpdate(Context context, UpdateInfo info) {
        UpdateEntity entity = new UpdateEntity();
        if (info == null) {
            return entity;
        }
        String appVersion = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            Logger.e("UpdateUtils", e.toString());
        }
        entity.needUpdate = compareVersion(info.getVersion_code(), appVersion) > 0;
        entity.needForceUpdate = entity.needUpdate && info.getForce_update();
        entity.url = info.getDownload_url();
        entity.details = info.getDetails();
        return entity;
    }

    /**
     * Compares dotted versions part by part: positive when a is newer, 0 when equal or unreadable.
     */
    static int compareVersion(String a, String b) {
        if (a == null || b == null) {
            return 0;
        }
        String[] as = a.trim().split("\\.");
        String[] bs = b.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(as.length, bs.length); i++) {
                int x = i < as.length ? Integer.parseInt(as[i]) : 0;
                int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
                if (x != y) {
                    return x - y;
                }
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return 0;
    }

    /**
     * 下载 starts the download; 以后再说 closes the dialog.
     */
    public static CommonDialog showUpdateDialog(final Context context, String details, final String url) {
        return new CommonDialog(context)
                .setTitle("发现新版本")
                .setTip(details)
                .setCancelButtonText("以后再说")
                .setConfirmButtonText("下载")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object userdata) {
                        ServiceManager.startDownloadService(context, url);
                        Toast.show("正在下载新版本");
                    }
                });
    }

    /**
     * Offers only the download: the dialog cannot be cancelled by back or an outside touch.
     */
    public static CommonDialog showForceUpdateDialog(final Context context, String details, final String url) {
        CommonDialog dialog = showUpdateDialog(context, details, url)
                .setHasCancelButton(false)
                .interceptBackKeyEvent(true)
                .setCanceledWhenTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
