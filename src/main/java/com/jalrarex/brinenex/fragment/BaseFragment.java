/*
 * Base class for the app's fragments; both overrides only forward to Fragment, leaving launch
 * behaviour unchanged.
 */
package com.jalrarex.brinenex.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
}
