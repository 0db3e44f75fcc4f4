/*
 * Shows one comment's detail in a PcCommentFragment built from intent extras, and sends updated
 * counts back to the caller when closed. onCreate reads the URL, comment, add-comment flag, extra
 * data and editable flag, sets up the title bar, then hands them to the fragment builder along
 * with a callback to this activity. In editable mode a custom view holding a status control and a
 * more button is placed in the action bar, and both get click listeners. finish copies the
 * fragment's comment count, like count and liked state onto the result intent the fragment
 * supplies.
 */
package com.jalrarex.brinenex.activity.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.activity.web.BaseWebViewActivity;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.util.DensityUtil;

import java.io.Serializable;

/**
 * 展示单条印象详情
 */
public class PcCommentActivity extends BaseActivity {

    public static final String COMMENT_URL_EXTRA = PcCommentActivity.class.getName() + "_comment_url";
    public static final String COMMENT_EXTRA = PcCommentActivity.class.getName() + "_comment";
    /**
     * This key and ADD_DATA_EXTRA are built from PoiCommentEditActivity's class name, so callers
     * must use these constants rather than derive keys from this class.
     */
    public static final String EDITABLE_EXTRA = PoiCommentEditActivity.class.getName() + "_editable";
    public static final String ADD_COMMENT_EXTRA = PcCommentActivity.class.getName() + "_add_comment";
    public static final String ADD_DATA_EXTRA = PoiCommentEditActivity.class.getName() + "_add_data";

    PcCommentFragment commentFragment;

    private boolean editable;

    View statusView;
    private View moreButton;

    /**
     * Carried across recreation through onSaveInstanceState and restored in onCreate.
     */
    private Serializable addData;

    private String commentUrl;
    private PoiCommentVO comment;

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        commentUrl = getIntent().getStringExtra(COMMENT_URL_EXTRA);
        comment = getIntent().getParcelableExtra(COMMENT_EXTRA);
        boolean addComment = getIntent().getBooleanExtra(ADD_COMMENT_EXTRA, false);
        addData = getIntent().getSerializableExtra(ADD_DATA_EXTRA);
        editable = getIntent().getBooleanExtra(EDITABLE_EXTRA, false);

        // On recreation the saved value replaces the intent's value, and becomes null if nothing
        // was saved under the key.
        if (savedInstancesState != null) {
            addData = savedInstancesState.getSerializable(ADD_DATA_EXTRA);
        }

        setContentView(R.layout.pc_comment_activity_layout);

        // Must run before setupViews: it assigns statusView and moreButton, which
        // setupClickListeners uses under the same editable check; with editable false neither is
        // touched.
        initActionBarView();

        setTitle("印象详情");

        setupViews();

        commentFragment = new PcCommentFragment.Builder()
                .setCommentUrl(commentUrl)
                .setComment(comment)
                .setEditable(editable)
                .setAddComment(addComment)
                .setCallback(new PcCommentFragmentCallback(this))
                .build();
        // replace swaps whatever the container holds for the newly built fragment, tagged with
        // this class name.
        getSupportFragmentManager().beginTransaction().replace(R.id.pc_comment_frag_container, commentFragment,
                PcCommentActivity.class.getName() + "_pc_frag").commit();
    }

    private void initActionBarView() {
        if (editable) {
            View titleView = LayoutInflater.from(this).inflate(R.layout.pc_comment_activity_title_layout, null);
            statusView = titleView.findViewById(R.id.pc_comment_status_view);
            moreButton = titleView.findViewById(R.id.more);

            // The custom title view is 120dp wide and the full action bar height.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(DensityUtil.dp2px(120.0F),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.a = Gravity.RIGHT | Gravity.TOP;
            g().a(titleView, params);
        }
    }

    private void setupViews() {
        setupClickListeners();
    }

    public void setupClickListeners() {
        if (editable) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new MoreClickListener(this));

            statusView.setVisibility(View.VISIBLE);
            statusView.setOnClickListener(new StatusClickListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ADD_DATA_EXTRA, addData);
        outState.putString(COMMENT_URL_EXTRA, commentUrl);
    }

    @Override
    public void finish() {
        Intent resultIntent = commentFragment.getResultIntent();
        // With no result intent from the fragment nothing is set and the caller gets the default
        // result; the extra keys are the ones defined on BaseWebViewActivity.
        if (resultIntent != null) {
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, commentFragment.getCommentCount());
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKES_COUNT, commentFragment.getLikeCount());
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKED, commentFragment.isLiked());
            resultIntent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, commentUrl);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        RequestManager.cancel(this);
        super.onDestroy();
    }
}
