/*
 * Shows a user's point-of-interest comments in a scrollable list under a collapsing header, and
 * lets the viewer like them, open their detail page, or pick one for a topic. In current-user mode
 * the list is read from the local PoiCommentService, reloaded when the comment-changed local
 * broadcast arrives, and merged by uuid with like and comment counts fetched from the server. In
 * other-user mode a caller fills the list through setPoiComments, and further pages load from the
 * server as the list is scrolled to its end. The loaders, the adapter and the click listeners all
 * share the single mPoiComments list, and rows find their comment through position tags set in
 * getView. Scroll offsets are forwarded to the parent ProfileFragment through updateFlexibleSpace,
 * and setScrollY lets the list be positioned from outside.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.PoiCommentSelectCallback;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.ImageGroupView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentLikeVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.common.PhotoEditViewActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.topic.view.TopicListView;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.FlexibleSpaceWithImageBaseFragment;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends the flexible-space base class, which supplies the headHeight field read in init and acts
 * as the scroll callbacks given to setScrollViewCallbacks.
 */
public class UserPoiCommentListFragment extends FlexibleSpaceWithImageBaseFragment {
    /**
     * Only the presence of this key matters: onCreate checks containsKey, so the value stored by
     * createInstanceOfCurrentUser is never read.
     */
    private static final String EXTRA_CURRENT_USER = "cu";
    private static final String EXTRA_UID = "uid";
    /**
     * Request code for the detail screen; onActivityResult uses it to merge like and comment
     * counts back into the list.
     */
    private static final int REQUEST_CODE_PC_COMMENT = 101;

    /**
     * Assigned only in onCreate, so onDestroy unregisters the receiver under the same condition
     * that registered it.
     */
    private boolean mIsCurrentUserMode = false;
    private ProfileFragment.DataReadyCallback mDataReadyCallback;
    private int mUid;

    private ObservableListView mListView;
    private PoiCommentAdapter mAdapter;
    /**
     * Row index remembered when a like tap needs a login first; the login callback likes that row
     * once a user exists.
     */
    private int mPoiCommentLikePosition;
    /**
     * The one backing list for the adapter, the local reload, server paging and every click
     * handler. It is cleared and refilled in place rather than reassigned, so the adapter always
     * reads the current contents.
     */
    private final List<PoiCommentVO> mPoiComments = new ArrayList<PoiCommentVO>();
    private RelativeLayout linearDefault;
    private TextView txtDefault;
    private LoginDialog mLoginDialog;
    /**
     * Server-side total set by setPoiComments; onScroll stops paging once the list holds this many
     * comments.
     */
    private int mTotalCount;
    /**
     * When set, tapping a row asks the user to pick that comment for a topic instead of opening
     * its detail page.
     */
    private PoiCommentSelectCallback mPoiCommentSelectCallback;


