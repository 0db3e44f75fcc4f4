/*
 * Stand-in for ShareSDK's PlatformDb (no registry serves ShareSDK): the account a platform is
 * signed in with. Empty until a sign-in succeeds; Platform.removeAccount empties it again.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;
    private String userName;
    private String userIcon;
    private long expiresTime;

    void fill(String userId, String token, String userName, String userIcon, long expiresTime) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.userIcon = userIcon;
        this.expiresTime = expiresTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
