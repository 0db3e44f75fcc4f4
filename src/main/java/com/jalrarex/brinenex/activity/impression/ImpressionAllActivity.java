/*
 * Shows the comments for one place in a paged list, where the place comes from the launching
 * intent or from saved state. loadComments fetches the first page through PoiCommentApi, and
 * loadMoreComments requests each later page using the number of comments already loaded as the
 * offset. The shared comments list backs the adapter: changes reach the screen through
 * notifyDataSetChanged or, for useful votes, by editing the visible row directly. The editor and
 * detail screens are started for result with request codes 101 and 102, and onActivityResult
 * merges their answers back into the list. A full-screen photo pager can cover the list, and back
 * closes it first.
 */
package com.jalrarex.brinenex.activity.impression;

import android.app.Activity;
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
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.comment.PcCommentActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.adapter.impression.PoiCommentAdapter;
import com.jalrarex.brinenex.listener.CommentAdapterListener;
import com.jalrarex.brinenex.listener.CommentListener;
import com.jalrarex.brinenex.connection.PoiCommentApi;
import com.jalrarex.brinenex.helper.FindItemService;
import com.jalrarex.brinenex.helper.ShareHelper;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.view.ImageGroupView;
import com.jalrarex.brinenex.view.viewpager.PhotoViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImpressionAllActivity extends BaseActivity {
    /**
     * Serves as both the intent extra key and the saved-state key, so a restored activity finds
     * the place the same way a fresh one does.
     */
    public static String LOCATION_KEY = "location_entity";

    ListView listView;
    private LinearLayout addLayout;
    TextView netErrorTip;
    ProgressBar progressBar;
    TextView noDataView;

    private Location location;
    private int poiId;
    private String poiUuid;

    ProgressBar loadingMoreView;
    boolean isLoadingMore;
    private boolean isPhotoShowing = false;

    /**
     * Handed to the adapter at construction and never replaced, so every edit to it is what the
     * list shows; its size is also the paging offset sent to the server.
     */
    final List<PoiCommentVO> comments = new ArrayList<PoiCommentVO>();

    /**
     * Once true, loadMoreComments makes no further requests.
     */
    boolean noMoreData = false;
    PoiCommentAdapter commentAdapter;
    int selectedIndex = -1;
    ShareHelper dataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.impression_all_title);
        setContentView(R.layout.impression_all_layout);
        // The intent is read first, and saved state, when present, overrides it.
        if (getIntent() != null && getIntent().hasExtra(LOCATION_KEY)) {
            location = getIntent().getParcelableExtra(LOCATION_KEY);
            // A positive poiId selects the server-place requests; otherwise the place is treated
            // as custom and identified by its UUID.
            poiId = location.poi_id;
            poiUuid = location.getCustomPoiUUID();
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(LOCATION_KEY)) {
            location = savedInstanceState.getParcelable(LOCATION_KEY);
            poiId = location.poi_id;
            poiUuid = location.getCustomPoiUUID();
        }

        // Must run before bindClickListeners and loadComments, which use the views looked up here.
        initViews();
        bindClickListeners();

        loadComments();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.impression_all_listview);
        // The footer holds the paging spinner and is added before setAdapter, which older ListView
        // versions require.
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        loadingMoreView = (ProgressBar) footerView.findViewById(R.id.loading_more_view);
        commentAdapter = new PoiCommentAdapter(this, comments, imageGroupListener);
        commentAdapter.setCommentAdapterListener(adapterListener);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(commentAdapter);
        listView.setOnItemClickListener(itemClickListener);

        addLayout = (LinearLayout) findViewById(R.id.impression_all_add_layout);
        netErrorTip = (TextView) findViewById(R.id.impression_all_net_error_tip);
        progressBar = (ProgressBar) findViewById(R.id.impression_all_progressbar);
        noDataView = (TextView) findViewById(R.id.impression_all_no_data);

        photoViewPager = (PhotoViewPager) findViewById(R.id.impression_all_photo_view_pager);
        photoViewPager.setOnSingleTapListener(photoTapListener);
    }

    private void bindClickListeners() {
        addLayout.setOnClickListener(clickListener);
        netErrorTip.setOnClickListener(clickListener);
    }

    final void loadComments() {
        // Fetches only into an empty list, so the offset passed below is always 0 and a repeat
        // call cannot append the first page twice.
        if (comments.size() == 0) {
            // A guest has no token, and the request is still made with null.
            String auth_token = null;
            User user = BrinenexApplication.getUser();
            if (user != null)
                auth_token = user.auth_token;

            progressBar.setVisibility(View.VISIBLE);
            netErrorTip.setVisibility(View.GONE);
            // When offline, the spinner is swapped for the error tip, which carries the click
            // listener bound in bindClickListeners.
            if (NetworkUtil2.isNetworkAvailable()) {
                if (poiId > 0)
                    PoiCommentApi.getPoiComments(this, poiId, auth_token, comments.size(), new LoadMoreCallback(this));
                else
                    PoiCommentApi.getCustomPoiComments(this, location.getCustomPoiUUID(), auth_token, comments.size(), new LoadLocalCallback(this));
            } else {
                progressBar.setVisibility(View.GONE);
                netErrorTip.setVisibility(View.VISIBLE);
            }
        }
    }

    final void openCommentEditor() {
        Intent editIntent = new Intent(this, PoiCommentEditActivity.class);
        // planUuid stays null when no local plan matches location.plan_id.
        Plan plan = new PlanService().findById(location.plan_id);
        String planUuid = null;
        if (plan != null)
            planUuid = plan.uuid;
        // Requires a signed-in user, because getUser() is dereferenced here without a check.
        PoiComment comment = new PoiComment(BrinenexApplication.getUser().main_account, location.uuid, poiUuid, planUuid, location.poi_id, location.getName());
        comment.setPoiCategory(location.category, location.images);
        editIntent.putExtra(PoiCommentEditActivity.EXTRA_POI_CMT_VO, comment);
        // Request code 101 is matched in onActivityResult, which puts the returned comment at the
        // top of the list.
        startActivityForResult(editIntent, 101);
    }

    final void loadMoreComments() {
        // comments arrive in pages of 10; only a full last page can have more after it
        if (comments.size() > 0 && comments.size() % 10 == 0 && !noMoreData) {
            if (NetworkUtil2.isNetworkAvailable()) {
                // The footer spinner is shown before the request is sent.
                isLoadingMore = true;
                updateLoadingMore();
                String auth_token = null;
                User user = BrinenexApplication.getUser();
                if (user != null)
                    auth_token = user.auth_token;

                // The offset is the current count: with 20 loaded the request starts at 20, while
                // with 23 loaded (23 % 10 = 3) the check above makes no request.
                if (poiId > 0)
                    PoiCommentApi.getPoiComments(this, poiId, auth_token, comments.size(), new LoadMoreSuccessCallback(this));
                else
                    PoiCommentApi.getCustomPoiComments(this, location.getCustomPoiUUID(), auth_token, comments.size(), new LoadMoreCustomCallback(this));
            } else {
                ToastUtil.show(getString(R.string.error_network_is_unavaible));
            }
        }
    }

    /**
     * Merges locally stored comments for this place, found by id or for custom places by UUID,
     * into the list, skips any entry contains() already matches, then sorts by PoiCommentVO's
     * natural order. Nothing is added without a signed-in user, and the adapter is not notified
     * here.
     */
    final void loadLocalComments() {
        List<PoiComment> tmpPoiComments = null;
        if (poiId > 0) {
            tmpPoiComments = new PoiCommentService().getByPoiId(poiId);
        } else {
            if (!StringUtils.isEmpty(poiUuid)) {
                tmpPoiComments = new PoiCommentService().getByPoiUuid(poiUuid);
            }
        }
        if (tmpPoiComments != null && tmpPoiComments.size() > 0) {
            if (BrinenexApplication.getUser() != null) {
                for (PoiComment comment : tmpPoiComments) {
                    PoiCommentVO commentVO = comment.toPoiCommentVO(BrinenexApplication.getUser());
                    if (!comments.contains(commentVO)) {
                        comments.add(commentVO);
                    }
                }
                Collections.sort(comments);
            }
        }
    }

    /**
     * Notifies the adapter only when there is something to show; an empty list just reveals the
     * no-data text.
     */
    final void refreshEmptyState() {
        if (comments != null && comments.size() > 0) {
            commentAdapter.notifyDataSetChanged();
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void openCommentDetail(int selectedPos, boolean needScrollToImpression) {
        // Rejects stale or out-of-range positions, such as a click on the footer row.
        if (selectedPos < 0 || selectedPos >= comments.size())
            return;
        PoiCommentVO cmtVO = comments.get(selectedPos);
        if (cmtVO != null) {
            // The comment id is sent separately so case 102 can find the entry again by id rather
            // than by position.
            startActivityForResult(new Intent(this, PcCommentActivity.class)
                            .putExtra(PcCommentActivity.COMMENT_EXTRA, cmtVO)
                            .putExtra(PcCommentActivity.ADD_DATA_EXTRA, cmtVO.id)
                            .putExtra(PcCommentActivity.ADD_COMMENT_EXTRA, needScrollToImpression),
                    102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case 101:
                if (data != null && data.hasExtra(PoiCommentEditActivity.EXTRA_POI_CMT_VO)) {
                    PoiComment comment = data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_CMT_VO);
                    if (comment != null && BrinenexApplication.getUser() != null) {
                        PoiCommentVO commentVO = comment.toPoiCommentVO(BrinenexApplication.getUser());
                        if (!comments.contains(commentVO)) {
                            // The user's new comment goes to the top rather than into sorted
                            // order, and contains() keeps it from being added again if it is
                            // already listed.
                            comments.add(0, commentVO);
                            refreshEmptyState();
                        }
                    }
                }
                break;
            case 102:
                if (data != null && data.hasExtra(PcCommentActivity.ADD_DATA_EXTRA)) {
                    int index = -1;
                    // hasExtra above ensures the value exists before this unboxing cast.
                    int cmtId = (Integer) data.getSerializableExtra(PcCommentActivity.ADD_DATA_EXTRA);
                    int len = comments.size();
                    PoiCommentVO commentVO;
                    // Searches by id because the position that opened the detail screen may no
                    // longer match.
                    for (int i = 0; i < len; i++) {
                        commentVO = comments.get(i);
                        if (commentVO != null && commentVO.id == cmtId) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        // a missing comment in the result means it was removed
                        PoiCommentVO tmpComment = data.getParcelableExtra(PcCommentActivity.COMMENT_EXTRA);
                        if (tmpComment == null)
                            comments.remove(index);
                        else
                            comments.set(index, tmpComment);
                        // Runs for both removal and replacement, so the row count and content stay
                        // in step with the list.
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Sends a vote or a cancellation depending on the comment's current isUseful flag, and passes
     * the position to the callback.
     */
    private void toggleUsefulVote(int position, String token) {
        if (NetworkUtil2.isNetworkAvailable()) {
            if (comments != null && position >= 0 && position < comments.size()) {
                PoiCommentVO commentVO = comments.get(position);
                if (!commentVO.isUseful)
                    PoiCommentApi.usefulComment(ImpressionAllActivity.this, commentVO.uuid, token, new UsefulVoteCallback(this, position));
                else
                    PoiCommentApi.cancelUsefulComment(ImpressionAllActivity.this, commentVO.uuid, token, new UsefulCancelCallback(this, position));
            }
        } else {
            ToastUtil.show(getString(R.string.error_network_is_unavaible));
        }
    }

    /**
     * Sends the delete by uuid; the list itself is not changed here.
     */
    private void deleteComment(int position, String token) {
        if (comments != null && position >= 0 && position < comments.size()) {
            PoiCommentApi.deleteComment(this, comments.get(position).uuid, token, new DeleteCommentCallback(this, position));
        }
    }

    /**
     * Updates the model and redraws only the matching visible row, without a full
     * notifyDataSetChanged.
     */
    private void markUseful(int position, int num) {
        if (comments != null && position >= 0 && position < comments.size()) {
            PoiCommentVO cmtVO = comments.get(position);
            cmtVO.isUseful = true;
            cmtVO.usefulCount = num;
            updateUsefulView(position, true, num);
        }
    }

    private void updateUsefulView(int position, boolean isUseful, int num) {
        // Turns an adapter position into a child index: position 12 with the first visible row at
        // 9 gives child 3, and a row off screen yields null and is skipped.
        int selectPos = (position - listView.getFirstVisiblePosition());
        View availableView = listView.getChildAt(selectPos);
        if (availableView != null) {
            TextView numberTv = (TextView) availableView.findViewById(R.id.impression_all_item_useful_text);
            if (numberTv != null) {
                // A count of zero or less shows an empty label rather than "0".
                if (num > 0)
                    numberTv.setText(num + "");
                else
                    numberTv.setText("");
                if (isUseful) {
                    numberTv.setTextColor(getResources().getColor(R.color.common_green));
                    numberTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.impression_usefull_checked, 0);
                } else {
                    numberTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.impression_usefull_unchecked, 0);
                    numberTv.setTextColor(getResources().getColor(R.color.common_gray));
                }
            }
        }
    }

    private void unmarkUseful(int position, int num) {
        if (comments != null && position >= 0 && position < comments.size()) {
            PoiCommentVO cmtVO = comments.get(position);
            cmtVO.isUseful = false;
            cmtVO.usefulCount = num;
            updateUsefulView(position, false, num);
        }
    }

    private PhotoViewPager photoViewPager;

    private void showPhotos(List<String> photos, int index) {
        // The flag keeps a second tap from resetting a pager that is already open, and the title
        // bar is hidden while it is shown.
        if (!isPhotoShowing) {
            isPhotoShowing = true;
            photoViewPager.setVisibility(View.VISIBLE);
            photoViewPager.setImages(photos, index);
            showTitleBar(false);
        }
    }

    final void hidePhotos() {
        if (isPhotoShowing) {
            isPhotoShowing = false;
            // The pager is cleared on close, so the next showPhotos always loads a fresh image
            // set.
            photoViewPager.clear();
            photoViewPager.setVisibility(View.GONE);
            showTitleBar(true);
        }
    }

    final void updateLoadingMore() {
        if (isLoadingMore) {
            loadingMoreView.setVisibility(View.VISIBLE);
        } else {
            loadingMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the photo pager before it can leave the screen.
        if (isPhotoShowing) {
            hidePhotos();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Field initializers run at construction, before onCreate, so initViews and bindClickListeners
     * can attach these listeners.
     */
    private ImageGroupView.ImageGroupListener imageGroupListener = new ImageGroupCallback(this);
    private View.OnClickListener clickListener = new ClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private CommentAdapterListener adapterListener = new AdapterListener(this);
    CommentListener commentListener = new PoiCommentListener(this);
    FindItemService.FollowResultListener loadCallback = new ImpressionLoadCallback(this);
    FindItemService.FollowResultListener usefulCallback = new UsefulCallback(this);
    FindItemService.FollowResultListener deleteCallback = new DeleteCallback(this);
    private PhotoViewPager.OnSingleTapListener photoTapListener = new PhotoTapCallback(this);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the place so onCreate can restore location, poiId and poiUuid after recreation.
        outState.putParcelable(LOCATION_KEY, location);
        super.onSaveInstanceState(outState);
    }
}
