/*
 * Stand-in for ShareSDK's entry point (no registry serves ShareSDK). It knows the platforms the app
 * names; shares go nowhere but are kept here in order (getShared); sign-in finds only the accounts
 * a test gives (giveAccount).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new LinkedHashMap<String, Platform>();
    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final List<Object[]> SHARED = new ArrayList<Object[]>();

    public static synchronized void initSDK(Context context) {
        if (!PLATFORMS.isEmpty()) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Platform[] all = {new Wechat(app), new WechatMoments(app), new QQ(app), new QZone(app), new SinaWeibo(app),
                new TencentWeibo(app), new Email(app), new Douban(app)};
        for (Platform p : all) {
            PLATFORMS.put(p.getName(), p);
        }
    }

    /** The platform of that name, or null before initSDK or for a name the app does not use. */
    public static synchronized Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }

    public static synchronized Platform[] getPlatformList() {
        return PLATFORMS.values().toArray(new Platform[0]);
    }

    /**
     * For tests: an account signed in to the platform's client on this device. Sign-in through
     * that platform then succeeds with it and reports userInfo (may be null) as the user's details.
     */
    public static synchronized void giveAccount(String platformName, String userId, String token, String userName,
                                                String userIcon, long expiresTime, Map<String, Object> userInfo) {
        Account a = new Account();
        a.userId = userId;
        a.token = token;
        a.userName = userName;
        a.userIcon = userIcon;
        a.expiresTime = expiresTime;
        if (userInfo != null) {
            a.userInfo.putAll(userInfo);
        }
        ACCOUNTS.put(platformName, a);
    }

    /** What was shared, in order: each entry is {platform name, Platform.ShareParams}. */
    public static synchronized List<Object[]> getShared() {
        return Collections.unmodifiableList(new ArrayList<Object[]>(SHARED));
    }

    static synchronized Account accountOf(String platformName) {
        return ACCOUNTS.get(platformName);
    }

    static synchronized void record(String platformName, Platform.ShareParams params) {
        SHARED.add(new Object[]{platformName, params});
    }

    static final class Account {
        String userId;
        String token;
        String userName;
        String userIcon;
        long expiresTime;
        final HashMap<String, Object> userInfo = new HashMap<String, Object>();
    }
}
