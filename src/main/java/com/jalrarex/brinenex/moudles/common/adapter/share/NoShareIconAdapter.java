/*
 * Share-SDK authorisation adapter that hides the SDK logo when it is created.
 */
package com.jalrarex.brinenex.moudles.common.adapter.share;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class NoShareIconAdapter extends AuthorizeAdapter {

    @Override
    public void onCreate() {
        hideShareSDKLogo();
    }

}
