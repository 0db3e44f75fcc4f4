/*
 * Empty activity that only inherits what BaseActivity provides.
 */
package com.jalrarex.brinenex.chat.activity;

import com.jalrarex.brinenex.activity.BaseActivity;

public class ShowNormalFileActivity extends BaseActivity {
}
