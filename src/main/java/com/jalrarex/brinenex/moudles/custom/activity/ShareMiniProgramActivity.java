/*
 * An empty activity: onCreate only calls the superclass and sets no content view, so the screen
 * shows nothing.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class ShareMiniProgramActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
