/*
 * Shows a paged list of comments for a journal (TYPE_JOURNAL) or a point comment
 * (TYPE_PC_COMMENT), and lets a logged-in user add, reply to and delete comments. The fragment
 * does no networking itself. The host supplies a CommentHandleCallBack, and the fragment passes it
 * the handler fields that update the UI when responses arrive. onCreateView builds the list
 * through initView and then calls loadComment; each page is appended to mCommentList, which is
 * shared with CommentAllAdapter. A further page loads when the user drags up at the end of the
 * list. Reply and delete requests come back from the adapter through mCommentCallBack; successful
 * adds and deletes adjust mCommentList, mTotalCommentCount and mCommentChangeCount, which the host
 * can read through the public getters.
 */
package com.jalrarex.brinenex.moudles.comment.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.comment.CommentAllAdapter;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 此Fragment用于显示游记及点评的评论内容.
 */
public class CommentAllFragment extends BaseFragment {
    /**
     * Argument keys are prefixed with the class name, so they stay distinct from other keys stored
     * in the same Bundle.
     */
    private static final String COMMENT_URL = CommentAllFragment.class.getName() + "comment_url";
    private static final String TYPE = CommentAllFragment.class.getName() + "type";
    /**
     * Net change made here: plus one for each successful add and minus one for each successful
     * delete. For example, two adds and one delete leave 1. The host reads it through
     * getCommentChangeCount.
     */
    private AtomicInteger mCommentChangeCount = new AtomicInteger(0);

    //游记
    public static final int TYPE_JOURNAL = 1;
    //点评
    public static final int TYPE_PC_COMMENT = 2;

    private LoginDialog mLoginDialog;
    private Activity mActivity;
    private String mCommentUrl;
    private View mView;
    private TextView mListViewEmptyTipView;
    private ProgressBar mLoadingProgressBar;
    private ProgressBar mLoadingMoreProgressBar;
    private TextView mNoMoreCommentsTip;
    /**
     * Cached once in initView, so the hide animation can change the tip's height and later restore
     * it on the same params object.
     */
    private ViewGroup.LayoutParams mNoMoreCommentsTipLayoutParams;
    private ValueAnimator mHideNoMoreCommentTipAnimator;
    /**
     * 0 means the tip has not been measured yet; hideNoMoreCommentsTip captures the real height on
     * its first run.
     */
    private int mNoMoreCommentTipOriginHeight = 0;
    private ListView mListView;
    private CommentAllAdapter mCommentAllAdapter;
    private final ArrayList<CommentVO> mCommentList = new ArrayList<CommentVO>();
    //被删除点评的uuid列表
    private ArrayList<String> mPcCommentDelList = new ArrayList<String>();

    private View mFooterView;
    //列表中含有头部和尾部布局的个数
    private int mListViewHeaderFooterCount;
    /**
     * Latest touch Y, written on every touch event; compared with mDownY in onScroll.
     */
    private float mY;
    /**
     * Y at the last ACTION_DOWN. mY < mDownY means the finger has moved up, which is the only drag
     * direction that can trigger loading the next page.
     */
    private float mDownY;
    /**
     * Last recorded footer state (1 loading, 2 no more, 3 idle). State 2 only shows its tip when
     * this was 1, meaning a load-more request was actually in flight.
     */
    private int mPreFooterViewState;
    /**
     * Stops loadComment from running again. It is set while a request is pending, and also while
     * the "no more comments" tip is visible, so the end of the list cannot trigger new loads until
     * the hide animation finishes.
     */
    private boolean mIsLoadingComments = false;
    /**
     * Server total from the count request, adjusted by one on each successful add or delete; its
     * value decides whether the count header is shown.
     */
    private int mTotalCommentCount;
    private int mTotalPcCommentCount;
    private int mType;

    private boolean mShowEmpty = true;
    private boolean mGrayListItem = false;
    /**
     * 为true则在加载时不显示ListView中间的ProgressBar
     */
    private boolean mNoLoadingProgressBar = false;
    /**
     * 总评论/点评数表头文字
     */
    private TextView mCommentCountTipView;
    /** @see #mCommentCountTipView */
    private boolean mShowCommentCountTipView = false;

    ////////////////////////////////////////////////////////
    //new comment
    private LinearLayout mAddCommentTotalLayout;
    private LinearLayout mAddCommentLayout;
    private EditText mCommentContentText;
    private TextView mNotLoginTipText;
    private TextView mAddCommentBtn;

