/*
 * Shows the full comment list for one comment URL inside a CommentListFragment and reports changes
 * back to the caller. onCreate takes the URL and starting count from the intent, falling back to
 * saved state, and onSaveInstanceState writes both back under the same keys. When the screen
 * closes, finish asks the fragment how many comments changed and, if any did, returns the new
 * total, the URL and the newest comments as the result.
 */
package com.jalrarex.brinenex.activity.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.web.BaseWebViewActivity;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.fragment.comment.CommentListFragment;
import com.jalrarex.brinenex.util.StringUtils;

/**
 * 展示全部的评论
 */
public class CommentAllActivity extends BaseActivity {

    String commentUrl;
    private int commentCount;
    private CommentListFragment commentFragment;
    private CommentListFragment.CommentListListener commentListener = new  CommentAllListener(this);

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        setTitle(R.string.comment_all_title);
        setContentView(R.layout.comment_all_layout);

        commentUrl = getIntent().getStringExtra("comment_url");
        commentCount = getIntent().getIntExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, 0);
        // The saved state is read only when the intent carries no URL, so an intent value wins
        // over a saved one.
        if(StringUtils.isEmpty((CharSequence) commentUrl)) {
            if(savedInstancesState != null && savedInstancesState.containsKey("comment_url")) {
                commentUrl = savedInstancesState.getString("comment_url");
            }
        }
        // A count of 0 from the intent is treated as missing, so a saved non-zero count replaces
        // it.
        if(commentCount == 0) {
            if(savedInstancesState != null && savedInstancesState.containsKey(BaseWebViewActivity.EXTRA_COMMENT_COUNT)) {
                commentCount = savedInstancesState.getInt(BaseWebViewActivity.EXTRA_COMMENT_COUNT);
            }
        }

        // After recreation the fragment manager has already restored the fragment in this
        // container, so a new one is built only when none is found; this avoids stacking two
        // lists.
        commentFragment = (CommentListFragment) getSupportFragmentManager().findFragmentById(R.id.comment_all_container);
        if (commentFragment == null) {
            commentFragment = CommentListFragment.newInstance(commentUrl, 1);
            f().a().a(R.id.comment_all_container, commentFragment).a();
        }
        // The listener is set on every create, including on a restored fragment, because the
        // listener object belongs to this new activity instance.
        commentFragment.setCommentListener(commentListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("comment_url", commentUrl);
        outState.putInt(BaseWebViewActivity.EXTRA_COMMENT_COUNT, commentCount);
    }

    @Override
    public void finish() {
        int commentChangeNum = commentFragment.getCommentChangeNum();
        // A result is set only when the fragment reports a change; otherwise the caller gets the
        // default result. The returned total is the starting count plus the change, e.g. 10 plus 2
        // gives 12.
        if(commentChangeNum != 0) {
            Intent intent = new Intent();
            intent.putExtra("comment_change_num", commentChangeNum);
            intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, commentChangeNum + commentCount);
            intent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, commentUrl);
            intent.putParcelableArrayListExtra("comment_newest_list", commentFragment.getNewestComments());
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        RequestManager.cancel(this);
        super.onDestroy();
    }
}
