/*
 * Shows up to three comment rows in a vertical layout, plus a tappable "all comments" bar when the
 * total count exceeds three. The constructors inflate the layout and call initView. initView binds
 * the child views and builds a fixed pool of hidden NewCommentView rows. setComments reuses that
 * pool on every call: it fills the first rows, hides the rest and can pass the total count on to
 * setCommentsCount. A tap on the count bar is forwarded to the CommentClickCallback, if one is
 * set.
 */
package com.jalrarex.brinenex.common.view.likeComment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.CommentVO;

import java.util.ArrayList;
import java.util.List;

public class NewCommentsView extends LinearLayout {
    private TextView mCountTipView;

    private LinearLayout mContainer;

    /**
     * Holds its own copy of the last non-empty list given to setComments; it is cleared and
     * refilled on each such call.
     */
    private List<CommentVO> mCommentVoList = new ArrayList<>();
    /**
     * Pool of COMMENTS_LIMIT rows, created once; row i always displays comment i of the current
     * list.
     */
    private List<NewCommentView> mNewCommentViewList = new ArrayList<>();

    private Context mContext;

    public NewCommentsView(Context context) {
        super(context, null);
        mContext = context;
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // initView needs before its findViewById lookups.
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout, this, true);
        initView();
    }

    public NewCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout, this, true);
        initView();
    }

    private TextView mCommentTipView;
    private TextView mCommentCountView;
    private View mCommentAllLayout;

    private void initView() {
        mCountTipView = (TextView) findViewById(R.id.comment_tip_view);
        mContainer = (LinearLayout) findViewById(R.id.comments_contianer);
        mCommentTipView = (TextView) findViewById(R.id.comment_new_count_text);
        mCommentCountView = (TextView) findViewById(R.id.comments_count_view);
        mCommentAllLayout = findViewById(R.id.comments_count_layout);
        // Field initializers run before the constructor body, so this listener already exists when
        // initView registers it.
        mCommentAllLayout.setOnClickListener(mCommentViewOnClickListener);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        initCommentsViewList();
    }

    private void initCommentsViewList() {
        NewCommentView commentView;
        // Rows start hidden and only setComments makes them visible, so an unfilled view shows no
        // empty rows.
        for (int i = 0; i < COMMENTS_LIMIT; i++) {
            commentView = new NewCommentView(mContext);
            commentView.setVisibility(View.GONE);
            mContainer.addView(commentView);
            mNewCommentViewList.add(commentView);
        }
    }

    private OnClickListener mCommentViewOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mCommentClickCallback != null) {
                mCommentClickCallback.clickComment();
            }
        }
    };

    private CommentClickCallback mCommentClickCallback;

    /**
     * Also the threshold above which setCommentsCount shows the "all comments" bar.
     */
    public static final int COMMENTS_LIMIT = 3;

    public void setComments(List<CommentVO> commentVoList) {
        // A count of -1 tells the two-argument overload to leave the count bar as it is.
        setComments(commentVoList, -1);
    }

    public void setComments(List<CommentVO> commentVoList, int commentsCount) {
        // On a null or empty list, the tip text is cleared and the bar and every row are hidden;
        // the stored list is left untouched.
        if (commentVoList == null || commentVoList.size() <= 0) {
            mCommentTipView.setText("");
            mCommentAllLayout.setVisibility(View.GONE);
            for (NewCommentView newCommentView : mNewCommentViewList) {
                newCommentView.setVisibility(View.GONE);
            }
            return;
        }
        mCommentVoList.clear();
        mCommentVoList.addAll(commentVoList);
        // Caps the rows to fill, e.g. 5 comments fill 3 rows and 2 comments fill 2.
        int size = mCommentVoList.size() > COMMENTS_LIMIT ? COMMENTS_LIMIT : mCommentVoList.size();
        View lastCommentView = null;
        for (int i = 0; i < size; i += 1) {
            lastCommentView = mNewCommentViewList.get(i);
            mNewCommentViewList.get(i).setData(mCommentVoList.get(i));
            mNewCommentViewList.get(i).setVisibility(View.VISIBLE);
        }
        // Show the bottom line of the last visible comment
        if (lastCommentView != null) {
            lastCommentView.findViewById(R.id.cmt_ietm_btm_line).setVisibility(View.VISIBLE);
        }

        // Hides the rows the new list does not reach, e.g. with size 2 only row index 2 is hidden.
        for (int i = size; i < COMMENTS_LIMIT; i += 1) {
            mNewCommentViewList.get(i).setVisibility(View.GONE);
        }
        // Any count of 0 or more updates the bar; -1 skips it.
        if (commentsCount > -1) {
            setCommentsCount(commentsCount);
        }
    }

    public void setCommentsCount(int commentsCount) {
        // For example, a count of 3 hides the bar and sets the plain label, while 7 shows the bar
        // with "(7)" in its text.
        if (commentsCount > COMMENTS_LIMIT) {
            mCommentAllLayout.setVisibility(VISIBLE);
            mCommentCountView.setText("全部的评论(" + commentsCount + ")");

        } else {
            mCommentAllLayout.setVisibility(View.GONE);
            mCommentCountView.setText("评论");
        }
    }

    public void setCommentClickCallback(CommentClickCallback commentClickCallback) {
        mCommentClickCallback = commentClickCallback;
    }

    public interface CommentClickCallback {
        public void clickComment();
    }
}
