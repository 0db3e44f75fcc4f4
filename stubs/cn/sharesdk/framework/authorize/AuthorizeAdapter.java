/*
 * Stand-in for ShareSDK's AuthorizeAdapter (no registry serves ShareSDK): the hook an app gives the
 * SDK's sign-in page. This stand-in shows no sign-in page, so there is no logo to hide and
 * nothing calls onCreate.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
    public void onCreate() {
    }

    protected void hideShareSDKLogo() {
    }
}