    /**
     * After a login prompted by a like tap, likes the remembered row with the new user's token.
     * This path always sends a like and never an unlike.
     */
    private LoginDialog.LoginCallBack mLoginLikeCommentCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object o) {

        }

        @Override
        public void success(Object o) {
            if (BrinenexApplication.getUser_2() != null && mPoiCommentLikePosition != -1) {
                String authToken = BrinenexApplication.getUser_2().auth_token;
                likePoiComment(mPoiCommentLikePosition, authToken);
            }
        }

        @Override
        public void cancel(Object o) {
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count the padding header, so with one header a tap at position 1 maps
            // to comment index 0.
            int index = position - mListView.getHeaderViewsCount();
            if (mPoiCommentSelectCallback != null) {
                if (getActivity() != null) {
                    final CommonDialog dialog = new CommonDialog(getActivity());
                    dialog.setHasTitleBar(false);
                    dialog.setConfirmButtonClickListener(mConfirmSetTopClickListener);
                    dialog.setTip("确定选择此印象参与话题？");
                    // The comment index is handed to show(); mConfirmSetTopClickListener expects
                    // it back as an Integer argument.
                    dialog.show(index);
                }
            } else {
                gotoPcComment(index, false);
            }
        }
    };

    private CommonDialog.OnClickListener mConfirmSetTopClickListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object o) {
            // Ignores anything but an Integer index, an index outside the list, or a null comment,
            // and does nothing once the select callback has been cleared.
            if (o == null || !(o instanceof Integer) || mPoiCommentSelectCallback == null) {
                return;
            }
            int position = Integer.valueOf(o.toString());
            if (position >= 0 && position < mPoiComments.size()) {
                PoiCommentVO commentVO = mPoiComments.get(position);
                if (commentVO == null) {
                    return;
                }
                mPoiCommentSelectCallback.selectPoiComemnt(commentVO);
            }
        }
    };


    private BroadcastReceiver mPoiCommentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes are ignored while nobody is logged in, because the local list belongs to the
            // current user.
            if (BrinenexApplication.getUser_2() == null) {
                return;
            }
            if (Contants.INTENT_ACTION_POI_COMMENT_CHANGED.equals(intent.getAction())) {
                if (mIsCurrentUserMode && BrinenexApplication.getUser_2() != null) {
                    // Records that a broadcast already reloaded the list, so onUserLoginSuccess
                    // skips a second reload until userLogout clears the flag.
                    mHasReceivedChangeAction = true;
                }
                resetUserData();
            }
        }
    };


    private boolean mHasReceivedChangeAction = false;

    /**
     * Builds a fragment for another user's comments; the uid becomes mUid, the owner id used when
     * loading more pages.
     */
    public static UserPoiCommentListFragment createInstance(int uid) {
        UserPoiCommentListFragment fragment = new UserPoiCommentListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for the logged-in user; only the key is stored as a marker, and the uid is
     * not needed because data comes from local storage.
     */
    public static UserPoiCommentListFragment createInstanceOfCurrentUser() {
        UserPoiCommentListFragment fragment = new UserPoiCommentListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CURRENT_USER, 123);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Other-user mode reads the uid, with -1 when it is missing.
            mIsCurrentUserMode = args.containsKey(EXTRA_CURRENT_USER);
            if (!mIsCurrentUserMode) {
                mUid = args.getInt(EXTRA_UID, -1);
            }
        }

        // Inside a parent fragment, the parent's mode overrides the arguments. Standalone, a small
        // header height is set; getView() is still null at this point, so setHeadHeight only
        // reaches the base class, and init builds the padding header later.
        if (getParentFragment() != null) {
            mIsCurrentUserMode = ((ProfileFragment) getParentFragment()).mIsCurrentUserMode;
        } else {
            setHeadHeight(10);
        }

        // Loads the local list at creation if it is still empty. resetUserData posts its work, so
        // the adapter may not exist yet when that work runs, which is why it is null-checked
        // there.
        if (mIsCurrentUserMode && BrinenexApplication.getUser_2() != null && mPoiComments.size() < 1) {
            resetUserData();
        }

        // Only the current user's list follows local comment changes, so only this mode listens
        // for the broadcast.
        if (mIsCurrentUserMode) {
            //register poi comment change receiver
            LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).registerReceiver(mPoiCommentChangedReceiver,
                    new IntentFilter(Contants.INTENT_ACTION_POI_COMMENT_CHANGED));
        }
    }

    @Override
    public void onDestroy() {
        if (mIsCurrentUserMode) {
            //unregister poi comment change receiver
            LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).unregisterReceiver(mPoiCommentChangedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Everything the fragment uses is found inside this inflated layout by init.
        View v = inflater.inflate(R.layout.common_list_view_layout, container,
                false);
        init(v);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Login state can change while the fragment is paused, so the placeholder text is
        // refreshed on every resume.
        remindInfo();
    }

    /**
     * Keeps the default placeholder in step with the adapter: hidden when there is at least one
     * comment, shown when there are none. Every data change in this class calls it after
     * notifyDataSetChanged.
     */
    private void watchAdapter() {
        if (mAdapter != null) {
            if (mAdapter.getCount() > 0) {
                linearDefault.setVisibility(View.GONE);
            } else {
                linearDefault.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the placeholder prompt by login state: a no-impressions message for a logged-in user,
     * and a prompt to log in and write one otherwise.
     */
    private void remindInfo() {
        if (txtDefault != null) {
            if (BrinenexApplication.getUser_2() != null) {
                txtDefault.setText("暂无印象");
            } else {
                txtDefault.setText("登陆写印象");
            }
        }
    }

    /**
     * Only resizes the header once the view exists; before that the height is just passed to the
     * base class.
     */
    @Override
    public void setHeadHeight(int headHeigh) {
        super.setHeadHeight(headHeigh);
        if (getView() != null && paddingView != null) {
            AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headHeigh);
            paddingView.setLayoutParams(mParams);
            // Removing the view before adding it keeps the padding view from being registered
            // twice while its new height takes effect.
            mListView.removeHeaderView(paddingView);
            mListView.addHeaderView(paddingView);
            // The placeholder's parameters are cast to FrameLayout ones, and its top margin is set
            // to the same height so it sits below the header.
            if (linearDefault.getLayoutParams() != null) {
                FrameLayout.LayoutParams defaultParams = (FrameLayout.LayoutParams) (linearDefault.getLayoutParams());
                defaultParams.topMargin = headHeigh;
                linearDefault.setLayoutParams(defaultParams);
            }
        }

    }

    View paddingView;

    /**
     * Builds the list in this order: a transparent padding header of headHeight, the loading
     * footer, the scroll and item listeners, then the adapter. The header and footer count is
     * taken before the adapter is set so that onScroll can subtract it.
     */
    private void init(View v) {
        mAdapter = new PoiCommentAdapter();
        mListView = (ObservableListView) v.findViewById(R.id.scroll);
        paddingView = new View(getActivity());
        final int flexibleSpaceImageHeight = headHeight;
        AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight);
        paddingView.setLayoutParams(mParams);
        paddingView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // A clickable header consumes its own taps, so touches on the header area are not reported
        // as item clicks.
        paddingView.setClickable(true);
        mListView.addHeaderView(paddingView);
        ProfileFragment fragment = (ProfileFragment) getParentFragment();
        if (fragment != null) {
            // Hands the parent's root view to the list as its touch interception group.
            ViewGroup root = (ViewGroup) fragment.getViewById(R.id.root);
            mListView.setTouchInterceptionViewGroup(root);
        }
        final Bundle args = getArguments();
        // A saved scroll position is applied after the first layout, when rows have real sizes.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Only the remainder within one header height is restored, as a negative top
                    // for item 0. With a 500 px header and a saved scrollY of 650, the list is
                    // placed at -150.
                    int offset = scrollY % flexibleSpaceImageHeight;
                    mListView.setSelectionFromTop(0, -offset);
                }
            });
            updateFlexibleSpace(scrollY, v);
        } else {
            updateFlexibleSpace(0, v);
        }
        mListView.setScrollViewCallbacks(this);
        linearDefault = (RelativeLayout) v.findViewById(R.id.commonpoi_relative_default);
        View footer = View.inflate(getActivity(), R.layout.view_footer, null);
        mProgressBar = (ProgressBar) footer.findViewById(R.id.loading_more_view);
        mProgressBar.setVisibility(View.GONE);
        // The footer is added as not selectable, so taps on the progress bar never reach the item
        // click listener.
        mListView.addFooterView(footer, null, false);
        // Taken after the one header and one footer added here. onScroll subtracts it from the
        // total item count to compare that count with the number of comments.
        mListFooterHeaderCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
        mListView.setOnScrollListener(mOnScrollListener);
        ((TextView) v.findViewById(R.id.common_list_view_empty_tip)).setText(getString(R.string.poi_comment_fragment_empty_tip));
        // The list's own empty view shows the empty tip, alongside the separate placeholder that
        // watchAdapter toggles.
        mListView.setEmptyView(v.findViewById(R.id.common_list_view_empty_tip));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        txtDefault = (TextView) v.findViewById(R.id.commonpoi_txt_default);
        remindInfo();
        watchAdapter();
        // Called again after the adapter and empty view are set up, so the background starts at
        // the restored scroll offset, or 0 when none was saved.
        updateFlexibleSpace(args != null ? args.getInt("ARG_SCROLL_Y", 0) : 0, v);
    }

    /**
     * Fetches, for the logged-in user, a map from comment uuid to like data and merges it into the
     * loaded comments. Failures are ignored and leave the local counts shown.
     */
    private void getPoiCommentLikes() {
        User aCurrentUser = BrinenexApplication.getUser_2();
        if (aCurrentUser != null) {
            PoiCommentConnectionManager.getUserPoiCommentLikes(getActivity(), aCurrentUser.auth_token,
                    new HttpResponseHandler<Map<String, PoiCommentLikeVO>>() {
                        @Override
                        public void onSuccess(int statusCode, final Map<String, PoiCommentLikeVO> response) {
                            addLikeArrayToComments(response);
                            mAdapter.notifyDataSetChanged();
                            watchAdapter();
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                        }
                    });
        }
    }

    /**
     * Copies the like count, liked flag and comment count from the map into each matching comment,
     * then redraws. A null map only triggers the redraw.
     */
    private void addLikeArrayToComments(Map<String, PoiCommentLikeVO> infoMap) {
        if (infoMap != null) {
            for (PoiCommentVO commentVO : mPoiComments) {
                // Comments without a uuid, or missing from the map, keep their current counts.
                if (!StrUtils.isEmpty(commentVO.uuid) && infoMap.containsKey(commentVO.uuid)) {
                    PoiCommentLikeVO likeVO = infoMap.get(commentVO.uuid);
                    if (likeVO != null) {
                        commentVO.likes = likeVO.likes;
                        commentVO.liked = likeVO.liked;
                        commentVO.comments = likeVO.comments;
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        watchAdapter();
    }

    /**
     * Replaces the list with comments supplied by the caller and records the server total used for
     * paging; a null list leaves it empty. Before the view exists only the data is stored, and the
     * adapter created in init then shows it.
     */
    public void setPoiComments(int count, List<PoiCommentVO> pcs) {
        mTotalCount = count;
        mPoiComments.clear();
        if (pcs != null) {
            mPoiComments.addAll(pcs);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            watchAdapter();
        }
    }

    public void setUId(int id) {
        mUid = id;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Cached row views. The position field records which comment the row last showed, so
     * changeCommentLikeAndCommentCountOfItemView can find the row for a given comment.
     */
    private class ViewHolder {
        BaseSimpleDraweeView avatarImage;
        TextView nameText;
        RatingBar ratingBar;
        TextView ratingText;
        TextView commentText;
        TextView dateText;
        TextView planNameText;
        TopicListView topicListView;
        TextView usefulText;
        TextView txtCity;
        TextView commentCountText;
        TextView statusText;
        ImageGroupView imageGroupView;
        int position;
        ImageView arrowIcon;
        View mPoiLayout;

    }

    private class PoiCommentAdapter extends BaseAdapter {
        public PoiCommentAdapter() {
        }

        @Override
        public int getCount() {
            return mPoiComments.size();
        }

        @Override
        public Object getItem(int position) {
            return mPoiComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply list indexes, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.impression_my_list_item, null);
                holder = new ViewHolder();
                holder.avatarImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.impression_my_item_location_avatar);
                holder.mPoiLayout = convertView.findViewById(R.id.poi_layout);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.impression_my_item_rating);
                holder.ratingText = (TextView) convertView.findViewById(R.id.impression_my_item_rating_text);
                holder.nameText = (TextView) convertView.findViewById(R.id.impression_my_item_location_name);
                holder.commentText = (TextView) convertView.findViewById(R.id.impression_my_item_comment);
                holder.dateText = (TextView) convertView.findViewById(R.id.impression_my_item_date);
                holder.planNameText = (TextView) convertView.findViewById(R.id.impression_my_item_plan_name);
                holder.topicListView = (TopicListView) convertView.findViewById(R.id.pc_topics);
                holder.planNameText.setOnClickListener(mPlanNameClickListener);
                holder.usefulText = (TextView) convertView.findViewById(R.id.impression_my_item_useful_text);
                holder.usefulText.setOnClickListener(mLikeClickListener);
                holder.commentCountText = (TextView) convertView.findViewById(R.id.impression_my_item_comment_count_text);
                holder.commentCountText.setOnClickListener(mCommentCountClickListener);
                holder.imageGroupView = (ImageGroupView) convertView.findViewById(R.id.impression_my_image_list_group);
                holder.imageGroupView.setImageClickCallback(mImageClickCallback);
                holder.txtCity = (TextView) convertView.findViewById(R.id.poi_city);
                holder.arrowIcon = (ImageView) convertView
                        .findViewById(R.id.impression_my_item_arrow);
                holder.statusText = (TextView) convertView.findViewById(R.id.impression_my_item_status);
                // Only the current user's rows react to taps on the status text, which offers to
                // republish.
                if (mIsCurrentUserMode) {
                    holder.statusText.setOnClickListener(mRetryClickListener);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view with no holder is replaced by a freshly inflated row, set up the
                // same way as a new one.
                if (holder == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.impression_my_list_item, null);
                    holder = new ViewHolder();
                    holder.avatarImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.impression_my_item_location_avatar);
                    holder.mPoiLayout = convertView.findViewById(R.id.poi_layout);
                    holder.ratingBar = (RatingBar) convertView.findViewById(R.id.impression_my_item_rating);
                    holder.ratingText = (TextView) convertView.findViewById(R.id.impression_my_item_rating_text);
                    holder.nameText = (TextView) convertView.findViewById(R.id.impression_my_item_location_name);
                    holder.commentText = (TextView) convertView.findViewById(R.id.impression_my_item_comment);
                    holder.dateText = (TextView) convertView.findViewById(R.id.impression_my_item_date);
                    holder.planNameText = (TextView) convertView.findViewById(R.id.impression_my_item_plan_name);
                    holder.topicListView = (TopicListView) convertView.findViewById(R.id.pc_topics);
                    holder.planNameText.setOnClickListener(mPlanNameClickListener);
                    holder.usefulText = (TextView) convertView.findViewById(R.id.impression_my_item_useful_text);
                    holder.usefulText.setOnClickListener(mLikeClickListener);
                    holder.commentCountText = (TextView) convertView.findViewById(R.id.impression_my_item_comment_count_text);
                    holder.commentCountText.setOnClickListener(mCommentCountClickListener);
                    holder.imageGroupView = (ImageGroupView) convertView.findViewById(R.id.impression_my_image_list_group);
                    holder.imageGroupView.setImageClickCallback(mImageClickCallback);
                    holder.txtCity = (TextView) convertView.findViewById(R.id.poi_city);
                    holder.arrowIcon = (ImageView) convertView
                            .findViewById(R.id.impression_my_item_arrow);
                    holder.statusText = (TextView) convertView.findViewById(R.id.impression_my_item_status);
                    if (mIsCurrentUserMode) {
                        holder.statusText.setOnClickListener(mRetryClickListener);
                    }
                    convertView.setTag(holder);
                }
            }

            // The tags carry the row index, so the shared click listeners know which comment was
            // tapped.
            if (mIsCurrentUserMode) {
                holder.statusText.setTag(position);
            }
            holder.imageGroupView.setTag(position);
            holder.usefulText.setTag(position);
            holder.commentCountText.setTag(position);

            holder.position = position;
            PoiCommentVO commentVO = mPoiComments.get(position);
            if (commentVO != null) {
                showImageOfPoi(holder.avatarImage, commentVO.poi_category);
                holder.ratingBar.setRating(commentVO.rating);
                // A rating of zero or below shows a not-yet-rated label instead of a level text.
                if (commentVO.rating > 0) {
                    holder.ratingText.setText(Utils.getRatingLevelText(commentVO.rating));
                } else {
                    holder.ratingText.setText("暂未评星");
                }
                holder.nameText.setText(commentVO.poi_name);
                // The whole comment rides on the tag so mPoiOnClickListener can open its place.
                holder.mPoiLayout.setTag(commentVO);
                holder.mPoiLayout.setOnClickListener(mPoiOnClickListener);

                if (!StrUtils.isEmpty(commentVO.desc)) {
                    holder.commentText.setVisibility(View.VISIBLE);
                    holder.commentText.setText(commentVO.desc);
                } else {
                    holder.commentText.setVisibility(View.GONE);
                }
                if (mIsCurrentUserMode) {
                    // A viewStatus of 1 shows the detail arrow; any other value shows the status
                    // text that can be tapped to republish.
                    if (commentVO.viewStatus == 1) {
                        holder.statusText.setVisibility(View.GONE);
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.arrowIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.statusText.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }

                // Converts the stored timestamp from the yyyy-MM-dd HH:mm:ss pattern to a
                // yyyy.MM.dd label. An empty result clears the field so a recycled row does not
                // keep an old date.
                String dateStr = Utils.getDateStr(commentVO.created_at, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");
                if (!StrUtils.isEmpty(dateStr)) {
                    holder.dateText.setText(dateStr);
                } else {
                    holder.dateText.setText("");
                }

                if (commentVO.plan_name != null) {
                    holder.planNameText.setText(commentVO.plan_name);
                } else {
                    holder.planNameText.setText("");
                }
                // The journal URL rides on the tag for mPlanNameClickListener; a null tag makes
                // that click do nothing.
                holder.planNameText.setTag(commentVO.journalUrl);
                // A count of zero is shown as blank rather than as 0; the comment count below
                // follows the same rule.
                if (commentVO.likes > 0) {
                    holder.usefulText.setText(String.valueOf(commentVO.likes));
                } else {
                    holder.usefulText.setText("");
                }

                // The liked state picks both the text color and the icon: green with the checked
                // icon, or gray with the unchecked one.
                if (commentVO.liked) {
                    holder.usefulText.setTextColor(getResources().getColor(R.color.common_green));
                    holder.usefulText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
                } else {
                    holder.usefulText.setTextColor(getResources().getColor(R.color.common_gray));
                    holder.usefulText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
                }

                if (commentVO.comments > 0) {
                    holder.commentCountText.setText(String.valueOf(commentVO.comments));
                } else {
                    holder.commentCountText.setText("");
                }

                // City and country are both required; if either is empty, the line is hidden.
                if (!StrUtils.isEmpty(commentVO.city) && !StrUtils.isEmpty(commentVO.country)) {
                    holder.txtCity.setVisibility(View.VISIBLE);
                    holder.txtCity.setText(commentVO.city + " " + commentVO.country);
                } else {
                    holder.txtCity.setVisibility(View.GONE);
                }

                if (!StrUtils.isEmpty(commentVO.topics)) {
                    holder.topicListView.setVisibility(View.VISIBLE);
                    holder.topicListView.setData(commentVO.topics);
                } else {
                    holder.topicListView.setVisibility(View.GONE);
                }

                holder.imageGroupView.showImages(commentVO.getImages());
            }
            return convertView;
        }

        private View.OnClickListener mPlanNameClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                    intent.putExtra("journal_url", (String) v.getTag());
                    startActivity(intent);
                }
            }
        };

        private View.OnClickListener mPoiOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    PoiCommentVO commentVO = (PoiCommentVO) view.getTag();
                    Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
                    // A positive poi_id opens the place by id. Otherwise CustomPoiService turns
                    // the comment into a location entity, which is passed whole.
                    if (commentVO.poi_id > 0) {
                        intent.putExtra("location_id", commentVO.poi_id + "");
                    } else {
                        CustomPoiService customPoiService = new CustomPoiService();
                        intent.putExtra("location_entity", customPoiService.toLocation(commentVO));
                    }
                    startActivity(intent);
                }
            }
        };

        private View.OnClickListener mLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    wantLike(position);
                }
            }
        };

        private View.OnClickListener mCommentCountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row index set in getView and opens the detail screen asking it to add
                // a new comment.
                int position = (int) v.getTag();
                gotoPcComment(position, true);
            }
        };

        private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRetryDialog(v);
            }
        };

        /**
         * Created on first use and reused for every row; the tapped status view is handed to
         * show() each time.
         */
        private CommonDialog mRetryPoiCommentDialog;
        private CommonDialog.OnClickListener mRetryImmediatelyConfirmListener = new CommonDialog.OnClickListener() {

            @Override
            public void onClick(Object o) {
                // Expects the status view that was passed to show(). Hiding it gives immediate
                // feedback, and its tag gives the row index.
                View itemView = (View) o;
                itemView.setVisibility(View.GONE);
                int position = (int) itemView.getTag();
                PoiCommentVO commentVO = mPoiComments.get(position);
                if (commentVO != null) {
                    // A status of 1 only needs the sync service. Otherwise, if PoiCommentService's
                    // publish check passes, the comment is marked published and synced only when
                    // that update succeeds. If the check fails, the image uploader is told to
                    // ignore the Wi-Fi limit for tasks owned by this uuid.
                    if (commentVO.status == 1) {
                        ServiceManager.startSyncService(mContext);
                    } else {
                        PoiCommentService poiCommentService = new PoiCommentService();
                        if (poiCommentService.checkPoiCommentPublishStatus(commentVO.uuid)) {
                            boolean successful = poiCommentService.updateStatusPublished(commentVO.uuid);
                            if (successful) {
                                ServiceManager.startSyncService(mContext);
                            }
                        } else {
                            ImageUploader.getInstance().ignoreWifiLimitationByTaskOwnerUuid(commentVO.uuid);
                        }
                    }
                }
            }
        };


        private void showRetryDialog(View statusView) {
            if (mRetryPoiCommentDialog == null) {
                mRetryPoiCommentDialog = new CommonDialog(getActivity());
                mRetryPoiCommentDialog.setHasTitleBar(false);
                // The prompt says unpublished impressions will be republished on Wi-Fi, and offers
                // a later button and a publish-now button.
                mRetryPoiCommentDialog.setTip("未发布成功的印象" + "出发吧将在wifi环境下为您重新发布");
                mRetryPoiCommentDialog.setCancelButtonText("稍后");
                mRetryPoiCommentDialog.setConfirmButtonText("立即发布");
                mRetryPoiCommentDialog.setConfirmButtonClickListener(mRetryImmediatelyConfirmListener);
            }
            mRetryPoiCommentDialog.show(statusView);
        }

        private ImageGroupView.ImageClickCallback mImageClickCallback = new ImageGroupView.ImageClickCallback() {

            @Override
            public void onImageClicked(View imageGroupView, int position) {
                // The group's tag is the row index. Both it and the image index are range-checked
                // before the viewer opens.
                int commentPosition = (Integer) imageGroupView.getTag();
                if (commentPosition >= 0 && commentPosition < mPoiComments.size()) {
                    PoiCommentVO commentVO = mPoiComments.get(commentPosition);
                    if (commentVO == null) {
                        return;
                    }
                    List<String> imageUrls = commentVO.getImages();
                    if (!Utils.emptyCollection(imageUrls) && position >= 0 && position < imageUrls.size()) {
                        Intent intent = new Intent(getActivity(), PhotoEditViewActivity.class);
                        // The viewer gets a copy of the URL list, the tapped image index, the
                        // comment's extra info and the comment itself.
                        intent.putStringArrayListExtra(PhotoEditViewActivity.EXTRA_PHOTOS_ARRAY_LIST, new ArrayList<String>(imageUrls));
                        intent.putExtra(PhotoEditViewActivity.EXTRA_CURRENT_INDEX, position);
                        intent.putExtra(PhotoEditViewActivity.EXTRA_INFO, commentVO.extra_info);
                        intent.putExtra(PhotoEditViewActivity.EXTRA_POI_INFO, commentVO);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onAddImageClicked() {

            }
        };
    }

    /**
     * Sets a place's icon from its category field, which holds either an image URL or a category
     * label.
     */
    private void showImageOfPoi(BaseSimpleDraweeView img, String category) {
        int rid = R.drawable.location_category_more_rec_v2;
        if (!StrUtils.isEmpty(category)) {
            // A category that contains the image host is treated as an icon URL and loaded
            // remotely.
            if (category.contains(HttpClient.HOST_IMG_URL)) {
                ImageUtil.displayImage(category, img);
            } else {
                // The three known category labels map to the sight, hotel and food drawables; any
                // other label keeps the default drawable.
                if ("景点".equals(category)) {
                    rid = R.drawable.location_category_sight_rec_v2;
                } else if ("住宿".equals(category)) {
                    rid = R.drawable.location_category_hotel_rec_v2;
                } else if ("美食".equals(category)) {
                    rid = R.drawable.location_category_food_rec_v2;
                }
                ImageUtil.displayImage(rid, img);
            }
        } else {
            ImageUtil.displayImage(R.drawable.location_category_more_rec_v2, img);
        }

    }

    /**
     * Logged in, the like is toggled on the server right away. Logged out, the row is remembered
     * and the login dialog is shown; its success callback then sends the like.
     */
    private void wantLike(int position) {
        User currentUser = BrinenexApplication.getUser_2();
        if (currentUser != null) {
            changeCommentLikeStateToServer(position, currentUser.auth_token);
        } else {
            mPoiCommentLikePosition = position;
            showLoginDialog();
        }
    }

    /**
     * Toggles the like on the server: a liked comment is unliked, otherwise it is liked. The reply
     * is taken as the new like count, with null read as 0, and onLikeResult applies it. Failures
     * leave the row unchanged.
     */
    private void changeCommentLikeStateToServer(int position, String authToken) {
        if (!NetWork.isAvailable()) {
            Toast.show(getString(R.string.error_network_is_unavaible));
        }
        if (position >= 0 && position < mPoiComments.size()) {
            final PoiCommentVO commentVO = mPoiComments.get(position);
            if (!commentVO.liked) {
                PoiCommentConnectionManager.likeComment(getActivity(), commentVO.uuid, authToken, new HttpResponseHandler<Integer>() {
                    @Override
                    public void onSuccess(int statusCode, Integer response) {
                        onLikeResult(position, true, response == null ? 0 : response.intValue());
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {

                    }
                });


            } else {
                PoiCommentConnectionManager.unlikeComment(getActivity(), commentVO.uuid, authToken, new HttpResponseHandler<Integer>() {
                    @Override
                    public void onSuccess(int statusCode, Integer response) {
                        onLikeResult(position, false, response == null ? 0 : response.intValue());
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {

                    }
                });
            }
        }
    }

    /**
     * Created once with the like callback, and shown only when not already visible, so repeated
     * taps while logged out do not stack dialogs.
     */
    private void showLoginDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(getActivity(), mLoginLikeCommentCallBack);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * Always sends a like for the row, whatever its current liked flag, and applies the returned
     * count as in changeCommentLikeStateToServer.
     */
    private void likePoiComment(final int position, String authToken) {
        if (position >= 0 && position < mPoiComments.size()) {
            PoiCommentVO commentVO = mPoiComments.get(position);
            if (commentVO == null) {
                return;
            }
            PoiCommentConnectionManager.likeComment(getActivity(), commentVO.uuid, authToken, new HttpResponseHandler<Integer>() {
                @Override
                public void onSuccess(int statusCode, Integer response) {
                    onLikeResult(position, true, response == null ? 0 : response.intValue());
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {

                }
            });
        }
    }

    /**
     * Writes the new state into the comment and redraws only its visible row instead of the whole
     * list. Rows off screen pick up the change from the comment on their next getView.
     */
    private void onLikeResult(int position, boolean liked, int likes) {
        if (position >= 0 && position < mPoiComments.size()) {
            PoiCommentVO commentVO = mPoiComments.get(position);
            commentVO.liked = liked;
            commentVO.likes = likes;
            changeCommentLikeAndCommentCountOfItemView(position);
        }
    }

    private void changeCommentLikeAndCommentCountOfItemView(int position) {
        // Walks the visible children looking for the holder that last showed this position.
        // Children that are null or carry no holder, such as the padding header, are skipped.
        for (int i = -1; i < mListView.getChildCount(); i++) {
            View itemView = mListView.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder == null || holder.position != position) {
                continue;
            }
            PoiCommentVO commentVO = mPoiComments.get(position);

            if (commentVO.likes > 0) {
                holder.usefulText.setText(String.valueOf(commentVO.likes));
            } else {
                holder.usefulText.setText("");
            }

            if (commentVO.liked) {
                holder.usefulText.setTextColor(getResources().getColor(R.color.common_green));
                holder.usefulText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
            } else {
                holder.usefulText.setTextColor(getResources().getColor(R.color.common_gray));
                holder.usefulText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
            }

            if (commentVO.comments > 0) {
                holder.commentCountText.setText(String.valueOf(commentVO.comments));
            } else {
                holder.commentCountText.setText("");
            }

            // Each visible row has its own position, so the first match ends the scan.
            break;
        }
    }


    /**
     * Opens the detail screen for a comment, for a result. addNewComment asks that screen to start
     * a new reply; out-of-range indexes and null comments are ignored.
     */
    private void gotoPcComment(int position, boolean addNewComment) {
        if (position >= 0 && position < mPoiComments.size()) {
            PoiCommentVO poiCommentVO = mPoiComments.get(position);
            if (poiCommentVO == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), ImpressionDetailActivity.class)
                    .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, poiCommentVO)
                    .putExtra(Contants.INTENT_ACTION_PC_LIKE_CHANGED, true)
                    .putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, addNewComment);
            // The current user may edit their own comments on the detail screen.
            if (mIsCurrentUserMode) {
                intent.putExtra(PcCommentActivity.EXTRA_EDITABLE, true);
            }
            startActivityForResult(intent, REQUEST_CODE_PC_COMMENT);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Merges the detail screen's returned comment back into the list by uuid, so likes and
        // replies made there show without a reload.
        if (requestCode == REQUEST_CODE_PC_COMMENT && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                PoiCommentVO reusltVO = data.getParcelableExtra(PcCommentActivity.EXTRA_COMMENT_VO);
                if (reusltVO != null) {
                    int position = -1;
                    for (PoiCommentVO vo : mPoiComments) {
                        // The counter is bumped before the comparison, so it equals the index of
                        // vo.
                        position++;
                        if (vo.uuid != null && vo.uuid.equals(reusltVO.uuid)) {
                            // The row is updated only when the liked flag or the comment count
                            // differs; the like count is copied along with them.
                            if (vo.liked != reusltVO.liked || vo.comments != reusltVO.comments) {
                                vo.liked = reusltVO.liked;
                                vo.likes = reusltVO.likes;
                                vo.comments = reusltVO.comments;
                                changeCommentLikeAndCommentCountOfItemView(position);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setDataReadyCallback(ProfileFragment.DataReadyCallback dataReadyCallback) {
        mDataReadyCallback = dataReadyCallback;
    }

    /**
     * Reloads after a login unless a change broadcast has already done so.
     */
    public void onUserLoginSuccess() {
        if (!mHasReceivedChangeAction) {
            remindInfo();
            resetUserData();
        }
    }

    /**
     * Only in current-user mode: rereads the user's comments from the local PoiCommentService and
     * replaces the list. It then redraws if the adapter exists, fetches server like counts when
     * anything was found, and reports the count to mDataReadyCallback.
     */
    private void resetUserData() {
        Logger.d("TAG", "resetUserData");
        if (mIsCurrentUserMode) {
            // The work is posted to the main looper instead of running inline, so the caller
            // returns first and the list only changes on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PoiCommentService poiCommentService = new PoiCommentService();
                    List<PoiCommentVO> poiCommentVOs = poiCommentService.getPoiCommentVOListOfCurrentUser();
                    mPoiComments.clear();
                    if (poiCommentVOs != null) {
                        mPoiComments.addAll(poiCommentVOs);
                    }
                    boolean hasLocalData = mPoiComments.size() > 0;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        watchAdapter();
                    }

                    if (hasLocalData) {
                        getPoiCommentLikes();
                    }
                    if (mDataReadyCallback != null) {
                        mDataReadyCallback.onReady(mPoiComments.size());
                    }
                }
            });
        }

    }

    /**
     * Empties the current user's list and resets the broadcast flag, so the next login reloads
     * through onUserLoginSuccess. Other-user lists are left as they are.
     */
    public void userLogout() {
        if (mIsCurrentUserMode) {
            mHasReceivedChangeAction = false;
            mPoiComments.clear();
            mAdapter.notifyDataSetChanged();
            watchAdapter();
        }
    }


    public void setPoiCommentSelectCallback(PoiCommentSelectCallback poiCommentSelectCallback) {
        mPoiCommentSelectCallback = poiCommentSelectCallback;
    }

    private boolean mIsLoadingMore = false;
    private ProgressBar mProgressBar;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The current user's list comes entirely from local storage, so it never pages.
            if (mIsCurrentUserMode) {
                return;
            }
            final int commentsCount = mPoiComments.size();
            // Pages when the list is scrolled past its first row to the last item and every
            // comment is already an adapter row. With one header, one footer and 20 comments there
            // are 22 items; a first visible item of 15 plus 7 visible makes 22, and 22 minus 2 is
            // 20, so the next page loads if mTotalCount is above 20.
            if (firstVisibleItem != 0
                    && totalItemCount > 0
                    && firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount - mListFooterHeaderCount == commentsCount) {
                if (commentsCount < mTotalCount) {
                    loadMorePoiCommentsFromServer();
                }
            }
        }
    };

    /**
     * Reports whether the list is scrolled fully to the top: true with no adapter, or when item 0
     * is first and its top is not above the list. No child counts as the top.
     */
    public boolean isAtTopPosition() {
        if (mAdapter == null) {
            return true;
        }
        if (mListView.getFirstVisiblePosition() == 0) {
            final View firstChild = mListView.getChildAt(0);
            if (firstChild == null || firstChild.getTop() >= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    private void loadMorePoiCommentsFromServer() {
        if (mIsLoadingMore) {
            return;
        }
        // The flag is set before the request, so onScroll calls made during the request return
        // early.
        loadMoreStart();

        // The last loaded comment's id is the cursor for the next page of this user's comments.
        PoiCommentVO lastInfo = mPoiComments.get(mPoiComments.size() - 1);
        if (lastInfo == null) {
            return;
        }
        UserConnectionManager.getUserPoiComments(getActivity(), mUid, lastInfo.id, new HttpResponseHandler<List<PoiCommentVO>>() {
            @Override
            public void onSuccess(int statusCode, List<PoiCommentVO> response) {
                loadMoreOver();
                if (!Utils.emptyCollection(response)) {
                    mPoiComments.addAll(response);
                    mAdapter.notifyDataSetChanged();
                    watchAdapter();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                Toast.show("出错了");
                loadMoreOver();
            }
        });
    }

    /**
     * Shows the footer spinner and blocks overlapping page requests until loadMoreOver runs.
     */
    private void loadMoreStart() {
        mProgressBar.setVisibility(View.VISIBLE);
        mIsLoadingMore = true;
    }

    /**
     * Runs on both success and failure, so a failed page can be retried on the next scroll.
     */
    private void loadMoreOver() {
        mProgressBar.setVisibility(View.GONE);
        mIsLoadingMore = false;
    }

    /**
     * Number of header and footer views, set in init and used by onScroll.
     */
    private int mListFooterHeaderCount;

    /**
     * Moves the list background with the scroll and reports the offset and list to the parent
     * fragment, if there is one.
     */
    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        // Translate image
        View image = view.findViewById(R.id.list_background);
        int collapsedHeadHeight = ViewUtils.getPixels(240);
        // The background moves up with the scroll and stops at 0. If getPixels(240) gives 600 px,
        // a scrollY of 200 places it at 400, and any scrollY of 600 or more places it at 0.
        ViewHelper.setTranslationY(image, Math.max(0, -scrollY + collapsedHeadHeight));

        ProfileFragment parent = (ProfileFragment) getParentFragment();
        if (parent != null) {
            parent.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
        }
    }

    /**
     * Positions the list for an offset given from outside, using the first visible child's height
     * as the row size.
     */
    @Override
    public void setScrollY(int y, int previousY) {
        View v = getView();
        if (v == null) {
            return;
        }
        ObservableListView scrollView = (ObservableListView) v.findViewById(R.id.scroll);
        if (scrollView == null) {
            return;
        }
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int index = 0;
            int offset = y;
            // When scrolling down, y is split into whole rows of the first child's height plus a
            // remainder: with a 100 px child and a y of 250, row 2 is placed at top -50. Otherwise
            // y is applied as a negative top on row 0.
            if(previousY < y) {
                int baseHeight = child.getHeight();
                index = y / baseHeight;
                offset = y % baseHeight;
            }
            scrollView.setSelectionFromTop(index, -offset);
        }
    }


}
