/*
 * A generic query type that adds nothing to BaseHttpQuery; its constructor passes all three
 * arguments straight to the superclass.
 */
package com.jalrarex.brinenex.moudles.custom.protocol;

import android.content.Context;

/**
 * 接口请求类, 功能全部沿用 BaseHttpQuery
 */
public class ZnmHttpQuery<T extends BaseBean> extends BaseHttpQuery<T> {

    public ZnmHttpQuery(Context context, Class<T> clazz, OnQueryFinishListener<T> listener) {

        super(context, clazz, listener);
    }

}
