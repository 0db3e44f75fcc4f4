/*
 * Shows a user's profile through a ProfileFragment, picking the user by a string id when one is
 * given and otherwise by an int id. Through a request callback the fragment can hide or restore
 * the action bar. On finish, the fragment's follow state for the other user is returned to the
 * caller as the result.
 */
package com.jalrarex.brinenex.moudles.user;

import android.content.Intent;
import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.logic.IFragmentRequestCallback;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.user.fragment.ProfileFragment;
import com.jalrarex.brinenex.util.StrUtils;

public class ProfileActivity extends BaseActivity {

    /**
     * Callers supply these extras, and the caller reads RESULT_EXTRA_FOLLOW_STATE back from the
     * result intent.
     */
    public static final String EXTRA_UID = ProfileActivity.class.getName() + "_uid";
    public static final String EXTRA_HX_UID = ProfileActivity.class.getName() + "_hx_uid";
    public static final String RESULT_EXTRA_FOLLOW_STATE = ProfileActivity.class.getName() + "_is_follow";
    private static final String FRAG_TAG_PROFILE = ProfileActivity.class.getName() + "_profile";

    private int mUid;
    private String mHxUid;
    private ProfileFragment mProfileFragment;

    /**
     * The fragment calls these to enter or leave full screen, which hides or shows the action bar
     * without animation.
     */
    private IFragmentRequestCallback mFragmentRequestCallback = new IFragmentRequestCallback() {
        @Override
        public void requestFullScreen() {
            toggleActionBarWithNoAnimation(false);
        }

        @Override
        public void cancelFullScreen() {
            toggleActionBarWithNoAnimation(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个人");
        // The value is -1 when the extra is absent.
        mUid = getIntent().getIntExtra(EXTRA_UID, -1);
        mHxUid = getIntent().getStringExtra(EXTRA_HX_UID);
        // The string id wins whenever it is non-empty, and the int id is used only otherwise.
        if(!StrUtils.isEmpty(mHxUid)){
            mProfileFragment = ProfileFragment.createInstanceOfUser(mHxUid);
        }else{
            mProfileFragment = ProfileFragment.createInstanceOfUser(mUid);
        }
        // The callback is set before the fragment is added, so it is in place before the fragment
        // runs.
        mProfileFragment.setRequestCallback(mFragmentRequestCallback);
        setContentView(R.layout.profile_activity_layout);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.profile_activity_content, mProfileFragment, FRAG_TAG_PROFILE)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (mProfileFragment.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Every finish, including a back press, reports RESULT_OK with the current follow state.
        intent.putExtra(RESULT_EXTRA_FOLLOW_STATE, mProfileFragment.getFollowStateOfOtherUser());
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
