/*
 * Activity for showing a file; it holds a file and a progress bar but defines no methods of its
 * own.
 */
package com.jalrarex.brinenex.moudles.chat.activity;

import android.widget.ProgressBar;

import com.jalrarex.brinenex.moudles.base.BaseActivity;

import java.io.File;

/**
 * 显示文件
 */
public class ShowNormalFileActivity extends BaseActivity {
    private File file;
    private ProgressBar progressBar;
}
