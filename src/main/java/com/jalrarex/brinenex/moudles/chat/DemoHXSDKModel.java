package com.jalrarex.brinenex.moudles.chat;

import android.content.Context;

import com.jalrarex.brinenex.moudles.chat.applib.model.HXSDKModel;

/**
 * The app's chat settings model, created by DemoHXSDKHelper.
 */
public class DemoHXSDKModel extends HXSDKModel {

    public DemoHXSDKModel(Context context) {
        super(context);
    }
}
