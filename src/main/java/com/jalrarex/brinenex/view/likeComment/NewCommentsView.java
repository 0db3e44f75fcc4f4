/*
 * Previews up to three comments and an optional "all comments (n)" row. The constructor inflates
 * the layout, binds the count row and creates three hidden NewCommentView rows once. showComments
 * reuses those rows: it copies the list, fills and shows the first rows and hides the rest.
 * setCommentsCount decides whether the count row appears. The count row's listener and the stored
 * callback both hang off this view.
 */
package com.jalrarex.brinenex.view.likeComment;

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
    CommentClickCallback callback;
    private Context context;
    /**
     * This holds a copy of the last non-empty list passed to showComments. An empty call leaves it
     * unchanged.
     */
    private List<CommentVO> comments = new ArrayList<CommentVO>();
    private List<NewCommentView> commentViews = new ArrayList<NewCommentView>();
    private LinearLayout container;
    private TextView newCountText, commentsCountView, tipView;
    private View countLayout;

    public NewCommentsView(Context context) {
        super(context, null);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout, this, true);
        bindViews();
    }

    public NewCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout, this, true);
        bindViews();
    }

    private void bindViews() {
        tipView = (TextView) findViewById(R.id.comment_tip_view);
        container = (LinearLayout) findViewById(R.id.comments_contianer);
        newCountText = (TextView) findViewById(R.id.comment_new_count_text);
        commentsCountView = (TextView) findViewById(R.id.comments_count_view);
        countLayout = findViewById(R.id.comments_count_layout);
        // countClickListener is a field initialiser, so it is already set when the constructor
        // body calls bindViews.
        countLayout.setOnClickListener(countClickListener);
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(VERTICAL);
        addCommentViews();
    }

    private void addCommentViews() {
        // This 3 must match the cap in showComments and the hide loop there. A larger value
        // elsewhere would make commentViews.get go out of range.
        for (int i = 0; i < 3; i++) {
            NewCommentView view = new NewCommentView(context);
            view.setVisibility(GONE);
            container.addView(view);
            commentViews.add(view);
        }
    }

    private View.OnClickListener countClickListener = new CountClickListener(this);

    public void setComments(List<CommentVO> data) {
        // -1 tells showComments to leave the count row untouched.
        showComments(data, -1);
    }

    public void showComments(List<CommentVO> data, int commentsCount) {
        if (data != null && data.size() > 0) {
            comments.clear();
            comments.addAll(data);
            int commentCount = 0;
            // This caps the shown count at three. With 5 comments, rows 0 to 2 are filled. With 2
            // comments, rows 0 and 1 are filled and row 2 is hidden.
            if (comments.size() > 3) {
                commentCount = 3;
            } else {
                commentCount = comments.size();
            }
            View lastView = null;
            for (int i = 0; i < commentCount; i++) {
                lastView = commentViews.get(i);
                commentViews.get(i).setData(comments.get(i));
                commentViews.get(i).setVisibility(VISIBLE);
            }
            // The bottom line inside the last filled row is made visible. lastView is non-null
            // here because the list had at least one item.
            if (lastView != null) {
                View viewLine = lastView.findViewById(R.id.cmt_ietm_btm_line);
                viewLine.setVisibility(VISIBLE);
            }
            for (int j = commentCount; j < 3; j++) {
                commentViews.get(j).setVisibility(GONE);
            }
            // A count is applied only when one is given, which the setComments path never does.
            if (commentsCount > -1)
                setCommentsCount(commentsCount);
        } else {
            // An empty or null list hides the count row and all three rows and clears the
            // new-count text.
            newCountText.setText("");
            countLayout.setVisibility(GONE);
            for (NewCommentView view : commentViews)
                view.setVisibility(GONE);
        }
    }

    public void setCommentsCount(int count) {
        // The count row appears only above three, because up to three comments already show
        // inline. For example, 7 shows the label with (7), while 3 hides the row and sets the
        // plain label.
        if (count > 3) {
            countLayout.setVisibility(VISIBLE);
            commentsCountView.setText("全部的评论(" + count + ")");
        } else {
            countLayout.setVisibility(GONE);
            commentsCountView.setText("评论");
        }
    }

    public void setCommentClickCallback(CommentClickCallback callback) {
        this.callback = callback;
    }

    public interface CommentClickCallback {

        public void onCommentsClick();
    }

}
