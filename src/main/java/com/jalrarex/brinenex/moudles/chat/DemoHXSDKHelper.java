package com.jalrarex.brinenex.moudles.chat;

import com.jalrarex.brinenex.moudles.chat.applib.controller.HXSDKHelper;
import com.jalrarex.brinenex.moudles.chat.applib.model.HXSDKModel;

/**
 * Demo UI HX SDK helper class which subclass HXSDKHelper
 *
 */
public class DemoHXSDKHelper extends HXSDKHelper{
    
    @Override
    protected HXSDKModel createModel() {
        return new DemoHXSDKModel(appContext);
    }

}