    /** 被回复的评论VO */
    private CommentVO mToCommentVo;
    //////////////////////////////////////////////

    private CommentHandleCallBack mCommentHandleCallBack;
    /** 在列表创建前请求编辑新评论时的flag, 列表创建后再执行 */
    private boolean mRequestEditNewComment = false;
    /**
     * 为true时滑动列表不会隐藏输入法
     */
    private boolean mBlockScrollToHideInputMethod = false;

    /**
     * @param type  {@link #TYPE_JOURNAL}游记,{@link #TYPE_PC_COMMENT}点评
     */
    public static CommentAllFragment newInstance(String commentUrl, int type) {
        // Type and URL travel in the arguments Bundle, so onCreate can read them back whenever the
        // fragment instance is created.
        final CommentAllFragment commentAllFragment = new CommentAllFragment();
        final Bundle args = new Bundle();
        args.putString(COMMENT_URL, commentUrl);
        args.putInt(TYPE, type);
        commentAllFragment.setArguments(args);
        return commentAllFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommentUrl = getArguments().getString(COMMENT_URL);
        // A missing type reads as 0, which matches neither constant. The fragment then keeps the
        // default flags, and the journal-only tip texts never appear.
        mType = getArguments().getInt(TYPE, 0);

        // Only the point-comment type changes the defaults: it hides the centred loading bar and
        // turns on the total-count header. Journal keeps the defaults.
        switch (mType) {
            case TYPE_PC_COMMENT:
                mGrayListItem = true;
                mShowEmpty = false;
                mShowCommentCountTipView = true;
                mNoLoadingProgressBar = true;
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a fallback context for hideInputMethod when getActivity() returns null.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.comment_all_fragment_layout, container, false);
        initView();
        // A fragment whose view is recreated keeps its mCommentList, so already loaded comments
        // are shown again instead of fetched again.
        if (mCommentList.size() == 0) {
            loadComment();
        }
        // The count is requested only for the point-comment type, and only if the host set the
        // callback before the view was created.
        if (mShowCommentCountTipView && null != mCommentHandleCallBack) {
            mCommentHandleCallBack.getTotalCommentCount(mGetCommentCountResponseHandler);
        }

        return mView;
    }

    private void initView() {
        mListViewEmptyTipView = (TextView) mView.findViewById(R.id.comment_all_empty_tip);
        mLoadingProgressBar = (ProgressBar) mView.findViewById(R.id.comment_all_progressbar);
        mListView = (ListView) mView.findViewById(R.id.comment_all_listview);
        // Inflated without a parent; the ListView attaches it as a footer row.
        mFooterView = View.inflate(getActivity(), R.layout.view_load_more_footer, null);
        mLoadingMoreProgressBar = (ProgressBar) mFooterView.findViewById(R.id.loading_more_view);
        mNoMoreCommentsTip = (TextView) mFooterView.findViewById(R.id.loading_more_no_data);
        mNoMoreCommentsTip.setText(getString(R.string.comment_all_no_data_more));
        mNoMoreCommentsTipLayoutParams = mNoMoreCommentsTip.getLayoutParams();
        // Footer and headers are added before setAdapter, because older ListView versions accept
        // header and footer views only before an adapter is set.
        mListView.addFooterView(mFooterView);

        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnTouchListener(mOnTouchListener);

        mCommentAllAdapter = new CommentAllAdapter(getActivity(), mCommentUrl, mCommentList);
        mCommentAllAdapter.setCommentAddCallback(mCommentCallBack);

        //添加在列表创建前请求加入的头部
        if (mToBeAddedListHeaderViews.size() > 0) {

            for (final View view : mToBeAddedListHeaderViews) {
                mListView.addHeaderView(view);
            }
        }
        // The point-comment type gets a 36dp "评论" header instead of an empty view. Only the
        // journal type shows mListViewEmptyTipView when the adapter is empty.
        if (mType == TYPE_PC_COMMENT) {
            final ListView.LayoutParams listViewParas;

            mListView.setBackgroundColor(getResources().getColor(R.color.common_empty_color));
            mCommentCountTipView = new TextView(getActivity());
            listViewParas = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                    ViewUtils.getPixels(36));
            mCommentCountTipView.setLayoutParams(listViewParas);
            mCommentCountTipView.setGravity(Gravity.BOTTOM);
            mCommentCountTipView.setPadding(ViewUtils.getPixels(16), 0, 0, 0);
            mCommentCountTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mCommentCountTipView.setTextColor(getResources().getColor(R.color.common_dark_gray));
            mCommentCountTipView.setText("评论");
            // The header stays hidden until the total count is at least 1.
            setCommentCountTipViewState();

            mListView.addHeaderView(mCommentCountTipView);
        } else {
            mListView.setEmptyView(mListViewEmptyTipView);
        }
        mListView.setAdapter(mCommentAllAdapter);
        // Header and footer rows are counted so onScroll can compare the adapter row total with
        // the comment count. Example: one queued header, the count header and the footer give 3;
        // with 20 comments totalItemCount is 23, and 23 - 3 = 20.
        mListViewHeaderFooterCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
        //new comment
        mAddCommentTotalLayout = (LinearLayout) mView.findViewById(R.id.comment_all_add_total_layout);
        mAddCommentLayout = (LinearLayout) mView.findViewById(R.id.comment_all_add_layout);
        mCommentContentText = (EditText) mView.findViewById(R.id.comment_all_add_text);
        mNotLoginTipText = (TextView) mView.findViewById(R.id.comment_all_not_login_tip);
        mAddCommentBtn = (TextView) mView.findViewById(R.id.comment_all_add_btn);

