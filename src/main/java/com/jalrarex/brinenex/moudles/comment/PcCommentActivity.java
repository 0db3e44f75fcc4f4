/*
 * Hosts a PcCommentFragment that shows one comment. The fragment is built from the url, the
 * parcelable comment, the editable flag and the add-new-comment flag read from the launching
 * intent. The screen is editable when the intent says so or when the comment's user_id matches the
 * current user's id. Only an editable screen inflates the custom action bar, whose status view and
 * more button open the fragment's retry and menu dialogs. The fragment's callback shows or hides
 * the status view and closes the activity when the comment is deleted. On finish, any result
 * intent the fragment builds is filled with counts, liked state and url and returned as RESULT_OK.
 */
package com.jalrarex.brinenex.moudles.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.util.ViewUtils;

import java.io.Serializable;

public class PcCommentActivity extends BaseActivity {

    public static final String EXTRA_COMMENT_VO = PcCommentActivity.class.getName() + "_comment";

    public static final String EXTRA_COMMENT_URL = PcCommentActivity.class.getName() + "_comment_url";

    public static final String EXTRA_EDITABLE = PoiCommentEditActivity.class.getName() + "_editable";

    public static final String EXTRA_REQUEST_ADD_NEW_COMMENT = PcCommentActivity.class.getName() + "_add_comment";

    public static final String EXTRA_ADDITIONAL_SERIALIZABLE_DATA = PoiCommentEditActivity.class.getName() + "_add_data";

    //----------------------------- view ------------------------------------------------------

    private View mStatus;

    /**
     * Assigned only in setCustomActionBar when the screen is editable, so it stays null otherwise.
     */
    private View mMoreView;

    //------------------------------ data ------------------------------------------------------

    private PoiCommentVO mPoiCommentVO;

    private String mPoiComemntUrl;

    private boolean mEditable;

    /**
     * Comes from the intent or, on recreation, from the saved state. Here it is only carried
     * through onSaveInstanceState.
     */
    private Serializable mExtraData;

    private PcCommentFragment mPcCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPoiComemntUrl = intent.getStringExtra(EXTRA_COMMENT_URL);
        mPoiCommentVO = intent.getParcelableExtra(EXTRA_COMMENT_VO);
        boolean addNewData = intent.getBooleanExtra(EXTRA_REQUEST_ADD_NEW_COMMENT, false);
        mExtraData = intent.getSerializableExtra(EXTRA_ADDITIONAL_SERIALIZABLE_DATA);
        mEditable = intent.getBooleanExtra(EXTRA_EDITABLE, false);
        // The current user owning the comment makes the screen editable even when the intent's
        // flag was false.
        if (BrinenexApplication.getUser_2() != null && mPoiCommentVO != null) {
            if (mPoiCommentVO.user_id == BrinenexApplication.getUser_2().getId()) {
                mEditable = true;
            }
        }
        // On recreation the saved value replaces the one read from the intent.
        if (savedInstanceState != null) {
            mExtraData = savedInstanceState.getSerializable(EXTRA_ADDITIONAL_SERIALIZABLE_DATA);
        }
        // mEditable must be final before these calls: setCustomActionBar creates mStatus and
        // mMoreView only when editable, and initView uses them under the same check.
        setContentView(R.layout.pc_comment_activity_layout);
        setCustomActionBar();
        setTitle("印象详情");
        initView();

        // A new fragment is built on every onCreate, and the replace below swaps it into the
        // container under a fixed tag.
        mPcCommentFragment = new PcCommentFragment.Builder()
                .url(mPoiComemntUrl)
                .commentVo(mPoiCommentVO)
                .editable(mEditable)
                .requestAddNewComment(addNewData)
                .commentDeletedCallback(new PcCommentFragment.CommentDeletedCallback() {
                    @Override
                    public void onCommentDeleted() {
                        finish();
                    }

                    @Override
                    public void onGetCommentStatus(boolean gone) {
                        mStatus.setVisibility(gone ? View.GONE : View.VISIBLE);
                    }
                })
                .build();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pc_comment_frag_container, mPcCommentFragment, PcCommentActivity.class.getName() + "_pc_frag").commit();
    }

    private void setCustomActionBar() {
        // set custom view
        if (mEditable) {
            View customView = LayoutInflater.from(this).inflate(R.layout.pc_comment_activity_title_layout, null);
            mStatus = customView.findViewById(R.id.pc_comment_status_view);
            mMoreView = customView.findViewById(R.id.more);
            // The custom view is 120 units wide as converted by ViewUtils.getPixels, fills the
            // bar's height and sits at the top right.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewUtils.getPixels(120.0F), ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            getSupportActionBar().setCustomView(customView, params);
        }
    }

    private void initView() {
        updateTitleView();
    }

    /**
     * Does nothing when the screen is not editable, because the views it wires exist only in that
     * case.
     */
    public void updateTitleView() {
        if (mEditable) {
            mMoreView.setVisibility(View.VISIBLE);
            mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPcCommentFragment.showMenuDialog();
                }
            });
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPcCommentFragment.showRetryDialog();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_ADDITIONAL_SERIALIZABLE_DATA, mExtraData);
        outState.putString(EXTRA_COMMENT_URL, mPoiComemntUrl);
    }

    @Override
    public void finish() {
        // If the fragment builds no intent, no result is set and the caller receives the default
        // canceled result.
        Intent resultIntent = mPcCommentFragment.buildResultIntent();
        if (resultIntent != null) {
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, mPcCommentFragment.getCommentCount());
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKES_COUNT, mPcCommentFragment.getLikesCount());
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKED, mPcCommentFragment.getLiked());
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, mPoiComemntUrl);
            setResult(RESULT_OK, resultIntent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Passes this activity to ConnectionManager.cancel before the usual teardown runs.
        ConnectionManager.cancel(this);
        super.onDestroy();
    }
}
