/*
 * Activity base class that adds nothing to BaseActivity; its onCreate only calls the superclass.
 */
package com.jalrarex.brinenex.activity.location;

import android.os.Bundle;

import com.jalrarex.brinenex.activity.BaseActivity;

public class LocationListBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
