/*
 * Hosts a CommentAllFragment that lists, creates and deletes comments for one comment URL, and
 * returns what changed to the caller. The URL and the starting comment count come from the
 * launching intent, with the saved instance state as a fallback. The fragment does no networking
 * itself: every load, create and delete goes through mCommentHandleCallBack, which calls
 * CommentConnectionManager with mCommentUrl. When the screen closes, finish() asks the fragment
 * how many comments changed. If any did, it packs the new total, the newest comments and the
 * deleted ids into the result intent.
 */
package com.jalrarex.brinenex.moudles.comment;

import android.content.Intent;
import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.CommentConnectionManager;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.comment.fragment.CommentAllFragment;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.List;

public class CommentAllActivity extends BaseActivity {
    public static final String COMMENT_URL = "comment_url";
    public static final String COMMENT_DEL_LIST = "comment_del_list";
    public static final String COMMENT_NEWEST_LIST = "comment_newest_list";
    public static final String COMMENT_CHANGE_NUM = "comment_change_num";
    private String mCommentUrl;
    private int mCommentTotalCount;
    private CommentAllFragment mCommentAllFragment;

    /**
     * Turns the fragment's requests into CommentConnectionManager calls, all aimed at mCommentUrl
     * and tied to this activity as the context.
     */
    private CommentAllFragment.CommentHandleCallBack mCommentHandleCallBack = new CommentAllFragment.CommentHandleCallBack() {
        @Override
        public void getTotalCommentCount(HttpResponseHandler<Integer> loadCallback) {

        }

        @Override
        public void loadCommentVo(int startId, HttpResponseHandler<List<CommentVO>> handler) {
            CommentConnectionManager.getComments(CommentAllActivity.this, mCommentUrl, startId, handler);
        }

        @Override
        public void destroyComment(int commentId, HttpResponseHandler<String> handler) {
            // The user from getUser_2() is dereferenced directly, so deleting needs a signed-in
            // user; a null user would throw before any request is sent.
            CommentConnectionManager.deleteComment(CommentAllActivity.this, mCommentUrl, commentId, BrinenexApplication.getUser_2().auth_token, handler);
        }

        @Override
        public void newComment(String comment, int toCommentId, int replyTo, HttpResponseHandler<String> handler) {
            // Like delete, creating a comment sends the signed-in user's auth token; toCommentId
            // and replyTo are passed through unchanged from the fragment.
            CommentConnectionManager.createComment(CommentAllActivity.this, mCommentUrl, toCommentId, comment, replyTo, BrinenexApplication.getUser_2().auth_token, handler);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.comment_all_title);
        setContentView(R.layout.comment_all_layout);

        // Intent extras are read first; the saved state is used only when the URL is empty or the
        // count is 0, so a non-empty intent value always wins.
        mCommentUrl = getIntent().getStringExtra(COMMENT_URL);
        mCommentTotalCount = getIntent().getIntExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, 0);
        if (StrUtils.isEmpty(mCommentUrl) && savedInstanceState != null && savedInstanceState.containsKey(COMMENT_URL)) {
            mCommentUrl = savedInstanceState.getString(COMMENT_URL);
        }
        if (mCommentTotalCount == 0 && savedInstanceState != null && savedInstanceState.containsKey(BaseWebViewActivity.EXTRA_COMMENT_COUNT)) {
            mCommentTotalCount = savedInstanceState.getInt(BaseWebViewActivity.EXTRA_COMMENT_COUNT);
        }

        // After recreation the FragmentManager has already restored the fragment, so it is looked
        // up first; adding a second instance would stack duplicate lists.
        mCommentAllFragment = (CommentAllFragment) getSupportFragmentManager().findFragmentById(R.id.comment_all_container);
        boolean isNewFragment = mCommentAllFragment == null;
        if (isNewFragment) {
            mCommentAllFragment = CommentAllFragment.newInstance(mCommentUrl, CommentAllFragment.TYPE_JOURNAL);
        }
        // The callback is a plain field that is not saved with the fragment, so it is attached
        // again on every onCreate, for new and restored fragments alike.
        mCommentAllFragment.setCommentHandleCallBack(mCommentHandleCallBack);
        if (isNewFragment) {
            getSupportFragmentManager().beginTransaction().add(R.id.comment_all_container, mCommentAllFragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMMENT_URL, mCommentUrl);
        outState.putInt(BaseWebViewActivity.EXTRA_COMMENT_COUNT, mCommentTotalCount);
    }

    /**
     * A result is set only when the fragment reports a nonzero change; otherwise the caller gets
     * the default canceled result. For example, a total of 10 with a change of 3 reports a count
     * of 13.
     */
    public void finish() {
        int numChange = mCommentAllFragment.getCommentChangeCount();
        if (numChange != 0) {
            Intent intent = new Intent();
            intent.putExtra(COMMENT_CHANGE_NUM, numChange);
            intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, mCommentTotalCount + numChange);
            intent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, mCommentUrl);
            intent.putParcelableArrayListExtra(COMMENT_NEWEST_LIST, mCommentAllFragment.getNewestCommentList());
            intent.putStringArrayListExtra(COMMENT_DEL_LIST, mCommentAllFragment.getCommentDeleteList());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests that the callbacks above started with this activity as their
        // context, before the activity goes away.
        ConnectionManager.cancel(this);
        super.onDestroy();
    }
}
