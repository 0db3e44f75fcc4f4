/*
 * Fills view fields of an activity by reflection. Each declared field marked with the id
 * annotation gets the view found under that resource id. If the field also carries the click
 * annotation, the activity is set as that view's click listener, and clicks then go to
 * BaseActivity.onClick. This has to run after the content view is set, because views are looked up
 * through getViewById.
 */
package com.jalrarex.common.ann.ann_analysis;

import android.view.View;

import com.jalrarex.common.ann.click;
import com.jalrarex.common.ann.id;
import com.jalrarex.common.base.BaseActivity;

import java.lang.reflect.Field;

public class AnnUtils {
    public static void doInit(BaseActivity base) {

        try {
            // Only fields declared on the runtime class itself are scanned; fields inherited from
            // superclasses are not.
            Field[] fields = base.getClass().getDeclaredFields();
            if (fields == null)
                fields = base.getClass().getFields();

            if (fields != null) {
                for (Field f : fields) {
                    id id = f.getAnnotation(id.class);
                    if (id != null) {
                        View v = base.getViewById(id.id());
                        // A missing view leaves the field unchanged and registers no listener.
                        if (v != null) {
                            f.setAccessible(true);
                            f.set(base, v);
                            if (f.getAnnotation(click.class) != null) {
                                v.setOnClickListener(base);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
