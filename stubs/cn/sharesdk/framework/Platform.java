/*
 * Stand-in for ShareSDK's Platform (no registry serves ShareSDK). A share goes nowhere: it is kept
 * in ShareSDK.getShared() and reported to the listener as done, as the platform reports a share
 * handed to its client. Sign-in (authorize, showUser) signs in nobody, and reports an error,
 * unless a test gave this platform an account through ShareSDK.giveAccount. Listener calls are
 * posted to the main looper, never made inside the caller's own call.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Client app or web page for sign-in: no client and no page here, so it changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    /** Signs in with the account a test gave this platform; without one, reports an error. */
    public void authorize() {
        final ShareSDK.Account account = ShareSDK.accountOf(getName());
        if (account == null) {
            reportError(ACTION_AUTHORIZING, new IllegalStateException(getName() + ": no account signed in on this device"));
            return;
        }
        db.fill(account.userId, account.token, account.userName, account.userIcon, account.expiresTime);
        reportComplete(ACTION_AUTHORIZING, null);
    }

    /** Signs in if needed, then reports the user's details (account == null: the signed-in user). */
    public void showUser(String account) {
        final ShareSDK.Account given = ShareSDK.accountOf(getName());
        if (given == null || (account != null && !account.equals(given.userId))) {
            reportError(ACTION_USER_INFOR, new IllegalStateException(getName() + ": no such user signed in on this device"));
            return;
        }
        db.fill(given.userId, given.token, given.userName, given.userIcon, given.expiresTime);
        reportComplete(ACTION_USER_INFOR, new HashMap<String, Object>(given.userInfo));
    }

    /** Drops the stored sign-in; the next authorize or showUser signs in again. */
    public void removeAccount() {
        db.fill(null, null, null, null, 0);
    }

    public void share(ShareParams params) {
        if (!checkAuthorize(ACTION_SHARE, params)) {
            reportError(ACTION_SHARE, new IllegalStateException(getName() + ": sharing is not authorized"));
            return;
        }
        ShareSDK.record(getName(), params);
        reportComplete(ACTION_SHARE, new HashMap<String, Object>());
    }

    /** Whether the action may go ahead; the built-in platforms allow every action. */
    protected boolean checkAuthorize(int action, Object extra) {
        return true;
    }

    private void reportComplete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    private void reportError(final int action, final Throwable t) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, t);
            }
        });
    }

    /** What to share; each platform class has its own subclass of the same name. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public ShareParams() {
        }

        /** The value set under a setter's name without "set" (e.g. "title", "shareType"); null if none. */
        public Object get(String key) {
            return values.get(key);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageData(android.graphics.Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setImageArray(String[] imageArray) {
            values.put("imageArray", imageArray);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
