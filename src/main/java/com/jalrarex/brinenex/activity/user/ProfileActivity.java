/*
 * Hosts a single ProfileFragment for one user, chosen by the string EXTRA_HX_UID or, when that is
 * empty, by the int EXTRA_UID. Back presses reach the fragment first, and finishing returns the
 * fragment's follow state under EXTRA_IS_FOLLOW with RESULT_OK.
 */
package com.jalrarex.brinenex.activity.user;

import android.content.Intent;
import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.fragment.user.ProfileFragment;
import com.jalrarex.brinenex.logic.ProfileListener;
import com.jalrarex.brinenex.util.StringUtils;

public class ProfileActivity extends BaseActivity {
    public static final String EXTRA_UID = ProfileActivity.class.getName() + "_uid";
    public static final String EXTRA_HX_UID = ProfileActivity.class.getName() + "_hx_uid";
    public static final String EXTRA_IS_FOLLOW = ProfileActivity.class.getName() + "_is_follow";

    private static final String PROFILE_FRAGMENT_TAG = ProfileActivity.class.getName() + "_profile";

    private int uid;
    private String hxUid;
    private ProfileFragment profileFragment;
    private ProfileListener profileListener = new ProfileListener() {
        @Override
        public void onBack(boolean isFollow) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个人");

        uid = getIntent().getIntExtra(EXTRA_UID, -1);
        hxUid = getIntent().getStringExtra(EXTRA_HX_UID);
        // After a recreation the fragment manager already holds the fragment under this tag, so it
        // is looked up before a new one is made.
        profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(PROFILE_FRAGMENT_TAG);
        boolean restored = profileFragment != null;
        if (restored) {
            // The fragment manager has already restored the fragment; reuse it.
        } else if (!StringUtils.isEmpty(hxUid)) {
            profileFragment = ProfileFragment.newInstanceWithHxUid(hxUid);
        } else {
            profileFragment = ProfileFragment.newInstance(uid);
        }
        // The listener is set on every path, a restored fragment included.
        profileFragment.setProfileListener(profileListener);
        setContentView(R.layout.profile_activity_layout);

        // Only a newly created fragment goes through this transaction; a restored one is already
        // attached under PROFILE_FRAGMENT_TAG.
        if (!restored) {
            getSupportFragmentManager().beginTransaction().a(R.id.profile_activity_content, profileFragment, PROFILE_FRAGMENT_TAG).a();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back; the activity closes only when it
        // declines.
        if (!profileFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every finish, a back press included, reports RESULT_OK with the fragment's current
        // follow state.
        Intent data = new Intent();
        data.putExtra(EXTRA_IS_FOLLOW, profileFragment.getFollowState());
        setResult(RESULT_OK, data);
        super.finish();
    }
}
