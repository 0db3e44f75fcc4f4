/*
 * Shows a list of trip cards inside a parent ProfileFragment, in one of two modes. In current-user
 * mode the list comes from the local database: the user's own plans, any active partner plans, and
 * each plan's journal publish state. The pinned plan is moved to the top and location counts are
 * kept per plan. The list is rebuilt when a local broadcast reports a plan or journal change. In
 * the other mode the parent supplies the first page through setData, and scrolling to the end
 * fetches further pages from the server. Both modes fill mLocalJournalListItemList, which the
 * adapter and JournalListHelper read directly. A transparent header the height of the parent's
 * image lets the list scroll beneath it, and scroll positions are passed back to the parent.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Partner;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.UserLike;
import com.jalrarex.brinenex.model.VO.ProfileJournalListItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalEditActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.FlexibleSpaceWithImageBaseFragment;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游记标签页列表
 */
public class JournalListFragment extends FlexibleSpaceWithImageBaseFragment {

    /**
     * Only whether this key is present is checked, in arguments or saved state. The int stored
     * under it is never read back.
     */
    private static final String KEY_CURRENT_USER = "cu";
    private static final String KEY_UID = "uid";

    /**
     * Server user id used as the owner of paged journals. It comes from arguments, saved state or
     * setUId, and is -1 when the key is missing from a bundle that exists.
     */
    private int mUid;