        mAddCommentLayout.setOnClickListener(mOnClickListener);
        mCommentContentText.addTextChangedListener(mCommentTextWatcher);

        mNotLoginTipText.setOnClickListener(mOnClickListener);
        mListViewEmptyTipView.setOnClickListener(mOnClickListener);
        mAddCommentBtn.setOnClickListener(mOnClickListener);

        // Shows the input row or the login tip to match the current login state, and locks the
        // send button while the text is empty.
        updateAddCommentLayoutState();
        checkAddCommentBtnState();

        // editNewPcComment was requested before the list existed. It runs now, after a 300 ms
        // delay so the new views can lay out first.
        if (mRequestEditNewComment) {
            mRequestEditNewComment = false;
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editNewPcComment();
                }
            }, 300);
        }
    }

    /**
     * Pages by id: startId 0 asks for the first page; otherwise it is the id of the last loaded
     * comment. For example, a list ending with id 4812 calls loadCommentVo(4812, ...). A first
     * load uses the centre tip, later pages use the footer spinner. The busy flag is set before
     * the callback and cleared by mLoadCommentResponseHandler. When offline, an empty list shows
     * the network tip; otherwise a toast appears and the footer returns to idle.
     */
    private void loadComment() {
        if (mIsLoadingComments) {
            return;
        }
        int startId = 0;
        if (mCommentList.size() > 0) {
            startId = mCommentList.get(mCommentList.size() - 1).id;
            setTipViews(4);
            setFooterViewState(1);
        } else {
            setTipViews(1);
        }
        if (NetWork.isAvailable()) {
            mIsLoadingComments = true;
            if (null != mCommentHandleCallBack) {
                mCommentHandleCallBack.loadCommentVo(startId, mLoadCommentResponseHandler);
            }
        } else {
            if (mCommentList.size() <= 0) {
                setTipViews(3);
            } else {
                com.jalrarex.brinenex.util.Toast.show(getString(R.string.error_network_is_unavaible));
            }
            setFooterViewState(3);
        }
    }

    /**
     * @param TipState 1加载中, 2没有数据, 3网络不可用, 其他值只隐藏加载进度
     */
    private void setTipViews(int TipState) {
        // Every call first hides the progress bar and clears the retry tag, so only state 3 leaves
        // the empty tip clickable for reloading.
        mLoadingProgressBar.setVisibility(View.GONE);
        mListViewEmptyTipView.setTag(null);
        switch (TipState) {
            case 1:
                if (!mNoLoadingProgressBar) {
                    // Old tip text is cleared so the progress bar is not drawn over a stale
                    // message.
                    mListViewEmptyTipView.setText("");
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Point-comment lists set no empty view, so the texts for states 2 and 3 are only
                // set for journals.
                if (mType == TYPE_JOURNAL) {
                    mListViewEmptyTipView.setText(getString(R.string.comment_all_no_data));
                }
                break;
            case 3:
                if (mType == TYPE_JOURNAL) {
                    mListViewEmptyTipView.setText(getString(R.string.error_network_unavailable_tip));
                    //设置该View被点击后的响应为重新加载
                    mListViewEmptyTipView.setTag(1);
                }
                break;
        }
    }

    private void setCommentCountTipViewState() {
        if (null != mCommentCountTipView) {
            // Hidden below 1. For example, deleting a comment when the total is 1 brings it to 0
            // and hides the header.
            if (mTotalCommentCount < 1) {
                mCommentCountTipView.setVisibility(View.GONE);
            } else {
                mCommentCountTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    private TextWatcher mCommentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluates the send button after every edit, including the programmatic clear
            // after a successful add.
            checkAddCommentBtnState();
        }
    };

    /**
     * @see #mAddCommentButtonState
     */
    private static final int ADD_BUTTON_STATE_LOCK = 1;
    /**
     * @see #mAddCommentButtonState
     */
    private static final int ADD_BUTTON_STATE_CAN_CLICK = 2;

    /**
     * 初始为0(无状态),为{@link #ADD_BUTTON_STATE_CAN_CLICK}及{@link #ADD_BUTTON_STATE_LOCK}
     */
    private int mAddCommentButtonState = 0;

    /**
     * 添加评论按钮会根据评论编辑栏内容长度改变自身可点击性,禁用后点击无效果且背景为灰色
     */
    private void checkAddCommentBtnState() {
        // Acts only on a state change, so typing further characters does not reload the drawable.
        // The length check uses the untrimmed text: whitespace-only input unlocks the button, but
        // onClick trims it and addComment rejects the empty result with a toast.
        final Editable editable = mCommentContentText.getText();

        if (null == editable || editable.length() <= 0) {
            if (mAddCommentButtonState != ADD_BUTTON_STATE_LOCK) {
                mAddCommentButtonState = ADD_BUTTON_STATE_LOCK;
                mAddCommentBtn.setClickable(false);

                // setBackground exists from API 16; earlier versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAddCommentBtn.setBackground(getResources().getDrawable(R.drawable.common_text_press_gray_btn_bg));
                } else {
                    mAddCommentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_text_press_gray_btn_bg));
                }
            }
        } else {
            if (mAddCommentButtonState != ADD_BUTTON_STATE_CAN_CLICK) {
                mAddCommentButtonState = ADD_BUTTON_STATE_CAN_CLICK;
                mAddCommentBtn.setClickable(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAddCommentBtn.setBackground(getResources().getDrawable(R.drawable.common_text_press_btn_bg));
                } else {
                    mAddCommentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_text_press_btn_bg));
                }
            }
        }
    }

    /**
     * Ends reply mode: the default "评论" hint is restored (only set when it differs) and the reply
     * target is dropped, so the next send is a top-level comment.
     */
    private void clearReplyState() {
        if (!"评论".equals(mCommentContentText.getHint())) {
            mCommentContentText.setHint("评论");
        }
        mToCommentVo = null;
    }

    /**
     * 根据被回复的评论设置输入框的提示文字
     */
    private void setCommentEditTextHintText() {
        // The "回复" plus name hint is used only when the target has a nonzero from_id and a
        // non-empty from_name; otherwise the plain comment hint is shown.
        if (null != mToCommentVo && 0 != mToCommentVo.from_id && !StrUtils.isEmpty(mToCommentVo.from_name)) {
            mCommentContentText.setHint("回复" + mToCommentVo.from_name);
        } else {
            mCommentContentText.setHint("评论");
        }
    }

    private void showLoginDialog() {
        // The dialog is created once and reused. The isShowing check keeps repeated taps from
        // calling show on a dialog that is already visible.
        if (null == mLoginDialog) {
            mLoginDialog = new LoginDialog(getActivity(), mLoginCallBack);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    private void updateAddCommentLayoutState() {
        // A null user means logged out: the input row is replaced by the clickable login tip, on a
        // different background colour.
        if (BrinenexApplication.getUser_2() == null) {
            mNotLoginTipText.setVisibility(View.VISIBLE);
            mAddCommentLayout.setVisibility(View.GONE);
            mAddCommentTotalLayout.setBackgroundColor(getResources().getColor(R.color.common_light_gray));
        } else {
            mAddCommentTotalLayout.setBackgroundColor(getResources().getColor(R.color.common_empty_color));
            mNotLoginTipText.setVisibility(View.GONE);
            mAddCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the host callback and non-empty trimmed text. fromId and replyToCommentId are 0 for a
     * top-level comment. The reply target is passed as the handler's tag, so the response sees the
     * target as it was when sent, even after mToCommentVo changes.
     */
    private void addComment(final String content) {
        final int fromId;
        final int replyToCommentId;

        if (null == mCommentHandleCallBack) {
            return;
        }
        if (content.length() < 1) {
            com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_text_length_tip));
            return;
        }

        fromId = mToCommentVo == null ? 0 : mToCommentVo.from_id;
        replyToCommentId = mToCommentVo != null ? mToCommentVo.id : 0;

        hideInputMethod();
        mCommentHandleCallBack.newComment(content, replyToCommentId, fromId,
                new TaggedHttpResponseHandler<String, CommentVO>(mToCommentVo) {

                    @Override
                    public void onFailure(CommentVO commentVo, int statusCode, Throwable error) {
                        com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_add_fail));
                    }

                    @Override
                    public void onSuccess(CommentVO commentVo, int statusCode, String commentId) {
                        // The response body is the new comment id as text. Non-numeric text or a
                        // value of 0 or less counts as failure. For example, "5231" succeeds and
                        // "0" fails.
                        int newCommentId = -1;

                        try {
                            newCommentId = Integer.parseInt(commentId);
                        } catch (NumberFormatException e) {}

                        if (newCommentId > 0) {
                            mCommentContentText.setText("");
                            clearReplyState();
                            //保存添加评论信息
                            mCommentChangeCount.incrementAndGet();
                            //修改总数及相关UI效果
                            ++mTotalCommentCount;
                            setCommentCountTipViewState();

                            // The new row is built locally from the current user and the current
                            // time, instead of reloading the list.
                            final CommentVO addCommentVo = new CommentVO();
                            addCommentVo.id = newCommentId;
                            addCommentVo.content = content;
                            addCommentVo.time = Utils.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
                            addCommentVo.from_id = BrinenexApplication.getUser_2().main_account;
                            addCommentVo.from_name = BrinenexApplication.getUser_2().name;
                            addCommentVo.from_avatar = BrinenexApplication.getUser_2().avatar;
                            addCommentVo.vipUser = BrinenexApplication.getUser_2().vip;
                            //回复他人评论时记录被回复者
                            if (null != commentVo) {
                                addCommentVo.to_id = commentVo.from_id;
                                addCommentVo.to_name = commentVo.from_name;
                                addCommentVo.to_avatar = commentVo.from_avatar;
                            }

                            // Inserting at the head leaves the last item, and so the next paging
                            // startId, unchanged.
                            mCommentList.add(0, addCommentVo);

                            mCommentAllAdapter.notifyDataSetChanged();
                            //滚动到添加的最新数据中
                            mListView.smoothScrollToPositionFromTop(mListView.getHeaderViewsCount(), 0);
                            com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_add_success));
                        } else {
                            com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_add_fail));
                        }
                    }
                });
    }

    /**
     * 删除评论的网络操作
     */
    private void deleteCommentById(int commentId) {
        if(mCommentHandleCallBack == null){
            return;
        }

        mCommentHandleCallBack.destroyComment(commentId, new TaggedHttpResponseHandler<String,Integer>(commentId) {

            @Override
            public void onFailure(Integer commentId, int statuscode, Throwable error) {
                com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_delete_fail));
            }

            @Override
            public void onSuccess(Integer commentId, int statuscode, String response) {
                // Only the exact body "ok" counts as a successful delete; anything else shows the
                // failure toast and changes nothing.
                if (!"ok".equals(response)) {
                    com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_delete_fail));
                    return;
                }
                //保存删除评论信息
                mCommentChangeCount.decrementAndGet();

                com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_delete_success));
                removeCommentOfId(commentId);
                //修改总数及相关UI效果
                --mTotalCommentCount;
                setCommentCountTipViewState();
                mCommentAllAdapter.notifyDataSetChanged();

                // After deleting the last loaded comment, the list falls back to the "no comments"
                // state.
                if (Utils.emptyCollection(mCommentList)) {
                    setTipViews(2);
                }
            }

        });
    }

    /**
     * 移除列表中指定id的所有评论,并记录被删除点评的uuid
     */
    private void removeCommentOfId(int id) {
        // The index advances only when nothing is removed, because remove shifts later items down.
        // Example with ids [7, 7, 9] and id 7: the item at 0 is removed, giving [7, 9]; i stays 0,
        // the next 7 is removed, giving [9]; i then moves to 1 and the loop ends. Null entries are
        // skipped. Each removed item's non-empty poi_comment_uuid is recorded for the host.
        for (int i = 0; i < mCommentList.size();) {
            if (mCommentList.get(i) != null && mCommentList.get(i).id == id) {
                final String poiCommentUuid = mCommentList.get(i).poi_comment_uuid;

                if (!StrUtils.isEmpty(poiCommentUuid)) {
                    mPcCommentDelList.add(poiCommentUuid);
                }
                mCommentList.remove(i);
            } else {
                ++i;
            }
        }
    }

    private void setFooterViewState(int viewState) {
        // Both footer views are hidden first. Any value other than 1, 2 or 3 leaves them hidden
        // and keeps the previous recorded state.
        mLoadingMoreProgressBar.setVisibility(View.GONE);
        mNoMoreCommentsTip.setVisibility(View.GONE);

        switch (viewState) {
            case 1:
                mPreFooterViewState = viewState;
                mLoadingMoreProgressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (mPreFooterViewState == 1) {
                    showNoMoreCommentsTip();
                }
                mPreFooterViewState = viewState;
                break;
            case 3:
                mPreFooterViewState = viewState;
                break;
        }
    }

    /**
     * The tip hides itself after 3000 ms. Until then the busy flag blocks loadComment.
     */
    private void showNoMoreCommentsTip() {
        mNoMoreCommentsTip.setVisibility(View.VISIBLE);
        //如果已显示"没有更多数据"则不可以继续滚动加载新数据
        mIsLoadingComments = true;

        mNoMoreCommentsTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNoMoreCommentsTip();
            }
        }, 3000);
    }

    private void hideNoMoreCommentsTip() {
        // A running hide is cancelled first. Cancelling also fires its onAnimationEnd, so that
        // run's reset still happens before the new animation starts.
        if (null != mHideNoMoreCommentTipAnimator ) {
            mHideNoMoreCommentTipAnimator.cancel();
        }

        if (mNoMoreCommentTipOriginHeight <= 0) {
            mNoMoreCommentTipOriginHeight = mNoMoreCommentsTip.getHeight();
        }

        // Collapses the tip's height from its measured value to 0 over 300 ms, one layout update
        // per frame.
        mHideNoMoreCommentTipAnimator = ValueAnimator.ofInt(mNoMoreCommentTipOriginHeight, 0).setDuration(300);
        mHideNoMoreCommentTipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Integer height = (Integer) animation.getAnimatedValue();

                mNoMoreCommentsTipLayoutParams.height = height;
                mNoMoreCommentsTip.setLayoutParams(mNoMoreCommentsTipLayoutParams);
            }
        });
        mHideNoMoreCommentTipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reopens loading and clears the touch positions, so a stale upward drag cannot
                // trigger another load at once.
                mIsLoadingComments = false;
                mHideNoMoreCommentTipAnimator = null;
                //清除之前残留的滚动记忆
                mY = mDownY = 0;

                if (null != mNoMoreCommentsTip) {
                    // Posted so the footer reset and height restore run after the final animation
                    // frame. setFooterViewState(3) hides the tip, and the height is restored so
                    // the next "no more" tip shows at full size.
                    mNoMoreCommentsTip.post(new Runnable() {
                        @Override
                        public void run() {
                            //修改状态位
                            setFooterViewState(3);
                            //重置高度
                            mNoMoreCommentsTipLayoutParams.height = mNoMoreCommentTipOriginHeight;
                            mNoMoreCommentsTip.setLayoutParams(mNoMoreCommentsTipLayoutParams);
                        }
                    });
                }
            }
        });
        mHideNoMoreCommentTipAnimator.start();
    }

    public void hideInputMethod()
    {
        // Context fallback order: getActivity(), then the activity saved in onAttach, then the
        // application context. It can still be null if none of these is available.
        Context context;

        if (getActivity() != null) {
            context = getActivity();
        } else {
            context = mActivity;
            if (null == context) {
                if(BrinenexApplication.getContext() != null){
                    context = BrinenexApplication.getContext();
                }
            }
        }

        Utils.hideInputMethod(context, mCommentContentText);
    }

    public int getCommentChangeCount(){
        return mCommentChangeCount.get();
    }

    /**
     * Returns the internal list itself, so deletions made later also appear in the host's
     * reference.
     */
    public ArrayList<String> getCommentDeleteList(){
        return mPcCommentDelList;
    }

    public ArrayList<CommentVO> getNewestCommentList(){
        // Three or fewer entries: the internal list itself is returned.
        if(mCommentList.size() <= 3){
            return mCommentList;
        }

        // Longer lists: the first three entries are copied into a new ArrayList, so the result is
        // not a view backed by mCommentList.
        List<CommentVO> tempList = mCommentList.subList(0, 3);
        ArrayList<CommentVO> resultList = new ArrayList<CommentVO>();
        for(CommentVO comment: tempList){
            resultList.add(comment);
        }

        return resultList;
    }

    public int getTotalCommentCount() {
        return mTotalCommentCount;
    }

    /** 待添加到列表中的头部 */
    private final List<View> mToBeAddedListHeaderViews = new ArrayList<View>();

    /**
     * Null and duplicate views are ignored. Each view is remembered so initView attaches it again
     * when the view is recreated. If the list already exists it is attached now, and the
     * header/footer count used by onScroll is recomputed.
     */
    public void addListHeaderView(View view) {
        if (view != null && !mToBeAddedListHeaderViews.contains(view)) {
            mToBeAddedListHeaderViews.add(view);

            if (null != mListView) {
                mListView.addHeaderView(view);
                mListViewHeaderFooterCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
            }
        }
    }

    public void removeHeaderView(View view) {
        // Dropped from the queue as well, so the next initView does not attach it again.
        mToBeAddedListHeaderViews.remove(view);
        if (null != mListView) {
            mListView.removeHeaderView(view);
        }
    }

    public void smoothScrollToListPosition(int listPosition) {
        if (null != mListView) {
            // Jumps directly to the adapter position, headers included, without animation. Does
            // nothing before the list exists.
            mListView.setSelection(listPosition);
        }
    }

    /**
     * Opens the keyboard and scrolls to the reply target. Before the view exists it only sets a
     * flag for initView. Target position plus header count gives the row: with 2 headers, target
     * index 4 scrolls to row 6. With no target but comments present, -1 + 2 lands on the last
     * header. With no comments, 100 is past the end, so the list scrolls as far as it can.
     */
    public void editNewPcComment() {
        if (null == mListView) {
            //列表尚未创建, 在initView中再执行
            mRequestEditNewComment = true;
            return;
        }
        int index = mCommentList.indexOf(mToCommentVo);
        if (index < 0) {
            index = -1;
            //没有评论时使用较大的位置
            if (mCommentList.size() < 1) {
                index = 100;
            }
        }

        final int finalIndex = index;
        // Keeps the scroll listener from closing the keyboard while this programmatic scroll runs:
        // the keyboard gets 450 ms to appear, the scroll starts, and the block lifts 250 ms later.
        mBlockScrollToHideInputMethod = true;
        Utils.showInputMethod(getActivity(), mCommentContentText);
        setCommentEditTextHintText();
        //给出一定的时间让输入法加载
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollToPositionFromTop(finalIndex + mListView.getHeaderViewsCount(), 0, 0);
                //等待一定时间再启用滑动隐藏输入法
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBlockScrollToHideInputMethod = false;
                    }
                }, 250);
            }
        }, 450);
    }

    /**
     * The host implements these network calls and reports results through the given handlers.
     * startId is 0 for the first page; toCommentId and actorId are 0 for a top-level comment.
     */
    public interface CommentHandleCallBack{
        //加载评论列表
        void loadCommentVo(int startId,HttpResponseHandler<List<CommentVO>> commentResponseHandler);
        //添加评论
        void newComment(String content, int toCommentId, int actorId,
                        HttpResponseHandler<String> newCommentHanler);
        //删除评论
        void destroyComment(int commentId, HttpResponseHandler<String> delCommentHandler);

        //获取评论总数
        void getTotalCommentCount(HttpResponseHandler<Integer> getCommentCountHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the URL in the saved state under the same key used for the arguments.
        outState.putString(COMMENT_URL, mCommentUrl);
    }

    /**
     * Must be called before onCreateView, or the first page load and the count request are not
     * sent.
     */
    public void setCommentHandleCallBack(CommentHandleCallBack commentHandleCallBack) {
        mCommentHandleCallBack = commentHandleCallBack;
    }

    private void indexOf() {}

    /**
     * 请求加载评论的回调，
     */
    private HttpResponseHandler<List<CommentVO>> mLoadCommentResponseHandler =
            new HttpResponseHandler<List<CommentVO>>() {
        @Override
        public void onFailure(int statuscode, Throwable error) {
            // The busy flag is cleared and the footer returns to idle. An empty list shows the "no
            // comments" tip (journal only); a list that already has rows keeps them and shows a
            // toast instead.
            mIsLoadingComments = false;
            setFooterViewState(3);
            if (mCommentList.size() == 0) {
                setTipViews(2);
            } else {
                setTipViews(4);
                com.jalrarex.brinenex.util.Toast.show(getString(R.string.comment_all_get_comment_fail));
            }
        }

        @Override
        public void onSuccess(int statuscode, List<CommentVO> response) {
            // A failed or successful request both clear the busy flag, so a later drag can load
            // again.
            mIsLoadingComments = false;
            setTipViews(4);
            // An empty page with no comments means there are none at all. An empty page after
            // earlier pages means the end was reached, and the "no more" tip shows only because
            // loadComment set the footer to loading first.
            if (Utils.emptyCollection(response)) {
                if (Utils.emptyCollection(mCommentList)) {
                    //没有任何评论
                    setTipViews(2);
                    setFooterViewState(3);
                } else {
                    //到底了
                    setFooterViewState(2);
                }
            } else {
                setFooterViewState(3);
                //已分页：追加到mCommentList 的末尾
                mCommentList.addAll(response);
                mCommentAllAdapter.notifyDataSetChanged();
            }
        }
    };

    private HttpResponseHandler<Integer> mGetCommentCountResponseHandler =
            new HttpResponseHandler<Integer>() {

        @Override
        public void onSuccess(int statuscode, Integer response) {
            // Sets the total for the header; a failed request resets it to 0, which hides the
            // header.
            mTotalCommentCount = response;
            setCommentCountTipViewState();
        }

        @Override
        public void onFailure(int statuscode, Throwable error) {
            mTotalCommentCount = 0;
            setCommentCountTipViewState();
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records every Y position and returns false, so the ListView still receives the
            // events and scrolls normally.
            mY = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = mY;
            }
            return false;
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Any scroll state change hides the keyboard and leaves reply mode, except while
            // editNewPcComment's own scroll is running.
            if (!mBlockScrollToHideInputMethod) {
                hideInputMethod();
                clearReplyState();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            final int pageSize = mCommentList.size();

            // Loads only when the finger moved up, the first row is off screen, the last row is
            // visible, and the adapter holds exactly the loaded comments. Example: 20 comments
            // plus 3 extra rows gives 23 total; first 15 plus 8 visible equals 23, and 23 - 3 =
            // 20, so the next page loads.
            if (mY < mDownY && firstVisibleItem != 0 && totalItemCount > 0
                    && firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount - mListViewHeaderFooterCount == pageSize) {
                loadComment();
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_all_add_btn:
                    // Sending while logged out opens the login dialog instead. A null Editable is
                    // treated as empty text.
                    if (BrinenexApplication.getUser_2() == null) {
                        showLoginDialog();
                    } else {
                        String content;

                        if (null != mCommentContentText.getText()) {
                            content = mCommentContentText.getText().toString().trim();
                        } else {
                            content = "";
                        }
                        addComment(content);
                    }
                    break;
                case R.id.comment_all_not_login_tip:
                    showLoginDialog();
                    break;
                case R.id.comment_all_empty_tip:
                    // Only the network-error tip (tag set by setTipViews(3)) reloads on tap; the
                    // "no comments" tip ignores clicks.
                    if (v.getTag() != null) {
                        loadComment();
                    }
                    break;
            }
        }
    };

    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void success(Object data) {
            // After a login the input row replaces the login tip, and the rows are rebound.
            updateAddCommentLayoutState();
            mCommentAllAdapter.notifyDataSetChanged();
        }

        @Override
        public void cancel(Object data) {

        }

        @Override
        public void start(Object data) {

        }
    };

    /**
     * @see #addComment(String)
     */
    private CommentAllAdapter.CommentCallback mCommentCallBack = new CommentAllAdapter.CommentCallback() {
        @Override
        public void editComment(CommentVO toCommentVo) {
            // The target is stored before the checks, so it stays set while the login dialog is
            // open. A null target does nothing more.
            mToCommentVo = toCommentVo;

            if (mToCommentVo == null) {
                return;
            }
            if (BrinenexApplication.getUser_2() != null) {
                editNewPcComment();
            } else {
                showLoginDialog();
            }
        }

        @Override
        public void deleteComment(int id) {
            // Delete requests from the adapter are ignored while logged out.
            if (BrinenexApplication.getUser_2() == null) {
                return;
            }
            deleteCommentById(id);
        }
    };

}
