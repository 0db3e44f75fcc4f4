package com.jalrarex.common.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities: an AppCompatActivity with an action bar.
 */
public class AdjustedRequestCodeActionBarActivity extends AppCompatActivity {
}
