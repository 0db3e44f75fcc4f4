/*
 * Shows every impression comment for one point of interest and lets the user page through, like,
 * repost, open and add them. The location comes from the launching intent or saved state; a
 * positive poi_id selects the regular comment endpoint, otherwise the custom-POI UUID endpoint is
 * used. Server pages and locally stored comments are merged into one list that the adapter reads
 * directly, so every change to it is followed by a notify call. Actions that need an account open
 * a login dialog whose success callback resumes the same action, and child screens report edits
 * back through onActivityResult, matched by request code.
 */
package com.jalrarex.brinenex.moudles.impression;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.PoiCommentClickCallback;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.ImageGroupView;
import com.jalrarex.brinenex.common.view.poicomment.PoiCommentPublishView;
import com.jalrarex.brinenex.common.view.viewpager.PhotoViewPager;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.PoiCommentsVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.common.PhotoViewActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImpressionAllActivity extends BaseActivity {

    /**
     * Key used both for the launching intent's Location extra and for the saved-instance Bundle,
     * so a recreated activity restores the same location.
     */
    public static String LOCATION_ENTITY = "location_entity";

    /**
     * Request code for PoiCommentEditActivity; its result carries the new comment to show at the
     * top of the list.
     */
    public static final int REQUEST_CODE_IMPRESSION_ADD = 101;

    /**
     * Request code for PcCommentActivity; its result carries the comment id plus the updated
     * comment, or no comment when the entry should be removed.
     */
    public static final int REQUEST_CODE_VIEW_PC_COMMENT = 102;

    private ListView mListView;
    private ProgressBar mLoadingProgressBar;
    private PoiCommentPublishView publishView;
    private ImpressionAllAdapter mImpressionAllAdapter;
    private LinearLayout mAddImpressionLayout;
    private TextView mNetworkErrorTip;
    private ProgressBar mProgressBar;
    private TextView mTextNoData;

    private PhotoViewPager mPhotoViewPager;
    private boolean mIsPhotoShowing = false;

    private Location mLocation;
    private int mPoiId;
    private String mCustomPoiUUID;

    /**
     * The same instance is handed to ImpressionAllAdapter, so it must never be reassigned; it is
     * only mutated in place and then the adapter is notified.
     */
    private final List<PoiCommentVO> mPoiCommentList = new ArrayList<>();
    /**
     * True while a next-page request is in flight; it blocks new load-more calls from onScroll and
     * drives the footer spinner through showLoading.
     */
    private boolean mIsLoadingMore;
    /**
     * Set once a next-page request returns no comments; after that, scrolling to the end no longer
     * requests anything for the life of the activity.
     */
    private boolean mIsNoData = false;

    private RepostDialog mRepostDialog;

    /**
     * Row index remembered when a logged-out user taps like, so the like can be sent after login
     * succeeds; -1 means nothing is pending.
     */
    private int mPoiCommentLikePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.impression_all_title);
        setContentView(R.layout.impression_all_layout);

        // The intent extra is read first and the saved state second, so after recreation the saved
        // Location replaces whatever the intent holds.
        if (getIntent() != null && getIntent().hasExtra(LOCATION_ENTITY)) {
            mLocation = getIntent().getParcelableExtra(LOCATION_ENTITY);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(LOCATION_ENTITY)) {
            mLocation = savedInstanceState.getParcelable(LOCATION_ENTITY);
        }

        // With no Location, mPoiId stays 0 and mCustomPoiUUID stays null, so initData falls
        // through to the custom-POI request with a null UUID.
        if (mLocation != null) {
            mPoiId = mLocation.poi_id;
            mCustomPoiUUID = mLocation.getCustomPoiUUID();
        }

        // Order matters: initListener and initData use views that initView looks up.
        initView();
        initListener();
        initData();
    }

    /**
     * Builds the list with a footer spinner for paging and binds the adapter, item, scroll and
     * image callbacks.
     */
    private void initView() {
        publishView = (PoiCommentPublishView) findViewById(R.id.impression_poi_comment_publish);
        mListView = (ListView) findViewById(R.id.impression_all_listview);
        // Inflated with a null parent because it is only attached later as a list footer.
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        mLoadingProgressBar = (ProgressBar) footerView.findViewById(R.id.loading_more_view);

        mImpressionAllAdapter = new ImpressionAllAdapter(this, mPoiCommentList, mImagePhotoClickCallback);
        mImpressionAllAdapter.setPoiCommentCallBack(mPoiCommentLikeCallback);
        // The footer is added before setAdapter; it counts in totalItemCount, which onScroll
        // compares against.
        mListView.addFooterView(footerView);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setAdapter(mImpressionAllAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mAddImpressionLayout = (LinearLayout) findViewById(R.id.impression_all_add_layout);
        mNetworkErrorTip = (TextView) findViewById(R.id.impression_all_net_error_tip);
        mProgressBar = (ProgressBar) findViewById(R.id.impression_all_progressbar);
        mTextNoData = (TextView) findViewById(R.id.impression_all_no_data);

        mPhotoViewPager = (PhotoViewPager) findViewById(R.id.impression_all_photo_view_pager);
        mPhotoViewPager.setOnSingleTapListener(mSingleTapListener);
    }

    private void initListener() {
        mAddImpressionLayout.setOnClickListener(mOnClickListener);
        mNetworkErrorTip.setOnClickListener(mOnClickListener);
    }

    /**
     * Loads the first page only when the list is empty, so a retry after comments are present does
     * nothing. Offset is the list size, which here is 0.
     */
    private void initData() {
        if (mPoiCommentList.size() == 0) {
            // The token stays null for a logged-out user; the request is still sent without it.
            String authToken = null;

            final User user = BrinenexApplication.getUser_2();
            if (user != null) {
                authToken = user.auth_token;
            }

            mProgressBar.setVisibility(View.VISIBLE);
            mNetworkErrorTip.setVisibility(View.GONE);

            if (NetWork.isAvailable()) {
                // A positive poi_id means a regular POI; 0 or below falls back to the custom POI
                // identified by UUID.
                if (mPoiId > 0) {
                    PoiCommentConnectionManager.getPoiComments(this, mPoiId, authToken,
                            mPoiCommentList.size(), new HttpResponseHandler<PoiCommentsVO>() {
                                @Override
                                public void onSuccess(int statusCode, PoiCommentsVO response) {
                                    mProgressBar.setVisibility(View.GONE);
                                    mNetworkErrorTip.setVisibility(View.GONE);
                                    if (response != null && response.comments != null) {
                                        // The list is replaced, not appended, so a repeated
                                        // first-page load cannot duplicate entries; local comments
                                        // are then merged and sorted before the adapter is told.
                                        mPoiCommentList.clear();
                                        mPoiCommentList.addAll(response.comments);
                                        addLocalComment();
                                        notifyDataChanged();
                                    } else {
                                        // A response without a comments list shows the empty-state
                                        // text; an empty but present list reaches
                                        // notifyDataChanged, which shows the same text.
                                        mTextNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(int coed, Throwable e) {
                                    // On failure only a toast appears; the error tip stays hidden,
                                    // so the tap-to-retry path exists only for the offline case.
                                    if (e != null) {
                                        Toast.show(e.toString());
                                    }
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                } else {
                    if (mLocation != null) {
                        // The UUID is read again from the location just before the request rather
                        // than relying on the value copied in onCreate.
                        mCustomPoiUUID = mLocation.getCustomPoiUUID();
                    }
                    PoiCommentConnectionManager.getCustomPoiComments(this, mCustomPoiUUID,
                            authToken, mPoiCommentList.size(), new HttpResponseHandler<PoiCommentsVO>() {
                                @Override
                                public void onSuccess(int statusCode, PoiCommentsVO response) {
                                    mProgressBar.setVisibility(View.GONE);
                                    mNetworkErrorTip.setVisibility(View.GONE);
                                    if (response != null && response.comments != null) {
                                        mPoiCommentList.clear();
                                        mPoiCommentList.addAll(response.comments);
                                        addLocalComment();
                                        notifyDataChanged();
                                    } else {
                                        mTextNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(int coed, Throwable e) {
                                    if (e != null) {
                                        Toast.show(e.toString());
                                    }
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                }

            } else {
                // Offline: the spinner is hidden and the error tip is shown; tapping the tip calls
                // initData again.
                mProgressBar.setVisibility(View.GONE);
                mNetworkErrorTip.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Adding an impression needs a logged-in user; otherwise the login dialog opens
                // and mLoginAddCommentCallBack continues to addPoiComment on success.
                case R.id.impression_all_add_layout:
                    if (BrinenexApplication.getUser_2() != null) {
                        addPoiComment();
                    } else {
                        showLoginDialog(mLoginAddCommentCallBack);
                    }
                    break;
                case R.id.impression_all_net_error_tip:
                    initData();
                    break;
            }
        }
    };

    /**
     * Opens the editor with a new PoiComment pre-filled from the location and the current user. It
     * dereferences mLocation and the user, so callers reach it only after checking the user is
     * logged in.
     */
    private void addPoiComment() {
        Intent intent = new Intent(this, PoiCommentEditActivity.class);
        Plan plan = new PlanService().getPlan(mLocation.plan_id);
        // If no local plan matches the location's plan_id, the comment is created with a null plan
        // UUID.
        String planUUId = plan != null ? plan.uuid : null;
        final PoiComment poiComment = new PoiComment(BrinenexApplication.getUser_2().main_account, mLocation.uuid, mCustomPoiUUID, planUUId, mLocation.poi_id, mLocation.getName());
        poiComment.setPoiCategory(mLocation.category, mLocation.images);
        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, poiComment);
        startActivityForResult(intent, REQUEST_CODE_IMPRESSION_ADD);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Opens the full-screen photo viewer for a comment's images. The clicked view's tag holds the
     * comment's row index, while the position argument is the index of the image within that
     * comment.
     */
    private ImageGroupView.ImageClickCallback mImagePhotoClickCallback = new ImageGroupView.ImageClickCallback() {
        @Override
        public void onImageClicked(View v, int position) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int positionTemp = (int) tag;
                PoiCommentVO poiComment = mPoiCommentList.get(positionTemp);
                if (poiComment != null && poiComment.getImages() != null && poiComment.getImages().size() > 0) {
                    List<String> images = poiComment.getImages();
                    // An out-of-range image index falls back to the first image; e.g. position 5
                    // for a comment with 3 images opens image 0.
                    if (position < 0 || position >= images.size()) {
                        position = 0;
                    }
                    Intent intent = new Intent(ImpressionAllActivity.this, PhotoViewActivity.class);
                    intent.putExtra(PhotoViewActivity.EXTRA_CURRENT_INDEX, position);
                    // A fresh ArrayList is passed because the extra needs an ArrayList while
                    // getImages returns a List.
                    intent.putExtra(PhotoViewActivity.EXTRA_PHOTOS_ARRAY_LIST, new ArrayList<String>(poiComment.getImages()));
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onAddImageClicked() {

        }
    };

    /**
     * Requests the next page when the scroll reaches the end. Offsets are the current list size,
     * so 20 comments request from offset 20.
     */
    private void loadMoreFromServer() {
        // Only a non-empty list whose size is a multiple of 10 is paged further; e.g. 20 items
        // request more, while 23 items or a prior empty page stop paging.
        if (!(mPoiCommentList.size() > 0 && mPoiCommentList.size() % 10 == 0 && !mIsNoData)) {
            return;
        }

        if (!NetWork.isAvailable()) {
            Toast.show(getString(R.string.error_network_is_unavaible));
            return;
        }

        // The flag must be set before showLoading, which reads it to show the footer spinner, and
        // before the async call so onScroll cannot start a second request.
        mIsLoadingMore = true;
        showLoading();
        String authToken = null;
        final User user = BrinenexApplication.getUser_2();
        if (user != null) {
            authToken = user.auth_token;
        }
        if (mPoiId > 0) {
            PoiCommentConnectionManager.getPoiComments(ImpressionAllActivity.this, mPoiId, authToken, mPoiCommentList.size(),
                    new HttpResponseHandler<PoiCommentsVO>() {
                        @Override
                        public void onSuccess(int statusCode, PoiCommentsVO response) {
                            // Cleared first so showLoading hides the spinner and later scrolls may
                            // load again.
                            mIsLoadingMore = false;
                            showLoading();
                            // Next-page results are appended, not sorted or merged with local
                            // comments; an empty page marks the end of data.
                            if (response != null && response.comments != null && response.comments.size() != 0) {
                                mPoiCommentList.addAll(response.comments);
                                mImpressionAllAdapter.notifyDataSetChanged();
                            } else {
                                mIsNoData = true;
                            }
                        }

                        @Override
                        public void onFailure(int coed, Throwable e) {
                            // A failure leaves mIsNoData false, so reaching the end of the list
                            // again retries the same offset.
                            mIsLoadingMore = false;
                            showLoading();
                        }
                    });
        } else {
            PoiCommentConnectionManager.getCustomPoiComments(ImpressionAllActivity.this, mCustomPoiUUID,
                    authToken, mPoiCommentList.size(), new HttpResponseHandler<PoiCommentsVO>() {
                        @Override
                        public void onSuccess(int statusCode, PoiCommentsVO response) {
                            mIsLoadingMore = false;
                            showLoading();
                            if (response != null && response.comments != null && response.comments.size() != 0) {
                                mPoiCommentList.addAll(response.comments);
                                mImpressionAllAdapter.notifyDataSetChanged();
                            } else {
                                mIsNoData = true;
                            }
                        }

                        @Override
                        public void onFailure(int coed, Throwable e) {
                            mIsLoadingMore = false;
                            showLoading();
                        }
                    });
        }
    }

    /**
     * Merges comments stored on the device for this POI into the fetched list, then sorts the
     * whole list by PoiCommentVO's natural ordering.
     */
    private void addLocalComment() {
        List<PoiComment> poiComments = null;
        if (mPoiId > 0) {
            poiComments = new PoiCommentService().getPoiCommentListByPoiId(mPoiId);
        } else if (!StrUtils.isEmpty(mCustomPoiUUID)) {
            poiComments = new PoiCommentService().getPoiCommentListByCustomPoiUUID(mCustomPoiUUID);
        }

        // Local comments are converted with the current user as author, so they are merged only
        // while someone is logged in.
        if (poiComments != null && poiComments.size() > 0 && BrinenexApplication.getUser_2() != null) {
            for (PoiComment poiComment : poiComments) {
                PoiCommentVO poiCommentVO = poiComment.toPoiCommentVO(BrinenexApplication.getUser_2());
                // Skips entries the list already contains, as judged by PoiCommentVO's equality,
                // so a comment both on the server and stored locally appears once.
                if (!mPoiCommentList.contains(poiCommentVO)) {
                    mPoiCommentList.add(poiCommentVO);
                }
            }
            Collections.sort(mPoiCommentList);
        }
    }

    /**
     * Refreshes the adapter when there is anything to show and otherwise shows the empty-state
     * text instead.
     */
    private void notifyDataChanged() {
        if (mPoiCommentList != null && mPoiCommentList.size() > 0) {
            mImpressionAllAdapter.notifyDataSetChanged();
            mTextNoData.setVisibility(View.GONE);
        } else {
            mTextNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the discussion screen for one comment. The comment's id travels as the additional data
     * so onActivityResult can locate the same row again, and addNewComment asks that screen to
     * start a new reply.
     */
    private void gotoPcComment(int index, boolean addNewComment) {
        // Out-of-range indexes are ignored; this also absorbs taps on the footer, whose index
        // equals the list size.
        if (index < 0 || index >= mPoiCommentList.size()) {
            return;
        }
        PoiCommentVO poiComment = mPoiCommentList.get(index);
        if (poiComment == null) {
            return;
        }

        startActivityForResult(new Intent(this, PcCommentActivity.class).putExtra(
                PcCommentActivity.EXTRA_COMMENT_VO, poiComment).putExtra(PcCommentActivity
                .EXTRA_ADDITIONAL_SERIALIZABLE_DATA, poiComment.id).putExtra(PcCommentActivity
                .EXTRA_REQUEST_ADD_NEW_COMMENT, addNewComment), REQUEST_CODE_VIEW_PC_COMMENT);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include headers, so they are subtracted to get the list index;
            // e.g. with no headers, position 4 is comment 4, and the footer at position size is
            // rejected by gotoPcComment.
            int index = position - mListView.getHeaderViewsCount();
            gotoPcComment(index, false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int position = -1;
        boolean result = false;
        // Cancelled or failed child screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMPRESSION_ADD:
                    if (data != null && data.hasExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT)) {
                        // The result flag only controls whether the publish view is shown; the
                        // returned comment is added to the list either way.
                        result = data.getBooleanExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT_RESULT, false);
                        PoiComment actComment = (PoiComment) data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
                        if (result) {
                            publishView.setPoiComment(actComment);
                            publishView.show();
                        }
                        if (actComment != null && BrinenexApplication.getUser_2() != null) {
                            PoiCommentVO poiCommentVO = actComment.toPoiCommentVO(BrinenexApplication.getUser_2());
                            if (!mPoiCommentList.contains(poiCommentVO)) {
                                // The new comment goes to index 0 so it appears at the top, unless
                                // an equal entry is already in the list.
                                mPoiCommentList.add(0, poiCommentVO);
                                notifyDataChanged();
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_VIEW_PC_COMMENT:
                    if (data != null && data.hasExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA)) {
                        int poiCommentId = (Integer) data.getSerializableExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA);
                        int size = mPoiCommentList.size();
                        // Finds the row whose id matches the one handed to PcCommentActivity;
                        // position stays -1 if the comment is no longer in the list.
                        for (int i = 0; i < size; i++) {
                            PoiCommentVO commentVO = mPoiCommentList.get(i);
                            if (commentVO != null && commentVO.id == poiCommentId) {
                                position = i;
                                break;
                            }
                        }
                        if (position >= 0) {
                            PoiCommentVO poiComment = (PoiCommentVO) data.getParcelableExtra(PcCommentActivity.EXTRA_COMMENT_VO);
                            // The child screen returns no comment when it should disappear from
                            // the list; otherwise its updated copy replaces the old entry in
                            // place.
                            if (poiComment == null) {
                                mPoiCommentList.remove(position);
                            } else {
                                mPoiCommentList.set(position, poiComment);
                            }
                            mImpressionAllAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    private PoiCommentClickCallback mPoiCommentLikeCallback = new PoiCommentClickCallback() {
        @Override
        public void onLikeClicked(int position) {
            if (BrinenexApplication.getUser_2() != null) {
                String authToken = BrinenexApplication.getUser_2().auth_token;
                checkPoiComment(position, authToken);
            } else {
                mPoiCommentLikePosition = position;
                showLoginDialog(mLoginLikeCommentCallBack);
            }
        }

        @Override
        public void onCommentCountClicked(int position) {
            // Tapping the comment count opens the discussion screen ready for a new reply.
            gotoPcComment(position, true);
        }

        // Fills a shared RepostDialog from the comment: link, chat message, text, resource id and
        // type, and image URLs.
        @Override
        public void onRepostClicked(int position) {
            if (position < 0 || position >= mPoiCommentList.size()) {
                return;
            }
            PoiCommentVO poiComment = mPoiCommentList.get(position);
            if (poiComment == null) {
                return;
            }

            // The dialog is created once and reused; every field is set again on each repost so
            // nothing carries over from the previous comment.
            if (mRepostDialog == null) {
                mRepostDialog = new RepostDialog(ImpressionAllActivity.this, true, true);
            }
            mRepostDialog.setUrl(poiComment.url);
            mRepostDialog.setSite(poiComment.url);
            mRepostDialog.setSiteUrl(poiComment.url);
            mRepostDialog.setChatMessage(ChatMessage.getChatMessage(poiComment));
            String details = poiComment.getDesc();
            User user = BrinenexApplication.getUser_2();
            if (user != null && BrinenexApplication.getUser_2().main_account == poiComment.user_id) {
                // 自己是笔记s 创建者时，内容中不添加转发语句
                mRepostDialog.setText(details);
            } else {
                // Non-authors get the format string filled with the current user's name followed
                // by the comment text; a logged-out user gets an empty name.
                String repostText = String.format(getString(R.string
                        .common_repost_user_format), user != null ? user.name : "") + details;
                mRepostDialog.setText(repostText);
            }
            mRepostDialog.setResourceId(poiComment.id);
            mRepostDialog.setResourceUUID(poiComment.uuid);
            mRepostDialog.setResourceType(ResourceType.POI_COMMENT);
            mRepostDialog.setUserLoginCallback(mUserLoginCallback);
            mRepostDialog.setTitle(getString(R.string.app_name));
            List<String> images = poiComment.getImages();
            String url = null;
            String[] imageUrls = null;
            // Stored image paths are relative, so each is prefixed with the image host; the first
            // becomes the cover image, e.g. path a.jpg becomes HOST_IMG_URL + a.jpg.
            if (!Utils.emptyCollection(images)) {
                url = HttpClient.HOST_IMG_URL + images.get(0);
                imageUrls = images.toArray(new String[images.size()]);
                for (int i = 0; i < imageUrls.length; i++) {
                    if (imageUrls[i] != null) {
                        imageUrls[i] = HttpClient.HOST_IMG_URL + imageUrls[i];
                    }
                }
            } else {
                // Without images the shared logo URL is the cover and the image array stays null.
                url = ImpressionAllActivity.this.getString(R.string.share_logo_url);
            }
            mRepostDialog.setImageUrl(url);
            mRepostDialog.setImageArray(imageUrls);
            mRepostDialog.show();
        }
    };

    /**
     * Invoked when the repost dialog needs an account; after a successful login the pending repost
     * continues through mUserLoginRepostCallback.
     */
    private UserLoginCallback mUserLoginCallback = new UserLoginCallback() {
        @Override
        public void login() {
            showLoginDialog(mUserLoginRepostCallback);
        }
    };

    private LoginDialog.LoginCallBack mUserLoginRepostCallback = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object extra) {
        }

        @Override
        public void success(Object extra) {
            // Reuses the dialog already filled in onRepostClicked, so the repost targets the
            // comment the user picked before logging in.
            if (mRepostDialog != null) {
                mRepostDialog.repostToBrinenex();
            }
        }

        @Override
        public void cancel(Object extra) {
        }
    };

    private LoginDialog.LoginCallBack mLoginLikeCommentCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object extra) {

        }

        @Override
        public void success(Object extra) {
            // Does nothing if login produced no user or no like is pending.
            if (BrinenexApplication.getUser_2() == null || mPoiCommentLikePosition == -1) {
                return;
            }

            String authToken = BrinenexApplication.getUser_2().auth_token;
            // After login the remembered row is liked without checking its current state, unlike
            // the toggle in checkPoiComment.
            likePoiComment(mPoiCommentLikePosition, authToken);
        }

        @Override
        public void cancel(Object extra) {

        }
    };

    private LoginDialog.LoginCallBack mLoginAddCommentCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object extra) {

        }

        @Override
        public void success(Object extra) {
            // Resumes the add flow that was interrupted by the login prompt.
            if (BrinenexApplication.getUser_2() != null) {
                addPoiComment();
            }
        }

        @Override
        public void cancel(Object extra) {

        }
    };

    /**
     * Toggles the like on one comment: an unliked comment is liked and a liked one is unliked. The
     * count returned by the server replaces the local count; failures leave the row unchanged.
     */
    private void checkPoiComment(final int position, final String authToken) {
        if (!NetWork.isAvailable()) {
            Toast.show(getString(R.string.error_network_is_unavaible));
            return;
        }

        if (mPoiCommentList == null || position < 0 || position >= mPoiCommentList.size()) {
            return;
        }

        PoiCommentVO poiCommentVO = mPoiCommentList.get(position);
        // The row's current liked flag decides which request is sent.
        if (!poiCommentVO.liked) {
            PoiCommentConnectionManager.likeComment(this, poiCommentVO.uuid, authToken, new HttpResponseHandler<Integer>() {
                @Override
                public void onSuccess(int statusCode, Integer likes) {
                    // The conditional yields an int, so the (int, int) overload runs and updates
                    // the row with the server's count, 0 when none is returned.
                    likePoiComment(position, likes != null ? likes : 0);
                }

                @Override
                public void onFailure(int coed, Throwable e) {

                }
            });
        } else {
            PoiCommentConnectionManager.unlikeComment(this, poiCommentVO.uuid, authToken, new HttpResponseHandler<Integer>() {
                @Override
                public void onSuccess(int statusCode, Integer likes) {
                    unlikePoiComment(position, likes != null ? likes : 0);
                }

                @Override
                public void onFailure(int coed, Throwable e) {

                }
            });
        }
    }

    /**
     * Sends a like request for the row and, on success, records the returned count through the
     * (int, int) overload.
     */
    private void likePoiComment(final int position, String authToken) {
        if (mPoiCommentList != null && position >= 0 && position < mPoiCommentList.size()) {
            PoiCommentConnectionManager.likeComment(this, mPoiCommentList.get(position).uuid, authToken, new HttpResponseHandler<Integer>() {
                @Override
                public void onSuccess(int statusCode, Integer likes) {
                    likePoiComment(position, likes != null ? likes : 0);
                }

                @Override
                public void onFailure(int coed, Throwable e) {

                }
            });
        }
    }

    /**
     * Marks the row liked with the given count in the model and refreshes its visible view.
     */
    private void likePoiComment(int position, int likes) {
        if (mPoiCommentList != null && position >= 0 && position < mPoiCommentList.size()) {
            PoiCommentVO poiCommentVO = mPoiCommentList.get(position);
            poiCommentVO.liked = true;
            poiCommentVO.likes = likes;
            changeCommentLikeAtView(position, true, likes);
        }
    }

    /**
     * Updates only the on-screen row without rebinding the list. The child index is the list
     * position minus the first visible position; e.g. position 12 with first visible 9 gives child
     * 3. A row scrolled out of view returns null and only its model is updated.
     */
    private void changeCommentLikeAtView(int position, boolean liked, int likes) {
        int relativePosition = position - mListView.getFirstVisiblePosition();
        View view  = mListView.getChildAt(relativePosition);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.impression_all_item_useful_text);
            if (textView != null) {
                // A count of 0 or less shows no number at all.
                if (likes > 0) {
                    textView.setText(likes + "");
                } else {
                    textView.setText("");
                }
                if (liked) {
                    textView.setTextColor(getResources().getColor(R.color.common_green));
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.impression_usefull_checked, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.impression_usefull_unchecked, 0);
                    textView.setTextColor(getResources().getColor(R.color.common_gray));
                }
            }
        }
    }

    /**
     * Marks the row not liked with the server's count and refreshes its visible view.
     */
    private void unlikePoiComment(int position, int likes) {
        if (mPoiCommentList != null && position >= 0 && position < mPoiCommentList.size()) {
            PoiCommentVO poiCommentVO = mPoiCommentList.get(position);
            poiCommentVO.liked = false;
            poiCommentVO.likes = likes;
            changeCommentLikeAtView(position, false, likes);
        }
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last item, the footer included, is on screen; e.g. first 15 plus 6
            // visible equals 21 items for 20 comments and a footer. loadMoreFromServer applies the
            // remaining checks.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!mIsLoadingMore) {
                    loadMoreFromServer();
                }
            }
        }
    };

    private void showPhotoView(List<String> photoUrls, int currentIndex) {
        if (!mIsPhotoShowing) {
            mIsPhotoShowing = true;
            mPhotoViewPager.setVisibility(View.VISIBLE);
            mPhotoViewPager.showPhotos(photoUrls, currentIndex);
            toggleActionBarWithNoAnimation(false);
        }
    }

    private PhotoViewPager.OnSingleTapListener mSingleTapListener = new PhotoViewPager.OnSingleTapListener() {
        @Override
        public void onSingleTap() {
            hidePhotoView();
        }
    };

    /**
     * Clears the pager, hides it and restores the action bar; the flag keeps repeated calls
     * harmless.
     */
    private void hidePhotoView() {
        if (mIsPhotoShowing) {
            mIsPhotoShowing = false;
            mPhotoViewPager.clear();
            mPhotoViewPager.setVisibility(View.GONE);
            toggleActionBarWithNoAnimation(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open photo pager and only leaves the screen when none is showing.
        if (mIsPhotoShowing) {
            hidePhotoView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reflects mIsLoadingMore in the footer spinner, so callers set the flag before calling.
     */
    private void showLoading() {
        if (mIsLoadingMore) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the location is saved; the comment list is not, so a recreated activity loads the
        // first page again.
        outState.putParcelable(LOCATION_ENTITY, mLocation);
        super.onSaveInstanceState(outState);
    }
}
