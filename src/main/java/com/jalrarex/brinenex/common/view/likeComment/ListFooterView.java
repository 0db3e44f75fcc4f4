/*
 * Builds a list footer from an optional summary, a likes row, the newest comments, a related-items
 * block and a blank spacer, and forwards data and callbacks to those children. The constructor
 * flags decide which children are attached. The like and comment rows start hidden, and
 * setMoreData with a like-and-comment result makes them visible. The other setMoreData overload
 * fetches likes and comments by plan id for a logged-in user and fills the rows without changing
 * their visibility.
 */
package com.jalrarex.brinenex.common.view.likeComment;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.LikedClickCallback;
import com.jalrarex.brinenex.connection.LikeAndCommentConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.model.VO.FindLikeAndCommentVO;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class ListFooterView extends LinearLayout {

    private Context mContext;

    private UserLikesView mLikeView;

    private NewCommentsView mCommentsView;

    /**
     * Keeps the constructor flag, because the summary view is created either way but is attached
     * only when this is true.
     */
    private boolean mHasSummary;

    private FooterSummaryView mFooterSummaryView;

    private DiscoveryOtherView mDiscoveryOtherView;

    private View mFooterView;

    public ListFooterView(Context context, boolean hasSummary, boolean show) {
        super(context, null);
        this.mContext = context;
        initView(hasSummary, show);
    }

    /**
     * Children are attached in this order: summary, likes, comments, related items, then spacer.
     * When show is true only the summary and the spacer are attached, yet the other children are
     * still created and later calls still update them.
     */
    private void initView(boolean hasSummary, boolean show) {
        mLikeView = new UserLikesView(mContext, R.color.common_empty_color);
        mCommentsView = new NewCommentsView(mContext);

        mDiscoveryOtherView = new DiscoveryOtherView(mContext);
        mFooterSummaryView = new FooterSummaryView(mContext);

        mFooterView = new View(mContext);
        // The spacer starts ViewUtils.getPixels(80) tall, and increaseFooterHeight adds to that
        // height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.getPixels(80));
        mFooterView.setLayoutParams(params);

        // AbsListView params let this view sit directly in a list as a footer.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);

        mHasSummary = hasSummary;
        if (hasSummary) {
            addView(mFooterSummaryView);
        }

        if (!show) {
            addView(mLikeView);
            addView(mCommentsView);
            addView(mDiscoveryOtherView);
        }

        addView(mFooterView);
        setBackgroundColor(ViewUtils.getColor(getResources(), R.color.common_empty_color));

        mLikeView.setVisibility(GONE);
        mCommentsView.setVisibility(GONE);
    }

    /**
     * Heights add up across calls. After increaseFooterHeight(20) is called twice, the spacer is
     * getPixels(80) plus two getPixels(20).
     */
    public void increaseFooterHeight(int increaseHeight){
        LayoutParams layoutParams = (LayoutParams) mFooterView.getLayoutParams();
        layoutParams.height += ViewUtils.getPixels(increaseHeight);
        mFooterView.setLayoutParams(layoutParams);
    }

    /**
     * A null like-and-comment result leaves both rows as they are, but the related-items block is
     * still loaded from discoverUrl.
     */
    public void setMoreData(String discoverUrl, FindLikeAndCommentVO findLikeAndCommentVO, String fromUserName, int fromUserId) {
        if (findLikeAndCommentVO != null) {
            if (mLikeView != null) {
                if (Utils.emptyCollection(findLikeAndCommentVO.likes)) {
                    mLikeView.setVisibility(GONE);
                } else {
                    mLikeView.setVisibility(VISIBLE);
                }
                // The likes view receives the data whether or not the like list is empty.
                mLikeView.setData(discoverUrl, findLikeAndCommentVO);
            }
            if (Utils.emptyCollection(findLikeAndCommentVO.newest)) {
                mCommentsView.setVisibility(GONE);
            } else {
                mCommentsView.setVisibility(VISIBLE);
                mCommentsView.setComments(findLikeAndCommentVO.newest);
            }
        }
        if (mDiscoveryOtherView != null)
            mDiscoveryOtherView.setData(discoverUrl, fromUserName, fromUserId);
    }

    public void changeLiked(){
        if (mLikeView != null) {
            mLikeView.changeLiked();
        }
    }

    /**
     * The related-items block is hidden first, even when no user is logged in and no request is
     * made.
     */
    public void setMoreData(final int serverPlanId) {
        mDiscoveryOtherView.setVisibility(GONE);
        if (BrinenexApplication.getUser_2() == null)
            return;
        LikeAndCommentConnectionManager.getJournalLikeAndComment(mContext, serverPlanId, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<FindLikeAndCommentVO>() {
            @Override
            public void onSuccess(int statusCode, FindLikeAndCommentVO findLikeAndCommentVO) {
                if (findLikeAndCommentVO != null) {
                    // The URL passed to the likes view is built from the plan id, for example
                    // /journals/42 for id 42.
                    String discoverUrl = "/journals/" + serverPlanId;
                    if (mLikeView != null) {
                        mLikeView.setData(discoverUrl, findLikeAndCommentVO);
                    }
                    // Comments are replaced only when the list is non-empty, so an empty result
                    // keeps the earlier comments.
                    if (findLikeAndCommentVO.newest != null && findLikeAndCommentVO.newest.size() > 0) {
                        mCommentsView.setComments(findLikeAndCommentVO.newest);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {

            }
        });

    }

    /**
     * Without the summary flag the summary view is not attached, so the text is dropped.
     */
    public void setSummary(String summary) {
        if (mHasSummary && mFooterSummaryView != null) {
            mFooterSummaryView.setSummary(summary);
        }
    }

    public void setCommentVOListData(List<CommentVO> commentVOList, int count) {
        mCommentsView.setComments(commentVOList, count);
    }

    public void setCommentVOListData(List<CommentVO> commentVOList) {
        mCommentsView.setComments(commentVOList);
    }

    public void setCommentCount(int total) {
        mCommentsView.setCommentsCount(total);
    }

    public void setCommentClickCallBack(NewCommentsView.CommentClickCallback commentClickCallback) {
        if (mCommentsView != null)
            mCommentsView.setCommentClickCallback(commentClickCallback);
    }

    public void setLikeClickCallback(LikedClickCallback likeClickCallback) {
        if (mLikeView != null)
            mLikeView.setLikedClickCallback(likeClickCallback);
    }

    /**
     * Nothing happens when no user is logged in.
     */
    public void changeLikedByCurUser(boolean liked) {
        if (mLikeView != null && BrinenexApplication.getUser_2() != null) {
            mLikeView.liked(liked);
        }
    }
}
