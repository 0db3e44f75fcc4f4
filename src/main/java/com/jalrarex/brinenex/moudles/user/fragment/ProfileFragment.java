/*
 * Shows a user profile screen in one of two modes: the signed-in user's own profile, or another
 * user's profile chosen by a numeric id or a chat id. onCreate reads the mode from the arguments
 * or the saved state, builds the child list fragments that NavigationAdapter serves to the
 * ViewPager, and, for another user, starts a network fetch whose result later fills the header and
 * the child lists. In own-profile mode, onCreateView instead syncs the user once from the server
 * and registers local login and logout receivers; a friend-list event handler keeps the following
 * count current. onScrollChanged takes a scroll offset and the scrollable that moved, translates
 * the shared header, and pushes the same offset to the other pages so they stay aligned.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.listener.OnPagerCurrItem;
import com.jalrarex.brinenex.common.logic.IFragmentRequestCallback;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.photoview.DraweePhotoView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.UserAssetVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.custom.view.HomeRecommendAdapter;
import com.jalrarex.brinenex.moudles.fund.FundActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.user.ProfileEditActivity;
import com.jalrarex.brinenex.moudles.user.SocialRelationListActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.FlexibleSpaceWithImageBaseFragment;
import com.jalrarex.common.utils.BrinenexChatUtils;
import com.jalrarex.common.wiget.SlidingTabLayout;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Height of the tab strip in pixels, from 48 passed through ViewUtils.getPixels. It is added
     * to mFlexibleSpaceHeight to cap the header translation and subtracted from it to work out the
     * head height of the child pages.
     */
    private static final int mTabHeight = ViewUtils.getPixels(48);

    /**
     * Own-profile mode is chosen by the presence of this key, not by its value: onCreate only
     * calls containsKey, so the -123 stored under it is never read back.
     */
    private static final String EXTRA_CURRENT_USER = "current_user_mode";

    /**
     * Page titles by position. createItem uses the array length as a modulus and getPageTitle
     * indexes it directly, so a position must stay below 3.
     */
    private static final String[] TITLES = {"行程", "印象", "收藏"};

    private static final String EXTRA_UID = "uid";
    private static final String EXTRA_HX_UID = "hx_uid";
    /**
     * Stays -1 until known. downloadProfileOfOtherUser sends it only when it is positive,
     * otherwise it falls back to mHxUid, and on success it overwrites it with the id the server
     * returns.
     */
    private int mUid = -1;
    private boolean fromIM = false;
    private String imUserId;
    private String mHxUid = "";
    /**
     * Set only in onCreate, from the arguments or the saved state, and read everywhere to choose
     * between the own-profile and other-user branches.
     */
    public boolean mIsCurrentUserMode;
    private UserVO mOtherUserVO;
    /**
     * Following and follower counts of the signed-in user; both stay -1 until updateUserProfile
     * succeeds. showRelationActivity passes them on unchanged, so a -1 reaches the relation list
     * as "not loaded".
     */
    private int mCurrentFollowingCount = -1;
    private int mCurrentFollowerCount = -1;
    private ViewPager mPager;
    private List<FlexibleSpaceWithImageBaseFragment> fragments;
    private NavigationAdapter mPagerAdapter;
    private JournalListFragment mJournalListFragment;
    private UserPoiCommentListFragment mUserPoiCommentListFragment;
    private FavouriteFragment mFavouriteFragment;
    private View mFollowLayout;
    private ImageView mFollowImage;
    private TextView mFollowTip;
    private View mUnloginTipView;
    private SlidingTabLayout mSlidingTabLayout;
    private BaseSimpleDraweeView mAvatar;
    private TextView mName;
    private ImageView mVTagImage;
    private TextView mIntro;
    private TextView txtFavour;
    private TextView txtHasFund;
    private TextView mVTagText;
    private TextView mVIntro;
    /**
     * Makes updateUserProfile send its request at most once per fragment instance, even if
     * onCreateView runs again for a recreated view.
     */
    private boolean mHasUpdatedUserProfile = false;

    /**
     * Action codes given to LoginDialog.login and handed back as obj to mLoginCallBack.success,
     * which then replays the follow toggle or the chat start. login(0) matches neither code, so
     * after that login only the views are refreshed.
     */
    private final int ACTION_AFTER_LOGIN_CHANGE_FOLLOW_STATE_WITH_THIS_USER = 1001;
    private final int ACTION_AFTER_LOGIN_CHAT = 1002;

    /**
     * Registered only in own-profile mode and removed in onDestroy. followUnfollowCurrent raises
     * this event with the other user's UserVO after flipping its followed flag, so true means one
     * more followed user: a count of 10 becomes 11 after a follow and 9 after an unfollow.
     */
    private EventHandler mFriendListChangedEventHandler = new EventHandler(MainContext.MainEvent.FRIEND_LIST_CHANGED, "") {

        @Override
        public void handle(Object... args) {
            UserVO otherUser = (UserVO) args[0];
            if (otherUser.followed) {
                mCurrentFollowingCount++;
            } else {
                mCurrentFollowingCount--;
            }
        }
    };
    /**
     * True while the full-screen avatar overlay is attached; onBackPressed consumes the back press
     * only in that state.
     */
    private boolean mIsPhotoViewShowing = false;
    /**
     * Handles the header buttons. The three tab titles go to the fragment's own onClick instead,
     * since initView registers this as their listener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_follow_layout:
                    followUnfollowCurrent();
                    break;
                case R.id.profile_unlogin_tip:
                    login(0);
                    break;
                case R.id.profile_chat_layout:
                    wantChat();
                    break;
                case R.id.profile_edit_layout:
                    HomeRecommendAdapter.viewZnmOrder(mContext);
                    break;
                case R.id.profile_follow_followers:
                    showRelationActivity();
                    break;
                // Asks the host for full screen before adding the overlay. The overlay loads the
                // signed-in user's avatar in own mode or the loaded other user's avatar otherwise;
                // if neither is available it is still shown, with no image requested.
                case R.id.profile_avatar:
                    if (mRequestCallback != null)
                        mRequestCallback.requestFullScreen();
                    showPhotoView();
                    if (mIsCurrentUserMode) {
                        if (BrinenexApplication.getUser_2() != null) {
                            ImageUtil.displayPhotoView(BrinenexApplication.getUser_2().avatar, mPhotoView);
                        }
                    } else {
                        if (mOtherUserVO != null)
                            ImageUtil.displayPhotoView(mOtherUserVO.avatar, mPhotoView);
                    }
                    break;
                // Opens the fund screen and clears the new-fund badge both on screen and in the
                // stored flag, so getHasNewFund keeps it hidden on the next onResume.
                case R.id.profile_followers_layout:
                    Intent intent = new Intent(getActivity(), FundActivity.class);
                    startActivity(intent);
                    txtHasFund.setVisibility(View.GONE);
                    BrinenexApplication.save("has_fund", false);
                    break;
                case R.id.profile_voucher_layout:
                case R.id.profile_friend_layout:
                    showRelationActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private IFragmentRequestCallback mRequestCallback;
    private final int REQUEST_CODE_EDIT_PROFILE = 1;
    private final int REQUEST_CODE_RELATION = 2;
    /**
     * Receives the outcome of the login dialog. On success the login tip is hidden; in other-user
     * mode the action code passed to login is replayed and the method returns without touching the
     * header, while in own mode the header is redrawn from the now signed-in user.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {

        @Override
        public void start(Object obj) {
        }

        @Override
        public void success(Object obj) {
            mUnloginTipView.setVisibility(View.GONE);
            if (!mIsCurrentUserMode) {
                if (obj != null && obj instanceof Integer) {
                    int action = (Integer) obj;
                    switch (action) {
                        case ACTION_AFTER_LOGIN_CHANGE_FOLLOW_STATE_WITH_THIS_USER:
                            followUnfollowCurrent();
                            break;
                        case ACTION_AFTER_LOGIN_CHAT:
                            gotoChat();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }

            updateViewOfCurrentUser(true);
        }

        @Override
        public void cancel(Object obj) {
            // 如果是查看当前用户的个人信息界面,取消登录,应该要显示未登录的界面
            if (mIsCurrentUserMode) {
                mUnloginTipView.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Builds an own-profile instance; onCreate only checks that the EXTRA_CURRENT_USER key is
     * present.
     */
    public static ProfileFragment createInstanceOfCurrentUser() {
        ProfileFragment f = new ProfileFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CURRENT_USER, -123);
        f.setArguments(arguments);

        return f;
    }

    /**
     * If the uid equals the signed-in user's main_account, this returns an own-profile instance,
     * so opening yourself by uid gives the own layout rather than the follow and chat buttons.
     * Otherwise the uid is stored for onCreate.
     */
    public static ProfileFragment createInstanceOfUser(int uid) {

        // 比较对象是否是当前用户
        if (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == uid) {
            return createInstanceOfCurrentUser();
        }

        ProfileFragment f = new ProfileFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_UID, uid);
        f.setArguments(arguments);

        return f;
    }


    /**
     * Builds an instance from a chat id. There is no self check here; mUid stays -1, so
     * downloadProfileOfOtherUser requests the profile by this id.
     */
    public static ProfileFragment createInstanceOfUser(String hxUid) {

        ProfileFragment f = new ProfileFragment();

        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_HX_UID, hxUid);
        f.setArguments(arguments);

        return f;
    }

    public void setRequestCallback(IFragmentRequestCallback callback) {
        mRequestCallback = callback;
    }

    /**
     * Order matters: the mode must be known before the child fragments are built, because own mode
     * gets three lists and other-user mode gets two, each created for the matching user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragments = new ArrayList<FlexibleSpaceWithImageBaseFragment>();

        // The progress bar is shown at once; own mode dismisses it below, while other-user mode
        // leaves it up until the download callback dismisses it on success, failure or a null
        // result.
        showProgressBar();

        Bundle arguments = getArguments();

        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (arguments != null) {
            if (arguments.containsKey(EXTRA_CURRENT_USER)) {
                mIsCurrentUserMode = true;
            } else {
                mUid = arguments.getInt(EXTRA_UID, -1);
                mHxUid = arguments.getString(EXTRA_HX_UID);
            }
        }

        // Saved state is applied after the arguments, so restored values win. onSaveInstanceState
        // writes the same keys, and the mode key is checked first, which keeps the saved uid of -1
        // from mattering in own mode.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_CURRENT_USER)) {
                mIsCurrentUserMode = true;
            } else {
                mUid = savedInstanceState.getInt(EXTRA_UID, -1);
                mHxUid = savedInstanceState.getString(EXTRA_HX_UID);
            }
        }

        // mFavouriteFragment is only created in own mode, so it stays null for other users; that
        // is why the third tab is hidden and the indicator math uses two tabs there.
        if (mIsCurrentUserMode) {
            mJournalListFragment = JournalListFragment.createInstanceOfCurrentUser();
            mUserPoiCommentListFragment = UserPoiCommentListFragment.createInstanceOfCurrentUser();
            mFavouriteFragment = FavouriteFragment.createInstanceOfCurrentUser();

            MainContext.sController.addEventHandler(mFriendListChangedEventHandler);

            dismissProgressBar();
        } else {
            mJournalListFragment = JournalListFragment.createInstance(mUid);
            mUserPoiCommentListFragment = UserPoiCommentListFragment.createInstance(mUid);

            downloadProfileOfOtherUser();
        }

        // Insertion order fixes the page positions 0, 1 and 2, which must match TITLES and the
        // title1..title3 views used in onClick and onPageSelected.
        fragments.add(mJournalListFragment);
        fragments.add(mUserPoiCommentListFragment);
        if (mIsCurrentUserMode)
            fragments.add(mFavouriteFragment);

        // These callbacks let the child lists report item counts back so the tab labels can show
        // them.
        mJournalListFragment.setDataReadyCallback(mJournalDataReadyCallback);
        mUserPoiCommentListFragment.setDataReadyCallback(mPoiCommentDataReadyCallback);
        if (mFavouriteFragment != null) {
            mFavouriteFragment.setDataReadyCallback(mFavouriteDataReadyCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_layout, container, false);

        // Kept in the inherited layout field before initView runs, since initView looks views up
        // through getViewById and viewCache as well as through v.findViewById.
        layout = v;

        initView(v);

        if (mIsCurrentUserMode) {
            // Leave room for the action bar unless opened from IM
            Intent intent = getActivity().getIntent();
            // A null intent counts as the profile activity; only when the intent carries
            // fromIM=true is the top padding left out.
            boolean isProfileActivity = (intent != null) ? (!intent.getBooleanExtra("fromIM", false)) : true;
            if(isProfileActivity) {
                // Top padding equal to the standard action bar height keeps the content below the
                // bar.
                v.findViewById(R.id.root).setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material), 0, 0);
            }

            updateUserProfile();



            // LocalBroadcastManager.getInstance resolves to the application context, so both
            // receivers share one manager despite the different contexts. onDestroyView
            // unregisters both in every mode; in other-user mode the manager finds nothing to
            // remove.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginSuccessReceiver,
                    new IntentFilter(Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS));
            LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).registerReceiver(mUserLogoutReceiver,
                    new IntentFilter(Contants.INTENT_ACTION_USER_LOGOUT));
        }

        return v;
    }

    private OnPagerCurrItem mOnPagerCurrItem;

    public void setOnPagerCurrItem(OnPagerCurrItem li) {
        mOnPagerCurrItem = li;
    }

    /**
     * Shows the pinned tab row only when its y position is greater than that of the sliding tab
     * strip, that is, once the sliding strip has moved above it; otherwise the pinned row is
     * invisible but keeps its space.
     */
    void updateTab() {

        int[] slidingTabXY = new int[2];
        mSlidingTabLayout.getLocationOnScreen(slidingTabXY);

        int[] pinnedTabXY = new int[2];

        tabLayout.getLocationInWindow(pinnedTabXY);

        if (pinnedTabXY[1] > slidingTabXY[1]) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the stored has_fund flag; other-user mode leaves the badge as the layout defines it.
     */
    private void getHasNewFund() {
        if (mIsCurrentUserMode) {
            boolean hasFund = BrinenexApplication.getBoolean("has_fund");
            if (hasFund) {
                txtHasFund.setVisibility(View.VISIBLE);
            } else {
                txtHasFund.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginSuccessReceiver);
        LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).unregisterReceiver(mUserLogoutReceiver);
        super.onDestroyView();
    }

    /**
     * The uid and chat id are always saved; the mode key is added only in own mode, and onCreate
     * checks that key before reading the ids.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_UID, mUid);
        outState.putString(EXTRA_HX_UID, mHxUid);
        if (mIsCurrentUserMode) {
            outState.putInt(EXTRA_CURRENT_USER, -123);
        }

        super.onSaveInstanceState(outState);
    }

    private void initView(View v) {

        ((TouchInterceptionFrameLayout) v).setScrollInterceptionListener(new TouchInterceptionFrameLayout.TouchInterceptionListener() {
            @Override
            public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
                return false;
            }

            @Override
            public void onDownMotionEvent(MotionEvent ev) {
            }

            @Override
            public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            }

            @Override
            public void onUpOrCancelMotionEvent(MotionEvent ev) {
            }
        });
        // The adapter keeps the very list built in onCreate, so initView must run after onCreate
        // has filled it.
        mPagerAdapter = new NavigationAdapter(getChildFragmentManager(), fragments);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // A limit of 3 keeps all pages, at most three, alive, so propagateScroll finds a view for
        // each non-current page.
        mPager.setOffscreenPageLimit(3);
        txtHasFund = (TextView) v.findViewById(R.id.profile_fund_count);
        mUnloginTipView = v.findViewById(R.id.profile_unlogin_tip);
        mUnloginTipView.setOnClickListener(mOnClickListener);

        txtFavour = (TextView) v.findViewById(R.id.title3);
        mAvatar = (BaseSimpleDraweeView) v.findViewById(R.id.profile_avatar);
        mAvatar.setOnClickListener(mOnClickListener);
        mName = (TextView) v.findViewById(R.id.profile_name);
        mName.requestFocus();
        mVTagImage = (ImageView) v.findViewById(R.id.profile_v_tag_image);
        mIntro = (TextView) v.findViewById(R.id.profile_intro);
        mVTagText = (TextView) v.findViewById(R.id.profile_v_tag_text);
        mVIntro = (TextView) v.findViewById(R.id.profile_v_intro);

        View buttonLayout = v.findViewById(R.id.profile_button_layout);
        View myLayout = v.findViewById(R.id.profile_my_layout);

        mFollowLayout = v.findViewById(R.id.profile_follow_layout);
        mFollowLayout.setOnClickListener(mOnClickListener);
        mFollowImage = (ImageView) v.findViewById(R.id.profile_follow_layout_icon);
        mFollowTip = (TextView) v.findViewById(R.id.profile_follow_layout_tip);

        v.findViewById(R.id.profile_chat_layout).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.profile_edit_layout).setOnClickListener(mOnClickListener);

        v.findViewById(R.id.profile_follow_followers).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.profile_friend_layout).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.profile_followers_layout).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.profile_voucher_layout).setOnClickListener(mOnClickListener);

        mSlidingTabLayout = (SlidingTabLayout) getViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(mContext, R.color.common_green));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mPager);

        // Once the tab strip has been laid out, the header translation is reset to zero.
        ScrollUtils.addOnGlobalLayoutListener(mSlidingTabLayout, new Runnable() {
            @Override
            public void run() {
                translateTab(ViewUtils.getPixels(0), false);
            }
        });

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The screen width is read once, when this listener is created.
            final int width = ViewUtils.getScreenWidth();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator line by (position * width + positionOffsetPixels) /
                // tabCount. With a width of 1080 and three tabs, halfway from page 1 to page 2
                // gives (1080 + 540) / 3 = 540.
                View lineView = viewCache.getViewById(R.id.line1);
                int tabCount = mIsCurrentUserMode ? 3 : 2;
                if (lineView != null) {
                    int x = (position * width + positionOffsetPixels) / tabCount;
                    ViewHelper.setTranslationX(lineView, x);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Routes the new page to onClick so the title colours follow swipes. onClick calls
                // setCurrentItem only when the page differs, so this does not loop back; the
                // analytics events fire only in own mode.
                switch (position) {
                    case 0:
                        onClick(getViewById(R.id.title1));
                        break;
                    case 1:
                        onClick(getViewById(R.id.title2));
                        if (mIsCurrentUserMode) {
                            MobclickAgent.onEvent(getActivity(), "view_my_impression");
                        }
                        break;
                    case 2:
                        onClick(getViewById(R.id.title3));
                        if (mIsCurrentUserMode) {
                            MobclickAgent.onEvent(getActivity(), "view_favorite");
                        }
                        break;
                }

                // Tells an optional outside listener which page is now shown.
                if (mOnPagerCurrItem != null) {
                    mOnPagerCurrItem.OnCurrItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pinned tab row, shown or hidden by updateTab.
        tabLayout = (LinearLayout) getViewById(R.id.tab_layout);

        getViewById(R.id.title1).setOnClickListener(this);
        getViewById(R.id.title2).setOnClickListener(this);
        getViewById(R.id.title3).setOnClickListener(this);

        // Own mode hides the follow and chat buttons and shows its own layout. Other-user mode
        // hides the third tab and its divider. updateViewOfOtherUser returns early if the download
        // has not finished; the download callback calls it again.
        if (mIsCurrentUserMode) {

            buttonLayout.setVisibility(View.GONE);
            myLayout.setVisibility(View.VISIBLE);

            updateViewOfCurrentUser(true);
        } else {
            mUnloginTipView.setVisibility(View.GONE);

            buttonLayout.setVisibility(View.VISIBLE);
            myLayout.setVisibility(View.GONE);

            updateViewOfOtherUser();

            getViewById(R.id.title3).setVisibility(View.GONE);
            getViewById(R.id.line3).setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 before the view and pager exist.
     */
    public int getPagerCurrItem() {
        if (mPager == null)
            return 0;
        return mPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();

        getHasNewFund();
    }

    /**
     * Highlights the tapped title, dims the other two, and jumps to the matching page without
     * animation only if it is not already shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title1:
                viewCache.setTextColor(R.id.title1, R.color.common_black);
                viewCache.setTextColor(R.id.title2, R.color.common_black_60);
                viewCache.setTextColor(R.id.title3, R.color.common_black_60);
                if (mPager.getCurrentItem() != 0) {
                    mPager.setCurrentItem(0, false);
                }
                break;
            case R.id.title2:
                viewCache.setTextColor(R.id.title2, R.color.common_black);
                viewCache.setTextColor(R.id.title1, R.color.common_black_60);
                viewCache.setTextColor(R.id.title3, R.color.common_black_60);
                if (mPager.getCurrentItem() != 1) {
                    mPager.setCurrentItem(1, false);
                }
                break;
            case R.id.title3:
                viewCache.setTextColor(R.id.title3, R.color.common_black);
                viewCache.setTextColor(R.id.title2, R.color.common_black_60);
                viewCache.setTextColor(R.id.title1, R.color.common_black_60);
                if (mPager.getCurrentItem() != 2) {
                    mPager.setCurrentItem(2, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The handler is also removed in other-user mode, where it was never added.
     */
    @Override
    public void onDestroy() {
        MainContext.sController.removeEventHandler(mFriendListChangedEventHandler);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * A one-shot sync: the flag is set before the request, so a failed request is not retried,
     * while a missing user returns without setting the flag so a later call can still sync.
     */
    private void updateUserProfile() {

        // 若profile没有更新过,而且当前用户存在，同步一次
        if (!mHasUpdatedUserProfile && BrinenexApplication.getUser_2() != null) {
            mHasUpdatedUserProfile = true;
        } else {
            return;
        }

        UserConnectionManager.getUserProfile(getActivity(), BrinenexApplication.getUser_2().main_account,
                BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<UserVO>() {

                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, UserVO vo) {
                        if (vo == null) {
                            return;
                        }

                        // The server counts replace the -1 placeholders, and the signed-in User is
                        // updated and saved through UserService before the header is redrawn.
                        mCurrentFollowingCount = vo.following;
                        mCurrentFollowerCount = vo.follower;

                        BrinenexApplication.getUser_2().setValuesByVO(vo);
                        UserService service = new UserService();
                        service.update(BrinenexApplication.getUser_2());

                        updateViewOfCurrentUser(true);

                        // After 300 ms, onScrollChanged(0) resets the header. The scroll view is
                        // found by searching the whole fragment tree, and onScrollChanged only
                        // moves the header when it is the current page's scroll view; updateHeight
                        // runs either way.
                        postDelayAfterViewCreated(new Runnable() {
                            @Override
                            public void run() {
                                View v = getView();
                                if (v == null) return;

                                View scrollView = v.findViewById(R.id.scroll);
                                if (scrollView == null || !(scrollView instanceof Scrollable))
                                    return;

                                onScrollChanged(0, (Scrollable) scrollView);
                            }
                        }, 300);
                    }
                });
    }


    /**
     * With avatarDisplay false, the avatar keeps whatever it already shows. A null user blanks the
     * header and shows the login tip; other-user mode returns at once.
     */
    private void updateViewOfCurrentUser(boolean avatarDisplay) {
        if (!mIsCurrentUserMode) {
            return;
        }

        User user = BrinenexApplication.getUser_2();
        if (user == null) {
            ImageUtil.displayAvatar("", mAvatar);
            mName.setText("");
            mVTagImage.setVisibility(View.GONE);
            mIntro.setVisibility(View.GONE);

            mUnloginTipView.setVisibility(View.VISIBLE);

        } else {
            mUnloginTipView.setVisibility(View.GONE);

            if (avatarDisplay) {
                ImageUtil.displayAvatar(user.avatar, mAvatar);
            }
            setUserNameAndGender(user.name, user.gender);
            setVipTag(user.vip, user.vip_intro);

            setIntroView(user.intro);
        }
    }

    /**
     * This is called both from initView and from the download callback, in either order. It
     * returns early until both the data and the views exist, so whichever call runs second fills
     * the header.
     */
    private void updateViewOfOtherUser() {
        if (mOtherUserVO == null || mName == null) {
            return;
        }
        if (mOtherUserVO.followed) {
            mFollowLayout.setBackgroundResource(R.drawable.shape_green_solid);
            mFollowImage.setImageResource(R.drawable.followed);
            mFollowTip.setTextColor(ContextCompat.getColor(mContext, R.color.common_white));
            mFollowTip.setText("已关注");
        } else {
            mFollowLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
            mFollowImage.setImageResource(R.drawable.follow);
            mFollowTip.setTextColor(ContextCompat.getColor(mContext, R.color.common_green));
            mFollowTip.setText("关注");
        }

        ImageUtil.displayAvatar(mOtherUserVO.avatar, mAvatar);
        setUserNameAndGender(mOtherUserVO.name, mOtherUserVO.gender);

        setVipTag(mOtherUserVO.vip, mOtherUserVO.vipIntro);
        setIntroView(mOtherUserVO.intro);
    }

    /**
     * Adds a space and a placeholder after the name, then covers the placeholder with a gender
     * icon from shortString.length() to the end: for "Ann", the span runs from 4 to 16. Gender 1
     * gets the male icon, 2 the female icon, and any other value gets no icon.
     */
    private void setUserNameAndGender(String name, int gender) {
        String shortString = name + " ";
        String gender_sign = "<gender_tag>";
        String nameWithGenderTag = shortString + gender_sign;
        if (gender == 1) {
            SpannableString ss = new SpannableString(nameWithGenderTag);
            ss.setSpan(new ImageSpan(getActivity(), R.drawable.male_small, ImageSpan.ALIGN_BASELINE),
                    shortString.length(),
                    ss.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mName.setText(ss);
        } else if (gender == 2) {
            SpannableString ss = new SpannableString(nameWithGenderTag);
            ss.setSpan(new ImageSpan(getActivity(), R.drawable.female_small, ImageSpan.ALIGN_BASELINE),
                    shortString.length(),
                    ss.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mName.setText(ss);
        } else {
            mName.setText(shortString);
        }
        // Posted so it runs after layout, when the line count is known: a name that wraps drops to
        // 14sp, otherwise 18sp.
        mName.post(new Runnable() {
            @Override
            public void run() {
                if (mName.getLineCount() > 1) {
                    mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            }
        });
    }

    /**
     * The VIP image and text are shown together; the intro line appears only when it has text.
     */
    private void setVipTag(boolean vip, String vipIntro) {
        if (vip) {
            mVTagImage.setVisibility(View.VISIBLE);
            mVTagText.setVisibility(View.VISIBLE);

            if (StrUtils.isEmpty(vipIntro)) {
                mVIntro.setVisibility(View.GONE);
            } else {
                mVIntro.setText(vipIntro);
                mVIntro.setVisibility(View.VISIBLE);
            }
        } else {
            mVTagImage.setVisibility(View.GONE);
            mVTagText.setVisibility(View.GONE);
            mVIntro.setVisibility(View.GONE);
        }
    }

    private void setIntroView(String intro) {
        if (!TextUtils.isEmpty(intro)) {
            mIntro.setVisibility(View.VISIBLE);
            mIntro.setText(intro);
        } else {
            mIntro.setVisibility(View.GONE);
        }
    }


    /**
     * Called with an item count. For the journal and impression tabs, a count above zero adds an
     * "x" suffix to the label, and zero or negative restores the plain label.
     */
    public interface DataReadyCallback {
        void onReady(int counter);

    }


    /**
     * With a count of 5 the label becomes the journal string, a space, then "x5". The title and
     * its space use 14dp and the suffix uses 8dp, since the second argument of AbsoluteSizeSpan
     * makes the size dip. Both the sliding tab and the pinned title view get the text.
     */
    private DataReadyCallback mJournalDataReadyCallback = new DataReadyCallback() {

        @Override
        public void onReady(final int counter) {
            if (mSlidingTabLayout == null) {
                return;
            }
            final TextView title = (TextView) viewCache.getViewById(R.id.title1);
            if (title == null)
                return;
            if (counter > 0) {
                String titleText = mContext.getString(R.string.common_journal);
                titleText += " ";
                final SpannableString ss = new SpannableString(titleText + "x" + counter);
                ss.setSpan(new AbsoluteSizeSpan(14, true), 0, titleText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(8, true), titleText.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mSlidingTabLayout.replaceText(0, ss);

                title.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(ss);
                    }
                });
            } else {
                mSlidingTabLayout.replaceText(0, mContext.getString(R.string.common_journal));
                title.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(mContext.getString(R.string.common_journal));
                    }
                });
            }
        }
    };

    /**
     * The size split is fixed at index 3, which ends after the title and its space only for a
     * two-character title. For example, a two-character title with count 5 gives five characters:
     * three at 14dp, then "x5" at 8dp.
     */
    private DataReadyCallback mPoiCommentDataReadyCallback = new DataReadyCallback() {

        @Override
        public void onReady(final int counter) {
            if (mSlidingTabLayout == null) {
                return;
            }
            final TextView title = (TextView) viewCache.getViewById(R.id.title2);
            if (counter > 0) {
                final SpannableString ss = new SpannableString(mContext.getString(R.string.common_impression) + " x" + counter);
                ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(8, true), 3, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mSlidingTabLayout.replaceText(1, ss);
                if (title != null) {
                    title.post(new Runnable() {
                        @Override
                        public void run() {
                            title.setText(ss);
                        }
                    });
                }
            } else {
                mSlidingTabLayout.replaceText(1, mContext.getString(R.string.common_impression));
                if (title != null) {
                    title.post(new Runnable() {
                        @Override
                        public void run() {
                            title.setText(mContext.getString(R.string.common_impression));
                        }
                    });
                }
            }
        }
    };


    private DataReadyCallback mFavouriteDataReadyCallback = new DataReadyCallback() {

        @Override
        public void onReady(final int counter) {
        }
    };
    private DraweePhotoView mPhotoView;

    /**
     * Adds a black DraweePhotoView over the activity's content frame, removing any earlier overlay
     * first. A single tap cancels full screen and removes the overlay.
     */
    private void showPhotoView() {
        mIsPhotoViewShowing = true;
        FrameLayout content = (FrameLayout) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        if (mPhotoView != null)
            content.removeView(mPhotoView);
        mPhotoView = new DraweePhotoView(getActivity());
        mPhotoView.setBackgroundColor(Color.BLACK);
        mPhotoView.setSingleClickListener(new DraweePhotoView.SingleClickListener() {
            @Override
            public void onClicked(DraweePhotoView drawPhotoView) {
                if (mRequestCallback != null)
                    mRequestCallback.cancelFullScreen();
                hidePhotoView();
            }
        });
        content.addView(mPhotoView);

    }

    /**
     * Drops the reference after removal, so a later showPhotoView starts fresh and this call does
     * nothing the second time.
     */
    private void hidePhotoView() {
        mIsPhotoViewShowing = false;
        if (mPhotoView != null) {
            FrameLayout content = (FrameLayout) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            content.removeView(mPhotoView);
            mPhotoView = null;
        }
    }

    /**
     * Returns true only while the overlay is shown, after closing it; otherwise the back press is
     * left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (mIsPhotoViewShowing) {
            if (mRequestCallback != null)
                mRequestCallback.cancelFullScreen();
            hidePhotoView();
            return true;
        }
        return false;
    }

    /**
     * Toggles the follow state. A user who is not signed in is sent to login with an action code
     * that replays this call after success. The current state comes from mOtherUserVO, so nothing
     * happens before the profile loads. The request uses mUid; on failure only a toast appears and
     * no state changes.
     */
    private void followUnfollowCurrent() {

        if (mIsCurrentUserMode)
            return;

        if (BrinenexApplication.getUser_2() == null) {
            login(ACTION_AFTER_LOGIN_CHANGE_FOLLOW_STATE_WITH_THIS_USER);
            return;
        }

        if (mOtherUserVO == null) {
            return;
        }

        if (mOtherUserVO.followed) {
            UserConnectionManager.unfollowUser(getActivity(), mUid, BrinenexApplication.getUser_2().auth_token,
                    new HttpResponseHandler<String>() {

                        @Override
                        public void onFailure(int statusCode, Throwable throwable) {
                            Toast.show("出错了");
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            Toast.show("已取消");

                            mFollowLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                            mFollowImage.setImageResource(R.drawable.follow);
                            mFollowTip.setTextColor(ContextCompat.getColor(mContext, R.color.common_green));
                            mFollowTip.setText("关注");

                            // The local VO is updated to match the server, then
                            // FRIEND_LIST_CHANGED is raised with it so own-profile instances
                            // adjust their following count.
                            mOtherUserVO.followed = false;
                            mOtherUserVO.follower--;
                            MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, mOtherUserVO);
                        }
                    });
        } else {
            UserConnectionManager.followUser(getActivity(), mUid, BrinenexApplication.getUser_2().auth_token,
                    new HttpResponseHandler<String>() {

                        @Override
                        public void onFailure(int statusCode, Throwable throwable) {
                            Toast.show("出错了");
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            Toast.show("已关注");

                            mFollowLayout.setBackgroundResource(R.drawable.shape_green_solid);
                            mFollowImage.setImageResource(R.drawable.followed);
                            mFollowTip.setTextColor(ContextCompat.getColor(mContext, R.color.common_white));
                            mFollowTip.setText("已关注");

                            mOtherUserVO.followed = true;
                            mOtherUserVO.follower++;
                            MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, mOtherUserVO);
                        }
                    });
        }
    }

    /**
     * Without a signed-in user, login runs first and the login callback calls gotoChat afterwards.
     */
    private void wantChat() {
        if (BrinenexApplication.getUser_2() == null) {
            login(ACTION_AFTER_LOGIN_CHAT);
        } else {
            gotoChat();
        }
    }

    /**
     * Connects to IM, then opens the conversation using the loaded name, or an empty string if the
     * profile is not loaded, and mUid as text.
     */
    private void gotoChat() {
        BrinenexChatUtils.connectIM(mContext, null);
        ConversationActivity.enter(mContext, mOtherUserVO != null ? mOtherUserVO.name : "", mUid + "");
    }

    private void editProfile() {
        Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
        startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
    }

    private void startOrders() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, "http://m.travelorders.example/order/#/order");
        intent.putExtra(WebViewActivity.TITLE, "示例订单");
        intent.putExtra("showNavigationBar", true);
        intent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
        startActivity(intent);
    }

    /**
     * A value of -1 means the count is not loaded yet.
     */
    private void showRelationActivity() {
        Intent intent = new Intent(getActivity(), SocialRelationListActivity.class);
        int followingCount = -1;
        int followerCount = -1;
        // Own mode needs a signed-in user; login(0) carries no action code, so after a successful
        // login the list is not opened automatically. In other-user mode the counts stay -1 until
        // the profile has loaded.
        if (mIsCurrentUserMode) {
            if (BrinenexApplication.getUser_2() == null) {
                login(0);
                return;
            } else {
                intent.putExtra(SocialRelationListActivity.EXTRA_UID, BrinenexApplication.getUser_2().main_account);
                followingCount = mCurrentFollowingCount;
                followerCount = mCurrentFollowerCount;
            }
        } else {
            intent.putExtra(SocialRelationListActivity.EXTRA_UID, mUid);

            if (mOtherUserVO != null) {
                followingCount = mOtherUserVO.following;
                followerCount = mOtherUserVO.follower;
            }
        }
        intent.putExtra(SocialRelationListActivity.EXTRA_FOLLOWER, followerCount);
        intent.putExtra(SocialRelationListActivity.EXTRA_FOLLOWING, followingCount);
        startActivityForResult(intent, REQUEST_CODE_RELATION);
    }

    /**
     * Opens the login dialog; the action code comes back to mLoginCallBack.success.
     */
    private void login(int action) {
        LoginDialog.login(getActivity(), action, mLoginCallBack);
    }

    /**
     * Picks the id: mUid when it is positive, else mHxUid when it is not empty, else an empty
     * string. The auth token is sent when a user is signed in and is an empty string otherwise.
     */
    private void downloadProfileOfOtherUser() {
        User user = BrinenexApplication.getUser_2();
        String id = "";
        if (mUid > 0) {
            id = String.valueOf(mUid);
        } else if (!StrUtils.isEmpty(mHxUid)) {
            id = mHxUid;
        }

        UserConnectionManager.getUserAssets(getActivity(), id, (user != null ? user.auth_token : ""),
                new HttpResponseHandler<UserAssetVO>() {

                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {
                        Toast.show("获取用户信息失败");
                        dismissProgressBar();
                    }

                    @Override
                    public void onSuccess(int statusCode, UserAssetVO vo) {
                        if (vo == null) {
                            dismissProgressBar();
                            return;
                        }
                        // A response with a null userVO leaves both counts at -1 and mUid
                        // unchanged; the -1 then makes the tab labels show their plain titles.
                        mOtherUserVO = vo.userVO;
                        updateViewOfOtherUser();

                        int journalCount = -1;
                        int commentCount = -1;
                        if (mOtherUserVO != null) {
                            journalCount = mOtherUserVO.journals;
                            commentCount = mOtherUserVO.poi_comments;
                            // The server id replaces mUid, so follow and chat calls work with a
                            // numeric id even when the screen was opened by chat id.
                            mUid = mOtherUserVO.id;
                        }

                        // The child lists are given the id before their data, and each tab label
                        // is then set from the same count.
                        mJournalListFragment.setUId(mUid);
                        mUserPoiCommentListFragment.setUId(mUid);

                        mJournalListFragment.setData(journalCount, vo.journalItemVOs);
                        mJournalDataReadyCallback.onReady(journalCount);

                        mUserPoiCommentListFragment.setPoiComments(commentCount, vo.poiCommentVOs);
                        mPoiCommentDataReadyCallback.onReady(commentCount);
                        dismissProgressBar();
                        postDelayAfterViewCreated(new Runnable() {
                            @Override
                            public void run() {
                                View v = getView();
                                if (v == null) return;

                                View scrollView = v.findViewById(R.id.scroll);
                                if (scrollView == null || !(scrollView instanceof Scrollable))
                                    return;

                                onScrollChanged(0, (Scrollable) scrollView);
                            }
                        }, 300);
                    }
                });

    }

    /**
     * False until the profile has loaded.
     */
    public boolean getFollowStateOfOtherUser() {
        return mOtherUserVO != null && mOtherUserVO.followed;
    }

    /**
     * Public, and also reached through the logout receiver. A null tip view means the view has not
     * been built yet. Any exception in the steps is caught and ignored.
     */
    public void onUserLogout() {

        try {
            if (mUnloginTipView == null)
                return;

            mUnloginTipView.setVisibility(View.VISIBLE);

            updateViewOfCurrentUser(false);

            // In own mode, the first two tab labels are reset through onReady(0), the third label
            // is restored to its title string, and each child list is told that the user logged
            // out.
            if (mIsCurrentUserMode) {
                mJournalDataReadyCallback.onReady(0);
                mPoiCommentDataReadyCallback.onReady(0);
                mSlidingTabLayout.replaceText(2, "收藏");
                txtFavour.post(new Runnable() {
                    @Override
                    public void run() {
                        txtFavour.setText("收藏");
                    }
                });

                mJournalListFragment.userLogout();
                mUserPoiCommentListFragment.userLogout();
                mFavouriteFragment.userLogout();
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Only own mode reacts: the header is redrawn with the avatar, and each child list that exists
     * is told about the login.
     */
    private void onUserLoginSuccess() {
        if (mIsCurrentUserMode) {
            updateViewOfCurrentUser(true);

            if (mJournalListFragment != null)
                mJournalListFragment.onUserLoginSuccess();

            if (mUserPoiCommentListFragment != null)
                mUserPoiCommentListFragment.onUserLoginSuccess();

            if (mFavouriteFragment != null)
                mFavouriteFragment.onUserLoginSuccess();
        }
    }

    /**
     * 监听登录成功,更新界面
     */
    private BroadcastReceiver mLoginSuccessReceiver  = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS.equals(action)) {
                onUserLoginSuccess();
            }
        }
    };

    /**
     * 监听注销成功,更新界面
     */
    private BroadcastReceiver mUserLogoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Contants.INTENT_ACTION_USER_LOGOUT.equals(action)) {
                onUserLogout();
            }
        }
    };

    /**
     * An edit-profile result redraws the header only on RESULT_OK. The relation result adds its
     * change counter to the following count: 10 with a change of -2 gives 8, and a missing extra
     * adds 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EDIT_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    updateViewOfCurrentUser(true);
                }
                break;
            case REQUEST_CODE_RELATION:
                if (data != null) {
                    int changed = data.getIntExtra(SocialRelationListActivity.RESULT_EXTRA_FOLLOW_CHANGE_COUNTER, 0);
                    mCurrentFollowingCount += changed;
                }
                break;
            default:
        }
    }

    /**
     * The largest on-screen y of the sliding tab strip seen so far; updateHeight only lets it
     * grow.
     */
    private int mFlexibleSpaceHeight;
    private LinearLayout tabLayout;

    /**
     * Finds the current page through the adapter's cache and returns if that fragment, its view or
     * its scroll view is missing. Only when the scrollable passed in is the current page's is the
     * header moved by min(deltaY, mFlexibleSpaceHeight + mTabHeight): with 600 and 144, a deltaY
     * of 900 is capped at 744.
     */
    public void onScrollChanged(int deltaY, Scrollable scrollable) {

        FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if (f == null) {
            return;
        }
        View view = f.getView();
        if (view == null) {
            return;
        }

        Scrollable currentScrollable = (Scrollable) view.findViewById(R.id.scroll);
        if (currentScrollable == null) {
            return;
        }

        updateHeight();

        // If scrollable is the one that is currently shown,
        // the header's position should be adjusted.
        if (currentScrollable == scrollable) {
            int scrollY = Math.min(deltaY, mFlexibleSpaceHeight + mTabHeight);

            translateTab(scrollY, false);
            propagateScroll(scrollY);
        }
    }

    /**
     * Records a new maximum y of the tab strip. If it lies between the tab height and 1200 px,
     * every page gets a head height of y - mTabHeight + 20dp: with y = 600, a tab height of 144
     * and 20dp = 60 px, that is 516. A value outside that range is still stored, so later smaller
     * readings return early.
     */
    private void updateHeight() {

        int[] xy = new int[2];
        mSlidingTabLayout.getLocationOnScreen(xy);
        if (mFlexibleSpaceHeight >= xy[1]) {
            return;
        } else {
            mFlexibleSpaceHeight = xy[1];
        }

        if (mFlexibleSpaceHeight > mTabHeight && mFlexibleSpaceHeight < 1200) {
            int headHeight = mFlexibleSpaceHeight - mTabHeight;
            headHeight += ViewUtils.getPixels(20);

            for (FlexibleSpaceWithImageBaseFragment fragment : fragments) {
                fragment.setHeadHeight(headHeight);
            }
        }
    }

    /**
     * Moves the header up by scrollY; a scrollY of 0 puts it back in place.
     */
    private void translateTab(int scrollY, boolean animated) {
        ViewHelper.setTranslationY(getViewById(R.id.header), -scrollY);
    }

    /**
     * The offset is stored in the adapter so pages created later get it through createItem. Each
     * existing non-current page is scrolled with a limit of the flexible height plus tab height
     * plus 10dp and then redraws its flexible space.
     */
    private void propagateScroll(int scrollY) {
        mPagerAdapter.setScrollY(scrollY);
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (i != mPager.getCurrentItem()) {
                FlexibleSpaceWithImageBaseFragment fragment = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(i);
                if (fragment != null && fragment.getView() != null) {
                    fragment.setScrollY(scrollY, mFlexibleSpaceHeight + mTabHeight + ViewUtils.getPixels(10));
                    fragment.updateFlexibleSpace(scrollY);
                }
            }
        }
    }

    /**
     * Delivered on the main thread. Indexes 0 and 1 recolour the titles here; index 2 only moves
     * the pager. The pager is changed only when the index differs from the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.SwitchProfileTabEvent event) {
        if (event.index == 0) {
            viewCache.setTextColor(R.id.title1, R.color.common_black);
            viewCache.setTextColor(R.id.title2, R.color.common_black_60);
            viewCache.setTextColor(R.id.title3, R.color.common_black_60);
        } else if (event.index == 1) {
            viewCache.setTextColor(R.id.title2, R.color.common_black);
            viewCache.setTextColor(R.id.title1, R.color.common_black_60);
            viewCache.setTextColor(R.id.title3, R.color.common_black_60);
        }

        if (mPager.getCurrentItem() != event.index) {
            mPager.setCurrentItem(event.index, false);
        }
    }

    /**
     * CacheFragmentStatePagerAdapter keeps the fragments it creates so getItemAt can return them.
     * createItem does not construct anything: it hands back the instances built in onCreate, so
     * the adapter and the fragment share one list.
     */
    private class NavigationAdapter extends CacheFragmentStatePagerAdapter {

        List<FlexibleSpaceWithImageBaseFragment> fragments;

        public NavigationAdapter(FragmentManager fm, List<FlexibleSpaceWithImageBaseFragment> fragments) {
            super(fm);

            this.fragments = fragments;
        }

        private int mScrollY;

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            // The modulus keeps the index within TITLES, and with two or three fragments the
            // position is already below that length.
            int i = position % TITLES.length;
            FlexibleSpaceWithImageBaseFragment f = fragments.get(i);
            // Passes the last propagated scroll offset so a newly created page starts aligned with
            // the header.
            f.setArguments(mScrollY);

            return f;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