    /**
     * The mode marker is placed in the arguments. The value stored with it does not matter,
     * because onCreate only tests containsKey.
     */
    public static JournalListFragment createInstanceOfCurrentUser() {
        JournalListFragment fragment = new JournalListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_USER, -123);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the uid in the arguments. The mode is still decided later in onCreate by the parent's
     * flag.
     */
    public static JournalListFragment createInstance(int uid) {
        JournalListFragment fragment = new JournalListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode is read from the arguments, then from saved state, and finally overwritten by
        // the parent's flag. A uid read here remains even if the parent then selects current-user
        // mode.
        Bundle args = getArguments();
        if (null != args) {
            mIsCurrentUserMode = args.containsKey(KEY_CURRENT_USER);
            if (!mIsCurrentUserMode) {
                // INFO 当args中包含有uid，并且当前不为用户状态
                mUid = args.getInt(KEY_UID, -1);
            }
        }

        if (null != savedInstanceState) {
            mIsCurrentUserMode = savedInstanceState.containsKey(KEY_CURRENT_USER);

            if (!mIsCurrentUserMode) {
                // INFO 当args中包含有uid，并且当前不为用户状态
                mUid = savedInstanceState.getInt(KEY_UID, -1);
            }
        }

        // The unchecked cast means this fragment must always be a child of ProfileFragment. The
        // parent's flag wins over anything read from the bundles above.
        mIsCurrentUserMode = ((ProfileFragment) getParentFragment()).mIsCurrentUserMode;
        if (mIsCurrentUserMode) {
            // This runs before onCreateView, so linearDefault is still null and readUserDataFromDb
            // skips the empty-view update. initView later builds the adapter over the list that is
            // already filled here.
            readUserDataFromDb();

            // A callback is only present if setDataReadyCallback was called before onCreate. It
            // receives the item count of this first load.
            if (mDataReadyCallback != null) {
                mDataReadyCallback.onReady(mLocalJournalListItemList.size());
            }

            // INFO 对用户行程进行监听
            IntentFilter filter = new IntentFilter();
            filter.addAction(Contants.INTENT_ACTION_JOURNAL_STATUS_CHANGED);
            filter.addAction(Contants.INTENT_ACTION_PLAN_CHANGED);
            // The receiver is registered only in current-user mode. onDestroy unregisters it under
            // the same flag.
            LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).registerReceiver(mPlanChangedReceiver, filter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // In current-user mode only the marker is saved, not mUid, so the restore branch in
        // onCreate leaves mUid at its default.
        if (mIsCurrentUserMode)
            outState.putInt(KEY_CURRENT_USER, 1);
        else {
            outState.putInt(KEY_UID, mUid);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (mIsCurrentUserMode) {
            // INFO 注销对用户行程的监听
            LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).unregisterReceiver(mPlanChangedReceiver);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.journal_fragement_layout, root, false);
        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BrinenexApplication.mPlanCache.resetCache();
        Logger.w("onResume >", "onResume >> ");
    }

    private RelativeLayout linearDefault;
    private TextView txtDefault;

    private ObservableListView mListView;

    /**
     * Header and footer rows counted by the ListView, for example one padding header plus one
     * loading footer gives 2. onScroll subtracts it from totalItemCount before comparing with the
     * number of data items.
     */
    private int mListFooterHeaderCount;

    private ProgressBar mProgressBar;

    private View paddingView;

    /**
     * The padding header is added before setAdapter, so the ListView wraps the adapter with header
     * support. The footer is added after the adapter is set.
     */
    private void initView(View view) {
        linearDefault = (RelativeLayout) view.findViewById(R.id.common_relative_default);
        txtDefault = (TextView) view.findViewById(R.id.common_txt_default);
        mListView = (ObservableListView) view.findViewById(R.id.scroll);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // The long-click and pin logic lives in JournalListHelper, which works on the same list
        // instance. It exists only in current-user mode, so mListHelper stays null otherwise.
        if (mIsCurrentUserMode) {
            mListHelper = new JournalListHelper(getActivity(), this, mLocalJournalListItemList);
            mListHelper.setOnTopPlanListener(topPlanListener);
            mListView.setOnItemLongClickListener(mListHelper);
        }


        mListView.setScrollViewCallbacks(this);

        paddingView = new View(getActivity());
        // headHeight comes from the base class. Making the padding header this tall places the
        // first card just below the parent's flexible image.
        int flexibleSpaceImageHeight = headHeight;
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight);
        paddingView.setLayoutParams(params);
        paddingView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // A tap on this header reaching the item listener would become position -1 after the
        // header subtraction, and selectPlan ignores it.
        paddingView.setClickable(true);
        mListView.addHeaderView(paddingView);

        // The parent's root view group is handed to the list as its touch-interception target.
        // This needs the parent's view to exist already.
        ViewGroup container = (ViewGroup) ((ProfileFragment) getParentFragment()).getViewById(R.id.root);
        mListView.setTouchInterceptionViewGroup(container);

        // INFO 设置scroll的位置
        Bundle args = getArguments();
        // When a scroll offset was passed in, the list is repositioned once its first layout
        // finishes, because setSelectionFromTop needs measured children.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    // Only the part within one header height is applied. For example, with a
                    // header of 600 and scrollY 750, the offset is 150, so the header sits 150
                    // pixels above the top.
                    int offset = scrollY % flexibleSpaceImageHeight;
                    mListView.setSelectionFromTop(0, -offset);
                }
            });
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }

        mJournalListAdapter = new JournalListAdapter();
        mListView.setAdapter(mJournalListAdapter);

        View footerView = View.inflate(getActivity(), R.layout.view_footer, null);
        mProgressBar = (ProgressBar) footerView.findViewById(R.id.loading_more_view);
        mProgressBar.setVisibility(View.GONE);
        mListView.addFooterView(footerView, null, false);
        mListFooterHeaderCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();

        mListView.setOnScrollListener(mOnScrollListener);

        // In the other mode the list is usually empty here unless setData ran earlier. The empty
        // text then depends only on whether a user is logged in.
        if (mJournalListAdapter.getCount() > 0) {
            linearDefault.setVisibility(View.GONE);
        } else {
            linearDefault.setVisibility(View.VISIBLE);

            if (BrinenexApplication.getUser_2() != null) {
                txtDefault.setText("暂无行程");
            } else {
                txtDefault.setText(getResources().getString(R.string.journal_fragment_default_plan_unlogin));
            }
        }

        // watchAdapter repeats the visibility check. The scroll offset is applied once more, from
        // the arguments or as 0.
        watchAdapter();

        updateFlexibleSpace(args != null ? args.getInt("ARG_SCROLL_Y", 0) : 0, view);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions include the padding header, so it maps to -1. Footer rows map to an index
            // of size or beyond, and selectPlan drops both.
            position = position - mListView.getHeaderViewsCount();
            selectPlan(position);
        }
    };

    private PlanDestinationService mPlanDestinationService = new PlanDestinationService();

    /**
     * Rebuilds the list on plan-change or journal-status broadcasts. The first broadcast after a
     * publish toggle made here is skipped, because the toggle already reloaded the list itself.
     */
    private BroadcastReceiver mPlanChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.w("mPlanChangedReceiver >", "mPlanChangedReceiver");
            if (!mIsCurrentUserMode) {
                return;
            }

            // This is a one-shot flag: it is cleared on the first broadcast it suppresses, so
            // later broadcasts reload again.
            if (mDropNotification) {
                // INFO 在主页发布游记的时候mPlanChangedReceiver会收到广播，需要做处理
                mDropNotification = false;
                return;
            }

            boolean isPlanChanged = Contants.INTENT_ACTION_PLAN_CHANGED.equals(intent.getAction());
            boolean isJournalChanged = Contants.INTENT_ACTION_JOURNAL_STATUS_CHANGED.equals(intent.getAction());
            if (isPlanChanged || isJournalChanged) {
                resetUserData();
            }
        }
    };

    /**
     * Rebuilds the list and the location counts in place from the database. Each non-null plan
     * becomes one item. The pinned plan is moved to the front, and the empty view is updated once
     * views exist. Other-user mode returns at once, so mLocationCount stays empty there.
     */
    public void readUserDataFromDb() {
        if (!mIsCurrentUserMode) {
            return;
        }
        mLocalJournalListItemList.clear();
        mLocationCount.clear();

        List<Plan> plans;
        if (BrinenexApplication.getUser_2() != null) {
            PlanService planService = new PlanService();

            plans = planService.getPlans(BrinenexApplication.getUser_2()
                    .main_account);

            // A null result is replaced by an empty list so that partner plans can still be
            // appended.
            if (plans == null) {
                plans = new ArrayList<>();
            }

            List<Partner> partnerPlans = new PartnerService()
                    .getActivePartners(BrinenexApplication.getUser_2().main_account);

            if (!Utils.emptyCollection(partnerPlans)) {
                for (Partner partner : partnerPlans) {
                    if (partner == null) {
                        continue;
                    }

                    // Partner plans are resolved by server id against local storage. Partners
                    // whose plan is not stored locally add nothing.
                    Plan partnerPlan = planService.getPlanByServerId(partner.plan_id);
                    if (partnerPlan != null) {
                        plans.add(partnerPlan);
                    }
                }
            }
        } else {
            // With no logged-in user, plans are read for account 0.
            plans = new PlanService().getPlans(0);
        }

        if (null != plans) {
            ProfileJournalListItemVO journalListItemVO;
            JournalService journalService = new JournalService();
            Journal journal = null;
            for (Plan p : plans) {
                if (p != null) {
                    journalListItemVO = new ProfileJournalListItemVO();
                    journalListItemVO.discoveryItemVO = new DiscoveryItemVO();
                    journalListItemVO.discoveryItemVO.id = p.id;
                    journalListItemVO.discoveryItemVO.server_id = p.server_id;
                    journalListItemVO.discoveryItemVO.background_image = p.cover_name;
                    journalListItemVO.discoveryItemVO.title = p.title;
                    journalListItemVO.discoveryItemVO.duration = p.duration;
                    journalListItemVO.discoveryItemVO.destinations = mPlanDestinationService.getPlanDestinationStr(p.id);
                    journalListItemVO.discoveryItemVO.departure_date = p.departure_date;
                    journalListItemVO.owner = p.owner;


                    User user = BrinenexApplication.getUser_2();

                    // Only plans whose uid equals the user's main account are marked as owned.
                    // Partner plans from other users stay unowned and show the owner's name in
                    // getView.
                    if (user != null && p.uid == user.main_account)
                        journalListItemVO.isOwned = true;

                    journal = journalService.getJournal(p.uuid);

                    // NOTE 0（草稿）, 1（已发布）
                    if (journal != null && journal.status != 0) {
                        journalListItemVO.status = 1;
                        mLocalJournalListItemList.add(journalListItemVO);
                        journalListItemVO.essence = (journal.hot & 1);
                        journalListItemVO.special = (journal.hot & 2);
                    } else {
                        journalListItemVO.status = 0;
                        mLocalJournalListItemList.add(journalListItemVO);
                    }
                }
            }

            // Moving the match to index 0 shifts the earlier items right by one, and the loop then
            // continues with the next unvisited item. For example, [A,B,T,C] with T pinned becomes
            // [T,A,B,C].
            int topPlanId = BrinenexApplication.getTopPlanId();
            for (int i = 0; i < mLocalJournalListItemList.size(); i++) {
                if (mLocalJournalListItemList.get(i).discoveryItemVO.id == topPlanId) {
                    journalListItemVO = mLocalJournalListItemList.get(i);
                    mLocalJournalListItemList.remove(i);
                    mLocalJournalListItemList.add(0, journalListItemVO);
                }
            }
        }

        LocationService locationService;
        // Every plan gets an entry keyed by its local id, set to 0 when it has no locations.
        // getView reads the entry to add the place count to the card.
        if (plans != null) {
            locationService = new LocationService();
            List<Location> locationList;
            for (Plan p : plans) {
                locationList = locationService.queryAll(p.id);
                if (null != locationList && locationList.size() > 0) {
                    mLocationCount.put(p.id, locationList.size());
                } else {
                    mLocationCount.put(p.id, 0);
                }
            }


            // linearDefault is null before initView. The visibility here follows the number of
            // plans, not the number of list items.
            if (linearDefault != null) {
                if (plans.size() > 0) {
                    linearDefault.setVisibility(View.GONE);
                } else {
                    linearDefault.setVisibility(View.VISIBLE);

                    if (BrinenexApplication.getUser_2() != null) {
                        txtDefault.setText(getResources().getString(R.string.journal_fragment_default_plan));
                    } else {
                        txtDefault.setText(getResources().getString(R.string.journal_fragment_default_plan_unlogin));
                    }
                }
            }

        }
    }

    /**
     * The plan is reloaded from the database by the item's local id. The result is null outside
     * current-user mode, for an out-of-range position, or when the item has no discovery data.
     */
    public Plan getPlan(int position) {
        if (position >= 0 && position < mLocalJournalListItemList.size()) {
            ProfileJournalListItemVO vo = mLocalJournalListItemList.get(position);
            DiscoveryItemVO discoveryItemVO = vo.discoveryItemVO;

            if (discoveryItemVO == null) {
                return null;
            }
            if (mIsCurrentUserMode) {
                // 获取本地数据
                return new PlanService().getPlan(discoveryItemVO.id);
            }
        }
        return null;
    }

    /**
     * Current-user mode opens plan detail with the freshly loaded plan, and does nothing if it is
     * gone. The other mode opens journal detail from the item's URL.
     */
    public void selectPlan(int position) {
        if (position >= 0 && position < mLocalJournalListItemList.size()) {
            ProfileJournalListItemVO vo = mLocalJournalListItemList.get(position);
            DiscoveryItemVO discoveryItemVO = vo.discoveryItemVO;
            if (discoveryItemVO == null) {
                return;
            }
            if (mIsCurrentUserMode) {
                // 获取本地数据
                Plan plan = new PlanService().getPlan(discoveryItemVO.id);
                if (plan != null) {

                    Intent intent = new Intent(getActivity(), PlanDetailActivity.class);
                    intent.putExtra("plan_id", plan.id);
                    // Passing the whole plan as an extra requires Plan to be Parcelable or
                    // Serializable.
                    intent.putExtra("plan_entity", plan);
                    startActivity(intent);
                    Log.i("plan_details", "go ..");
                }
            } else {
                Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                intent.putExtra("journal_url", discoveryItemVO.getUrl());
                startActivity(intent);
            }
        }
    }

    /**
     * True only when a user is logged in, the plan is non-null, and the plan's uid differs from
     * the user's main account.
     */
    private boolean isOtherUsersPlan(Plan plan) {

        return BrinenexApplication.getUser_2() != null && plan != null
                && plan.uid != BrinenexApplication.getUser_2().main_account;
    }

    private ProfileFragment.DataReadyCallback mDataReadyCallback;

    /**
     * To receive the first count, the callback must be set before onCreate. resetUserData reports
     * again on every reload.
     */
    public void setDataReadyCallback(ProfileFragment.DataReadyCallback callback) {
        mDataReadyCallback = callback;
    }

    public void onUserLoginSuccess() {
        resetUserData();
    }

    /**
     * The data is read before notifying, so notifyDataSetChanged re-sorts the new list and updates
     * the empty view before the count is reported.
     */
    public void resetUserData() {
        if (!mIsCurrentUserMode) {
            return;
        }
        readUserDataFromDb();

        if (mJournalListAdapter != null) {
            mJournalListAdapter.notifyDataSetChanged();
        }

        if (mDataReadyCallback != null) {
            mDataReadyCallback.onReady(mLocalJournalListItemList.size());
        }
    }

    /**
     * Clears the list without reading the database or calling the data-ready callback. The adapter
     * must already exist, so this is valid only after initView.
     */
    public void userLogout() {
        if (!mIsCurrentUserMode) {
            return;
        }
        mLocalJournalListItemList.clear();
        mJournalListAdapter.notifyDataSetChanged();
    }

    /**
     * Fallback for a failed cover load. The data is the Object[]{position, holder} passed from
     * getView. If the holder still shows that row and the row still exists, the user cover from
     * ImageUtil.ForUser is shown instead, on the UI thread.
     */
    private ImageUtil.Callback mDisplayCoverCallback = new ImageUtil.Callback() {
        @Override
        public void onSuccess(final Object data, Bitmap bitmap) {

        }

        @Override
        public void onFail(final Object data) {
            if (data == null) {
                return;
            }
            final Object[] datas = (Object[]) data;
            // A recycled holder makes this check fail. For example, a request made for row 3 whose
            // holder now shows row 7 compares 3 with 7 and is dropped.
            if ((Integer) datas[0] != ((JournalListAdapter.ViewHolder) datas[1]).position)
                return;
            final JournalListAdapter.ViewHolder holder = ((JournalListAdapter.ViewHolder) datas[1]);
            final int position = holder.position;
            final BaseSimpleDraweeView draweeView = holder.mDraweeView;

            if (getActivity() == null) {
                return;
            }

            // The list may have shrunk between the request and the failure, for example after a
            // reload or a logout.
            if (mLocalJournalListItemList.size() <= position) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ImageUtil.displayImage(ImageUtil.ForUser.getCoverId(mLocalJournalListItemList.get(position).discoveryItemVO.id), draweeView);

                }
            });
        }
    };

    /**
     * Replaces the list with a server page and records the total that onScroll pages toward. Each
     * item gets status 1 and its essence and special bits from journalHot. Its highlights read as
     * the formatted departure date, " / ", the duration with 天, " / ", then destinations. For
     * example, no date, 5 days and no destinations gives "5天 / ".
     */
    public void setData(final int totalCount, final List<DiscoveryItemVO> list) {
        mTotalCount = totalCount;
        mLocalJournalListItemList.clear();

        if (!Utils.emptyCollection(list)) {
            StringBuilder sb = new StringBuilder(100);
            ProfileJournalListItemVO journalListItemVO;
            for (DiscoveryItemVO d : list) {
                if (d == null) {
                    continue;
                }
                sb.setLength(0);

                if (!StrUtils.isEmpty(d.departure_date)) {
                    sb.append(Utils.getDotDateStr(d.departure_date, "yyyy/MM/dd")).append(" / ");
                }

                sb.append(d.duration).append("天").append(" / ");

                if (!StrUtils.isEmpty(d.destinations)) {
                    sb.append(d.destinations);
                }

                d.highlights = sb.toString();

                journalListItemVO = new ProfileJournalListItemVO();
                journalListItemVO.discoveryItemVO = d;
                journalListItemVO.essence = (d.journalHot & 1);
                journalListItemVO.special = (d.journalHot & 2);
                journalListItemVO.status = 1;
                mLocalJournalListItemList.add(journalListItemVO);
            }
        }

        if (mJournalListAdapter != null) {
            mJournalListAdapter.notifyDataSetChanged();
        }
    }

    public void setUId(int uid) {
        mUid = uid;
    }

    /**
     * The row at position 0 is the padding header. The list counts as at the top only when that
     * header is first and its top is not above the list's top edge.
     */
    public boolean isAtTopPosition() {
        if (mJournalListAdapter == null) {
            return true;
        }
        // check whether at top

        if (mListView.getFirstVisiblePosition() == 0) {
            View firstVisibleChild = mListView.getChildAt(0);
            return !(firstVisibleChild != null && firstVisibleChild.getTop() < 0);
        }

        return false;
    }


    /**
     * The id of the last item serves as the cursor for the next page. The mIsLoadingMore guard
     * stops onScroll from starting a second request while one is running.
     */
    private void loadMoreDiscoverItemsFromServer() {
        if (mIsLoadingMore) {
            return;
        }

        loadMoreStart();
        DiscoveryItemVO di = mLocalJournalListItemList.get(mLocalJournalListItemList.size() - 1).discoveryItemVO;
        if (di == null) {
            return;
        }
        UserConnectionManager.getUserJournals(getActivity(), mUid, di.id, new HttpResponseHandler<List<DiscoveryItemVO>>() {
            @Override
            public void onFailure(int retCode, Throwable error) {
                Toast.show("出错了");
                loadMoreOver();
            }

            @Override
            public void onSuccess(int retCode, List<DiscoveryItemVO> list) {
                // Loading ends before items are appended. An empty page only shows a toast and
                // leaves mTotalCount unchanged.
                loadMoreOver();
                if (!Utils.emptyCollection(list)) {
                    ProfileJournalListItemVO journalListItemVO;
                    for (DiscoveryItemVO d : list) {
                        if (d == null) {
                            continue;
                        }
                        journalListItemVO = new ProfileJournalListItemVO();
                        // Appended items get discoveryItemVO, essence and special; status is not
                        // set here.
                        journalListItemVO.discoveryItemVO = d;
                        journalListItemVO.essence = (d.journalHot & 1);
                        journalListItemVO.special = (d.journalHot & 2);
                        mLocalJournalListItemList.add(journalListItemVO);
                    }

                    mJournalListAdapter.notifyDataSetChanged();
                } else {
                    Toast.show("没有了");
                }
            }
        });
    }

    /**
     * Shows the footer spinner and sets the busy flag that loadMoreDiscoverItemsFromServer checks.
     * Both success and failure reset them through loadMoreOver.
     */
    private void loadMoreStart() {
        mProgressBar.setVisibility(View.VISIBLE);
        mIsLoadingMore = true;
    }

    private void loadMoreOver() {
        this.mProgressBar.setVisibility(View.GONE);
        mIsLoadingMore = false;
    }

    private int mTotalCount;

    /**
     * Reads mLocalJournalListItemList directly, so every change to that list must be followed by
     * notifyDataSetChanged. Item ids are simply positions.
     */
    private class JournalListAdapter extends BaseAdapter {

        public JournalListAdapter() {

        }

        /**
         * Every refresh first updates the empty view and moves the pinned plan to index 0, also
         * handing the list to the helper. Only then are the ListView's observers told, so rows
         * bind in the sorted order.
         */
        @Override
        public void notifyDataSetChanged() {
            watchAdapter();
            watchTopPlan();
            super.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return mLocalJournalListItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLocalJournalListItemList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        public ViewHolder initHolder(View convertView) {
            ViewHolder holder = new ViewHolder();

            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_routes_fragment_item, null);

            holder.mDraweeView = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_recommend_background);
            holder.imgTopPlan = (ImageView) convertView.findViewById(R.id.profile_top_plan_state);
            holder.mTitleText = (TextView) convertView.findViewById(R.id.find_route_recommend_title);
            holder.mHighlightsText = (TextView) convertView.findViewById(R.id.find_route_recommend_highlights);
            holder.essenceImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_essence_image);
            holder.specialImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_special_image);
            holder.mDescLayout = (RelativeLayout) convertView.findViewById(R.id.journal_desc_layout);
            holder.mDescDate = (TextView) convertView.findViewById(R.id.journal_desc_date);
            holder.mDescState = (TextView) convertView.findViewById(R.id.journal_desc_state);
            holder.imgPublishState = (ImageView) convertView.findViewById(R.id.journal_img_publish_state);

            // The card is 16:9 over the screen width minus 16dp. For example, a width of 1080px at
            // density 3 gives (1080 − 48) × 9 / 16 = 580.
            int imageHeight = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16)) * 9 / 16;
            ViewGroup.LayoutParams params = holder.mDraweeView.getLayoutParams();
            params.height = imageHeight;
            holder.mDraweeView.setLayoutParams(params);

            holder.mContainerLayout = (LinearLayout) convertView.findViewById(R.id.discovery_card_container_layout);

            params = holder.mContainerLayout.getLayoutParams();
            params.height = imageHeight;
            holder.mContainerLayout.setLayoutParams(params);

            convertView.setTag(holder);
            return holder;
        }

        /**
         * Builds or reuses a row through its ViewHolder tag. An exception in binding is printed,
         * and the view as it stands at that point is returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;

                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_routes_fragment_item, null);

                    holder.mDraweeView = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_recommend_background);
                    holder.imgTopPlan = (ImageView) convertView.findViewById(R.id.profile_top_plan_state);
                    holder.mTitleText = (TextView) convertView.findViewById(R.id.find_route_recommend_title);
                    holder.mHighlightsText = (TextView) convertView.findViewById(R.id.find_route_recommend_highlights);
                    holder.essenceImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_essence_image);
                    holder.specialImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_special_image);
                    holder.mDescLayout = (RelativeLayout) convertView.findViewById(R.id.journal_desc_layout);
                    holder.mDescDate = (TextView) convertView.findViewById(R.id.journal_desc_date);
                    holder.mDescState = (TextView) convertView.findViewById(R.id.journal_desc_state);
                    holder.imgPublishState = (ImageView) convertView.findViewById(R.id.journal_img_publish_state);

                    // Same 16:9 sizing as in initHolder, applied to both the image and the
                    // container layout so they cover the same area.
                    int imageHeight = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16)) * 9 / 16;
                    ViewGroup.LayoutParams params = holder.mDraweeView.getLayoutParams();
                    params.height = imageHeight;
                    holder.mDraweeView.setLayoutParams(params);

                    holder.mContainerLayout = (LinearLayout) convertView.findViewById(R.id.discovery_card_container_layout);

                    params = holder.mContainerLayout.getLayoutParams();
                    params.height = imageHeight;
                    holder.mContainerLayout.setLayoutParams(params);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();

                    // A recycled view without a ViewHolder tag is not reused; a fresh row is
                    // inflated in its place.
                    if (holder == null) {
                        holder = new ViewHolder();

                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_routes_fragment_item, null);

                        holder.mDraweeView = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_recommend_background);
                        holder.imgTopPlan = (ImageView) convertView.findViewById(R.id.profile_top_plan_state);
                        holder.mTitleText = (TextView) convertView.findViewById(R.id.find_route_recommend_title);
                        holder.mHighlightsText = (TextView) convertView.findViewById(R.id.find_route_recommend_highlights);
                        holder.essenceImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_essence_image);
                        holder.specialImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_special_image);
                        holder.mDescLayout = (RelativeLayout) convertView.findViewById(R.id.journal_desc_layout);
                        holder.mDescDate = (TextView) convertView.findViewById(R.id.journal_desc_date);
                        holder.mDescState = (TextView) convertView.findViewById(R.id.journal_desc_state);
                        holder.imgPublishState = (ImageView) convertView.findViewById(R.id.journal_img_publish_state);

                        int imageHeight = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16)) * 9 / 16;
                        ViewGroup.LayoutParams params = holder.mDraweeView.getLayoutParams();
                        params.height = imageHeight;
                        holder.mDraweeView.setLayoutParams(params);

                        holder.mContainerLayout = (LinearLayout) convertView.findViewById(R.id.discovery_card_container_layout);

                        params = holder.mContainerLayout.getLayoutParams();
                        params.height = imageHeight;
                        holder.mContainerLayout.setLayoutParams(params);

                        convertView.setTag(holder);
                    }
                }

                final ProfileJournalListItemVO profileJournalListItemVO = mLocalJournalListItemList.get(position);

                // The essence and special badges are set before the null check below, so they are
                // bound even for items without discovery data.
                if (holder.essenceImage != null)
                    if (profileJournalListItemVO.essence > 0) {
                        holder.essenceImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.essenceImage.setVisibility(View.GONE);
                    }
                if (profileJournalListItemVO.special > 0) {
                    holder.specialImage.setVisibility(View.VISIBLE);
                } else {
                    holder.specialImage.setVisibility(View.GONE);
                }

                DiscoveryItemVO discoveryItemVO = profileJournalListItemVO.discoveryItemVO;
                // An item without discovery data returns here, with only its badges bound.
                if (discoveryItemVO == null) {
                    return convertView;
                }

                // The pin badge is reset on every bind and shown only at row 0 when the id
                // matches. notifyDataSetChanged always moves the pinned plan there.
                holder.imgTopPlan.setVisibility(View.GONE);

                if (position == 0) {
                    if (discoveryItemVO.id == BrinenexApplication.getTopPlanId()) {
                        holder.imgTopPlan.setVisibility(View.VISIBLE);
                    }
                }

                // Records which row this holder now shows, so the cover-failure callback can
                // discard results meant for an earlier row.
                holder.position = position;

                holder.mTitleText.setText(String.valueOf(discoveryItemVO.title));
                holder.mHighlightsText.setText(Utils.formatDestinations(discoveryItemVO.destinations));


                StringBuilder sb = new StringBuilder(discoveryItemVO.duration + "天");
                // The place count is appended only while the map has more entries than this
                // position. In the other mode the map is empty, so it never appears there. For
                // example, duration 3 with 4 locations gives "3天 / 4个地点", and a departure date is
                // then added after " / ".
                if (position < mLocationCount.size() && mLocationCount.get(discoveryItemVO.id) > 0) {
                    sb.append(" / " + String.valueOf(mLocationCount.get(discoveryItemVO.id)) + "个地点");
                }

                if (!StrUtils.isEmpty(discoveryItemVO.departure_date)) {
                    sb.append(" / " + Utils.getDotDateStr(discoveryItemVO.departure_date, "yyyy/MM/dd"));
                }

                // Reset on every bind so that a recycled row does not keep the icon or click
                // listener of an earlier row.
                holder.imgPublishState.setVisibility(View.VISIBLE);
                holder.imgPublishState.setImageResource(R.drawable.profile_journal_publish_un);
                holder.imgPublishState.setOnClickListener(null);
                holder.mDescDate.setText(sb.toString());


                if (mIsCurrentUserMode) {
                    holder.mDescLayout.setVisibility(View.VISIBLE);

                    // For owned plans the icon shows the publish state, and tapping it opens
                    // journal show or edit through openJournalShow. The state text is then set to
                    // empty, so owned rows show only the icon.
                    if (profileJournalListItemVO.isOwned) {
                        if (profileJournalListItemVO.status == 1) {
                            holder.imgPublishState.setImageResource(R.drawable.profile_journal_publish);
                            holder.mDescState.setText("行程已发布");
                        } else {

                            holder.imgPublishState.setImageResource(R.drawable.profile_journal_publish_un);
                            holder.mDescState.setText("行程未发布");
                        }

                        // The listener captures this bind's position and item. It reloads the plan
                        // through getPlan when tapped.
                        holder.imgPublishState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openJournalShow(getPlan(position), profileJournalListItemVO.status);
                            }
                        });
                        holder.mDescState.setText("");
                    } else {
                        // Plans owned by someone else hide the publish icon and name who started
                        // them, when an owner is recorded.
                        if (!StrUtils.isEmpty(profileJournalListItemVO.owner)) {
                            holder.imgPublishState.setVisibility(View.GONE);
                            holder.mDescState.setText("由 " + profileJournalListItemVO.owner + " 发起");
                        } else {
                            holder.mDescState.setText("");
                        }
                    }
                } else {
                    holder.mDescLayout.setVisibility(View.GONE);
                }
                // The position and holder are passed as the callback's data so that a failed load
                // can be matched to the row that asked for it.
                ImageUtil.displayImage(discoveryItemVO.background_image, holder.mDraweeView, mDisplayCoverCallback, new Object[]{position, holder});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            private int position;
            private BaseSimpleDraweeView mDraweeView;
            private ImageView imgTopPlan;
            private TextView mTitleText;
            private TextView mHighlightsText;
            private ImageView imgPublishState;
            private ImageView essenceImage;
            private ImageView specialImage;

            private RelativeLayout mDescLayout;
            private TextView mDescDate;
            private TextView mDescState;

            private LinearLayout mContainerLayout;
        }
    }

    /**
     * Expects the clicked view's tag to hold the list index as an Integer, which it hands to
     * showDialog. Any other tag type fails the cast.
     */
    private View.OnClickListener mPublishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsCurrentUserMode) {
                return;
            }

            int position = (int) v.getTag();
            showDialog(position);
        }
    };

    /**
     * Needs both the adapter and linearDefault, so it works only after initView has run.
     */
    void watchAdapter() {
        if (mJournalListAdapter.getCount() > 0) {
            linearDefault.setVisibility(View.GONE);
        } else {
            linearDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the helper after the pin changes. The list is reloaded only once the adapter
     * exists.
     */
    JournalListHelper.OnTopPlanListener topPlanListener = new JournalListHelper.OnTopPlanListener() {
        @Override
        public void onTopListener() {
            if (mJournalListAdapter != null)
                resetUserData();
        }
    };
    /**
     * Uses the same move-to-front pass as readUserDataFromDb, so a newly pinned plan rises without
     * a database read. The helper then receives the reordered list.
     */
    private void watchTopPlan() {
        int topPlanId = BrinenexApplication.getTopPlanId();
        for (int i = 0; i < mLocalJournalListItemList.size(); i++) {
            if (mLocalJournalListItemList.get(i).discoveryItemVO
                    .id == topPlanId) {
                ProfileJournalListItemVO journalListItemVO = mLocalJournalListItemList
                        .get(i);
                mLocalJournalListItemList.remove(i);
                mLocalJournalListItemList.add(0, journalListItemVO);
            }
        }

        if (mListHelper != null) {
            mListHelper.setLocalJournalListItemList(mLocalJournalListItemList);
        }
    }


    /**
     * Both the journal detail and the journal edit screens are started with this request code.
     * onActivityResult does nothing with the result.
     */
    private static final int REQUEST_CODE = 106;

    /**
     * Opens journal detail only when a local journal exists and the row's status is 1. Otherwise
     * it opens the editor, for example when the status is 1 but no journal is stored.
     */
    private void openJournalShow(final Plan plan, int status) {
        if (plan == null) {
            return;
        }

        Journal journal = new JournalService().getJournal(plan.uuid);
        if (journal != null && status == 1) {
            Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
            intent.putExtra("plan_entity", plan);
            intent.putExtra("journal_entity", journal);
            intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false);
            intent.putExtra(JournalDetailActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            Intent intent = new Intent(getActivity(), JournalEditActivity.class);
            intent.putExtra("plan_entity", plan);
            intent.putExtra("plan_id", plan.id);
            intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false);
            intent.putExtra(JournalEditActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
            startActivityForResult(intent, REQUEST_CODE);
        }

    }

    /**
     * position is a list index. The dialog passes it back to the confirm listener as o.
     */
    private void showDialog(int position) {
        // Status 1 picks the "undo publish" wording. Status 0, and an unset status on appended
        // server items, pick the "publish" wording.
        boolean isPublish = mLocalJournalListItemList.get(position).status > 0;

        new CommonDialog(getActivity())
                .setHasTitleBar(false)
                .setTip(isPublish ? "撤销发布行程？" : "发布后大家就能看到你的行程了，现在发布？")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object o) {
                        toggleJournalPublishState((int) o);
                    }
                })
                .setCancelButtonText("稍后")
                .setConfirmButtonText(isPublish ? "撤销发布" : "发布")
                .show(position);
    }

    /**
     * Works only for a logged-in user. A missing journal is created as published, status 0 and 1
     * swap, and any other status is saved unchanged. The drop flag is set before the write so that
     * the next broadcast is ignored, since the list is reloaded right here.
     */
    private void toggleJournalPublishState(int position) {
        DiscoveryItemVO dvo = mLocalJournalListItemList.get(position).discoveryItemVO;
        if (dvo == null) {
            return;
        }
        Plan p = new PlanService().getPlan(dvo.id);
        if (p == null) {
            return;
        }
        JournalService jourService = new JournalService();
        Journal journal = jourService.getJournal(p.uuid);
        if (BrinenexApplication.getUser_2() != null) {
            mDropNotification = true; // INFO 更新游记广播过来，需要处理
            if (journal == null) {
                journal = new Journal();
                journal.status = 1;
                journal.user_id = BrinenexApplication.getUser_2().main_account;
                journal.plan_uuid = p.uuid;
                jourService.create(journal);
            } else {
                if (journal.status == 0) {
                    journal.status = 1;
                } else if (journal.status == 1) {
                    journal.status = 0;
                }
                jourService.update(journal);
            }
            readUserDataFromDb();
            mJournalListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Set in onCreate from the parent's flag. Most public methods, the broadcast receiver and
     * onScroll check it before doing anything.
     */
    private boolean mIsCurrentUserMode = false;

    private JournalListHelper mListHelper;

    /**
     * One list instance shared by the adapter and JournalListHelper. It is final and always
     * cleared and refilled in place, so every holder keeps seeing the current data.
     */
    private final List<ProfileJournalListItemVO> mLocalJournalListItemList = new ArrayList<>();

    private List<UserLike> mSimpleAvatarVOs;
    public JournalListAdapter mJournalListAdapter;
    private boolean mIsLoadingMore = false;

    /**
     * Local plan id to number of stored locations. It is filled only by readUserDataFromDb.
     */
    private HashMap<Integer, Integer> mLocationCount = new HashMap<>();

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        // Pages only in the other mode. For example, with 2 header and footer rows, 10 items and a
        // total of 25: once the last row is visible and the first visible row is not the header,
        // totalItemCount is 12, 12 − 2 equals 10, and 10 < 25 starts a load.
        @Override
        public void onScroll(AbsListView absListView, int first, int visibleItemCount, int totalItemCount) {
            if (mIsCurrentUserMode) {
                return;
            }

            int count = mLocalJournalListItemList.size();

            // Requiring first != 0 means no load starts while the padding header is still the
            // first visible row.
            if (first != 0 && totalItemCount > 0) {
                if ((first + visibleItemCount) == totalItemCount) {
                    if (totalItemCount - mListFooterHeaderCount == count) {
                        if (count < mTotalCount) {
                            loadMoreDiscoverItemsFromServer();
                        }
                    }
                }
            }
        }
    };

    /**
     * Set just before a local publish toggle, and cleared by the first broadcast the receiver gets
     * afterwards.
     */
    private boolean mDropNotification = false;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Moves this list to match a scroll offset from the parent. When scrolling down, the offset is
     * split into whole rows and a remainder using the first visible child's height as the row
     * height. For example, a height of 500 and scrollY 1200 give row 2 at −200. Otherwise row 0 is
     * placed at −scrollY.
     */
    @Override
    public void setScrollY(int scrollY, int previousScrollY) {
        View view = getView();
        if (view == null) {
            return;
        }
        final ObservableListView listView = (ObservableListView) view.findViewById(R.id.scroll);
        if (listView == null) {
            return;
        }

        View firstVisibleChild = listView.getChildAt(0);
        if (firstVisibleChild != null) {
            int position = 0;
            if (previousScrollY < scrollY) {
                int rowHeight = firstVisibleChild.getHeight();
                position += scrollY / rowHeight;
                scrollY = scrollY % rowHeight;
            }
            listView.setSelectionFromTop(position, -scrollY);
        }
    }

    /**
     * Resizes the padding header to the parent's new image height. The header is then removed and
     * added back, and the empty view is pushed down by the same height. Its layout params must be
     * FrameLayout params.
     */
    @Override
    public void setHeadHeight(int height) {
        super.setHeadHeight(height);
        if (getView() == null) {
            return;
        }

        if (paddingView == null) {
            return;
        }

        Logger.w("height >", height + " ");

        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        paddingView.setLayoutParams(params);

        mListView.removeHeaderView(paddingView);
        mListView.addHeaderView(paddingView);

        if (linearDefault.getLayoutParams() != null) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) linearDefault.getLayoutParams();
            param.topMargin = height;
            linearDefault.setLayoutParams(param);
        }
    }

    /**
     * Moves the list background down by 240dp minus the scroll, never below 0. For example, at
     * density 3 the 720px base gives 420 at scrollY 300 and 0 at 900. The scroll is also reported
     * to the parent with this list.
     */
    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        int height = ViewUtils.getPixels(240);
        final View listBackgroundView = view.findViewById(R.id.list_background);
        ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + height));

        ProfileFragment fragment = (ProfileFragment) getParentFragment();
        if (fragment != null) {
            ObservableListView listView = (ObservableListView) view.findViewById(R.id.scroll);
            fragment.onScrollChanged(scrollY, listView);
        }
    }
}
