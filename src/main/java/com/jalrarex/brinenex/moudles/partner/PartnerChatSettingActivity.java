/*
 * Shows and manages the partner list of one plan, identified by a server id read from the
 * launching intent or from saved state. On creation it reads the local plan, decides whether the
 * signed-in user owns it, and fetches the partners over the network. It then lays them out as
 * avatar cells in rows of five, placed after a divider, followed by an add icon and, for owners, a
 * reject icon. Owners can switch the plan's notes flag and remove partners. Other users can leave,
 * which sends a local broadcast that this same screen receives to close itself and clear local
 * data. mUsers, mRejectViews and mRowContainers must stay in step: reject badges skip the first
 * user, so badge k belongs to user k+1.
 */
package com.jalrarex.brinenex.moudles.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.SlidingCheckbox;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.PlanConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Activity screen for a plan's partners; the plan server id from pullExtras drives every load and
 * every server call.
 */
public class PartnerChatSettingActivity extends BaseActivity {

    /**
     * Serves as both the intent extra key and the saved-state key, so one constant covers a fresh
     * launch and a restore.
     */
    public final static String EXTRA_PLAN_SERVER_ID = PartnerChatSettingActivity.class.getName() + "_plan_id";

    private TextView mPartnerCountText;

    private FlowLayout mFlowLayout;
    private LinearLayout mContainer;
    /**
     * Assigned the flow layout's width once its first global layout pass completes.
     */
    private int mItemMargin;
    /**
     * True only when the signed-in user's main account equals the plan's uid; this gates the notes
     * switch, the leave button and the reject icon.
     */
    private boolean mMyPlan = false;

    private int mPlanServerId;

    private ProgressBar mProgressBar;
    private TextView mErrorTip;
    /**
     * Blocks overlapping partner requests; set before the request is sent and cleared in both the
     * success and failure callbacks.
     */
    private boolean mIsLoading = false;

    private PlanService mPlanService;
    private Plan mPlan;
    /**
     * Partners in server order; the entry at index 0 is drawn without a reject badge.
     */
    private final List<SimpleAvatarVO> mUsers = new ArrayList<>();
    /**
     * Cells per row; both the row math (index / 5, index % 5) and the padding with fillers depend
     * on it.
     */
    private final int mColumns = 5;
    /**
     * Rows added by insertNewRow, kept in display order so that removeUser can map a user index to
     * its row.
     */
    private final List<LinearLayout> mRowContainers = new ArrayList<>();

    private TextView leave_partners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("同行");
        setContentView(R.layout.partner_chat_setting_layout);
        initView();
        initData();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSubscribedStatusReceiver,
                new IntentFilter(Contants.INTENT_ACTION_LEAVE_PARTNERS));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so pullExtras can restore the same plan after the activity is recreated.
        outState.putInt(EXTRA_PLAN_SERVER_ID, mPlanServerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void pullExtras(Bundle bundle) {
        // A fresh launch has no bundle and reads the intent; a recreated activity reads the saved
        // bundle. In both cases a missing value becomes 0.
        if (bundle == null) {
            mPlanServerId = getIntent().getIntExtra(EXTRA_PLAN_SERVER_ID, 0);
        } else {
            mPlanServerId = bundle.getInt(EXTRA_PLAN_SERVER_ID, 0);
        }
    }

    private void initView() {
        mContainer = (LinearLayout) findViewById(R.id.scroll_view_container);
        mPartnerCountText = (TextView) findViewById(R.id.partner_count_text);

        leave_partners = (TextView) getViewById(R.id.leave_partners);

        mFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        mFlowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the width is captured only once, after the
                // first layout.
                Utils.removeGlobalLayoutListenerOfView(mFlowLayout, this);
                mItemMargin = mFlowLayout.getWidth();
            }
        });
        final SlidingCheckbox slidingCheckBox = (SlidingCheckbox) findViewById(R.id.sliding_check_box);
        slidingCheckBox.setOnCheckChangedListener(new SlidingCheckbox.OnCheckChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                // Switch changes from non-owners are ignored and nothing is saved.
                if (mMyPlan) {
                    Plan plan = mPlanService.getPlanByServerId(mPlanServerId);
                    if (plan == null) {
                        return;
                    }

                    // Returns early when the stored flag already matches the switch (for example,
                    // flag 1 and checked), which avoids a redundant update.
                    if ((plan.is_notes_public == 1 && checked) || (plan.is_notes_public == 0 && !checked)) {
                        return;
                    }
                    plan.is_notes_public = checked ? 1 : 0;
                    mPlanService.update(plan, null, false);
                    // Keeps the in-memory plan in step with the value just saved.
                    mPlan = plan;
                }
            }
        });
        leave_partners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog(PartnerChatSettingActivity.this)
                        .setHasTitleBar(false)
                        .setTip("确定退出此同行？")
                        .setCancelButtonText("取消")
                        .setConfirmButtonText("退出")
                        .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Object data) {
                                leavePartners();
                            }
                        }).show();
            }
        });
        mProgressBar = (ProgressBar) findViewById(cn.wildfirechat.push.R.id.progress_bar);
        mErrorTip = (TextView) findViewById(R.id.error_tip);
        // Tapping the error tip retries the load; the mIsLoading guard in loadPartners drops taps
        // while a request is pending.
        mErrorTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPartners();
            }
        });
    }

    private void initData() {
        mPlanService = new PlanService();
        mPlan = mPlanService.getPlanByServerId(mPlanServerId);
        // With no local plan, the partner section stays hidden and no request is made.
        if (mPlan == null) {
            mContainer.setVisibility(View.GONE);
            return;
        }
        User user = BrinenexApplication.getUser_2();
        // With no signed-in user, the viewer is treated as a non-owner.
        mMyPlan = user != null && user.main_account == mPlan.uid;
        if (mMyPlan) {
            findViewById(R.id.notes_setting_layout).setVisibility(View.VISIBLE);
            leave_partners.setVisibility(View.GONE);
            ((SlidingCheckbox) findViewById(R.id.sliding_check_box)).setChecked(mPlan.is_notes_public != 0, false);
        } else {
            findViewById(R.id.notes_setting_layout).setVisibility(View.GONE);
            leave_partners.setVisibility(View.VISIBLE);
        }
        loadPartners();
    }

    private void loadPartners() {
        // A second call while a request is in flight does nothing.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // The progress bar is shown alone until a callback decides between the list and the error
        // tip.
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorTip.setVisibility(View.GONE);
        mContainer.setVisibility(View.GONE);
        User user = BrinenexApplication.getUser_2();
        // Sends an empty token when no user is signed in.
        PlanConnectionManager.getPartnersOfPlan(this, mPlanServerId, user != null ? user.auth_token : "", new HttpResponseHandler<List<SimpleAvatarVO>>() {
            @Override
            public void onFailure(int statusCode, Throwable e) {
                mIsLoading = false;
                mProgressBar.setVisibility(View.GONE);
                mErrorTip.setVisibility(View.VISIBLE);
                mContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, List<SimpleAvatarVO> partners) {
                mIsLoading = false;
                mProgressBar.setVisibility(View.GONE);
                mErrorTip.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                // A null or empty response adds nothing; showResults still runs, and with 0 or 1
                // users the solo text is shown because the count is not above 1.
                if (!Utils.emptyCollection(partners)) {
                    mUsers.addAll(partners);
                }
                showResults();
            }
        });
    }

    private void showResults() {
        // Tears down the rows from the previous build; the badge list is cleared next so it only
        // holds views from this pass.
        while (mRowContainers.size() > 0) {
            mContainer.removeView(mRowContainers.remove(0));
        }
        mRejectViews.clear();
        if (mUsers.size() > 1) {
            mPartnerCountText.setText(mUsers.size() + "人同行中...");
        } else {
            mPartnerCountText.setText("1人独行中...");
        }
        // Rows are inserted right after the divider. User i goes into row i / 5 at child index
        // divider + row + 1; for example, with the divider at 2, user 7 is in row 1 at index 4.
        int index = mContainer.indexOfChild(findViewById(R.id.divider));
        LinearLayout row = null;
        for (int i = 0, size = mUsers.size(); i < size; i++) {
            // A new row starts at every multiple of 5.
            if (i % mColumns == 0) {
                row = insertNewRow(index + i / mColumns + 1);
            }
            final SimpleAvatarVO user = mUsers.get(i);
            final View userView = LayoutInflater.from(this).inflate(R.layout.partner_chat_setting_user_view, null);
            // The user id in the tag is read back by the avatar click listener.
            userView.setTag(user.id);
            userView.setOnClickListener(mUserAvatarClickListener);
            // The first user gets no badge, which is what makes badge k line up with user k+1.
            if (i != 0) {
                final View rejectView = userView.findViewById(R.id.reject_image);
                rejectView.setTag(user.id);
                rejectView.setOnClickListener(mRejectUserClickListener);
                mRejectViews.add(rejectView);
            }
            final View vipTagView = userView.findViewById(R.id.vip_tag);
            vipTagView.setVisibility(user.vipUser ? View.VISIBLE : View.GONE);
            //设置头像
            final BaseSimpleDraweeView drawee = (BaseSimpleDraweeView) userView.findViewById(R.id.simple_drawee_view);
            ImageUtil.displayAvatar(user.avatar, drawee);
            ((TextView) userView.findViewById(R.id.user_name)).setText(user.name);
            // Width 0 with weight 1 makes every cell in a row share the width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewUtils.getPixels(84));
            params.weight = 1;
            row.addView(userView, params);
        }
        // row is null only when there are no users, in which case no add or reject icon is drawn.
        if (row != null) {
            ImageView addImageView = new ImageView(this);
            addImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addImageView.setImageResource(R.drawable.partner_add_icon);
            // A non-null tag sets the icons apart from the untagged filler views, which is the
            // test removeUser uses on the last row.
            addImageView.setTag(-1000);
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first badge stands for all of them because toggleRejectViews flips them
                    // together; visible badges are hidden before leaving the screen.
                    if (mRejectViews.size() > 0 && mRejectViews.get(0).getVisibility() == View.VISIBLE) {
                        toggleRejectViews();
                    }
                    startActivity(new Intent(PartnerChatSettingActivity.this,
                            PartnerInvitationActivity.class).putExtra(PartnerInvitationActivity.EXTRA_PLAN_SERVER_ID, mPlanServerId));
                }
            });
            // When the last user row is full (for example, 10 users leave row 1 with 5 cells), the
            // add icon starts a new row.
            if (row.getChildCount() >= mColumns) {
                row = insertNewRow(mContainer.indexOfChild(row) + 1);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewUtils.getPixels(50), 1);
            params.bottomMargin = ViewUtils.getPixels(16);
            row.addView(addImageView, params);
            // Only owners get the reject icon, and it uses the same layout params as the add icon.
            if (mMyPlan) {
                ImageView rejectImageView = new ImageView(this);
                rejectImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rejectImageView.setImageResource(R.drawable.partner_reject_icon);
                rejectImageView.setTag(-1000);
                rejectImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRejectViews();
                    }
                });
                if (row.getChildCount() >= mColumns) {
                    row = insertNewRow(mContainer.indexOfChild(row) + 1);
                }
                row.addView(rejectImageView, params);
            }
            // Pads the row with empty views so its cells keep the width of a full row. For
            // example, 7 users with an owner give 2 users, add and reject in the second row, plus
            // one filler.
            while (row.getChildCount() < mColumns) {
                row.addView(new View(this), params);
            }
        }
    }

    /**
     * Builds a row, inserts it into mContainer at the given index and appends it to
     * mRowContainers; callers use increasing indices, so the list matches the on-screen order.
     */
    private LinearLayout insertNewRow(int index) {
        final LinearLayout row = new LinearLayout(this);
        row.setDividerDrawable(getResources().getDrawable(R.drawable.common_divider_16dp));
        row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Tapping empty space in a row hides any visible reject badges.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRejectViews.size() > 0 && mRejectViews.get(0).getVisibility() == View.VISIBLE) {
                    toggleRejectViews();
                }
            }
        });
        // Height 84 matches the user cell height used in showResults and removeUser.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.getPixels(84));
        params.topMargin = ViewUtils.getPixels(16);
        params.leftMargin = ViewUtils.getPixels(16);
        params.rightMargin = ViewUtils.getPixels(16);
        mContainer.addView(row, index, params);
        mRowContainers.add(row);
        return row;
    }

    /**
     * Linear search by id; returns null when the id is not in the list.
     */
    private SimpleAvatarVO getUserById(int userId) {
        for (SimpleAvatarVO simpleAvatarVO : mUsers) {
            if (simpleAvatarVO.id == userId) {
                return simpleAvatarVO;
            }
        }
        return null;
    }

    /**
     * Position of the user in mUsers, or -1 when not found; removeUser turns this into a row and
     * column.
     */
    private int indexOfUser(int userId) {
        int index = 0;
        for (SimpleAvatarVO simpleAvatarVO : mUsers) {
            if (simpleAvatarVO.id == userId) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Removes the user at index, which sits in row index / 5 at column index % 5, then shifts the
     * first child of each later row back one row. For example, with 12 users, removing index 3
     * moves user 5 into row 0 and user 10 into row 1.
     */
    private void removeUser(int userId) {
        final int index = indexOfUser(userId);
        if (index < 0) {
            return;
        }
        mUsers.remove(index);
        // Badge positions lag user positions by one, because the first user has none.
        mRejectViews.remove(index - 1);
        int row = index / mColumns;
        // Stops when the computed row lies past the rows that were built.
        if (Utils.outOfBounds(row, mRowContainers)) {
            return;
        }
        mRowContainers.get(row).removeViewAt(index % mColumns);
        while (row < mRowContainers.size() - 1) {
            final LinearLayout currentRow = mRowContainers.get(row);
            final LinearLayout nextRow = mRowContainers.get(row + 1);
            final View userView = nextRow.getChildAt(0);
            nextRow.removeViewAt(0);
            // The moved view gets fresh cell params, because it may be a user cell or an icon.
            currentRow.addView(userView, new LinearLayout.LayoutParams(0, ViewUtils.getPixels(84), 1));
            ++row;
        }
        final LinearLayout lastRow = mRowContainers.get(mRowContainers.size() - 1);
        // If the last row still starts with a tagged view (a user or an icon), it is padded back
        // to 5 cells; if it is empty or holds only untagged fillers, it is removed.
        if (lastRow.getChildCount() > 0 && lastRow.getChildAt(0).getTag() != null) {
            while (lastRow.getChildCount() < mColumns) {
                lastRow.addView(new View(this), new LinearLayout.LayoutParams(0, ViewUtils.getPixels(84), 1));
            }
            lastRow.requestLayout();
        } else {
            mRowContainers.remove(lastRow);
            mContainer.removeView(lastRow);
        }

    }

    private View.OnClickListener mUserAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides open reject badges before opening the profile.
            if (mRejectViews.size() > 0 && mRejectViews.get(0).getVisibility() == View.VISIBLE) {
                toggleRejectViews();
            }
            // The tag holds the user's id, boxed, and is unboxed here.
            int userId = (int) v.getTag();
            startActivity(new Intent(PartnerChatSettingActivity.this, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, userId));
        }
    };

    /**
     * Reject badges in user order starting from the second user; they are rebuilt by showResults
     * and trimmed by removeUser.
     */
    private final List<View> mRejectViews = new ArrayList<>();

    /**
     * Flips each badge on its own, so they stay in step only because they are always toggled as a
     * group.
     */
    private void toggleRejectViews() {
        for (View rejectView : mRejectViews) {
            rejectView.setVisibility(rejectView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private View.OnClickListener mRejectUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int userId = (int) v.getTag();
            final SimpleAvatarVO user = getUserById(userId);
            // Does nothing if the user has already been removed from the list.
            if (user == null) {
                return;
            }
            new CommonDialog(PartnerChatSettingActivity.this)
                    .setHasTitleBar(false)
                    .setTip("将 " + user.name + " 移出同行？")
                    .setCancelButtonText("暂不")
                    .setConfirmButtonText("移出同行")
                    .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(Object data) {
                            // The id comes back as the dialog data because it is passed to
                            // show(userId) below.
                            final int userId = (int) data;
                            PlanConnectionManager.rejectPartnerOfPlan(PartnerChatSettingActivity.this, mPlanServerId, userId,
                                    new TaggedHttpResponseHandler<Boolean, Integer>(userId) {
                                        @Override
                                        public void onFailure(Integer userId, int statusCode, Throwable e) {
                                            Toast.show("出错了，请重试");
                                        }

                                        @Override
                                        public void onSuccess(Integer userId, int statusCode, Boolean success) {
                                            // The server can answer with false, which is reported
                                            // the same way as a failure.
                                            if (success) {
                                                removeUser(userId);
                                                // Same count text as showResults, recomputed after
                                                // the removal.
                                                if (mUsers.size() > 1) {
                                                    mPartnerCountText.setText(mUsers.size() + "人同行中...");
                                                } else {
                                                    mPartnerCountText.setText("1人独行中...");
                                                }
                                            } else {
                                                Toast.show("出错了，请重试");
                                            }
                                        }
                                    });
                        }
                    })
                    .show(userId);
        }
    };

    private void leavePartners() {
        User user = BrinenexApplication.getUser_2();
        // A signed-in user needs the server to confirm before the broadcast goes out; without a
        // user, the broadcast is sent right away.
        if (user != null) {
            PlanConnectionManager.leavePlanPartner(this, this.mPlanServerId, user.auth_token, new HttpResponseHandler<Boolean>() {
                @Override
                public void onFailure(int statusCode, Throwable e) {
                    Toast.show("出错了，请重试");
                }

                @Override
                public void onSuccess(int statusCode, Boolean success) {
                    if (success) {
                        // Every screen listening for this action, this one included, learns which
                        // plan was left.
                        Intent intent = new Intent(Contants.INTENT_ACTION_LEAVE_PARTNERS);
                        intent.putExtra(Contants.INTENT_EXTRA_PLAN_SERVER_ID, mPlanServerId);
                        intent.putExtra(Contants.INTENT_EXTRA_PLAN_SUBSCRIBED, 5);
                        LocalBroadcastManager.getInstance(PartnerChatSettingActivity.this).sendBroadcast(intent);
                    } else {
                        Toast.show("出错了，请重试");
                    }
                }
            });
        } else {
            Intent intent = new Intent(Contants.INTENT_ACTION_LEAVE_PARTNERS);
            intent.putExtra(Contants.INTENT_EXTRA_PLAN_SERVER_ID, mPlanServerId);
            intent.putExtra(Contants.INTENT_EXTRA_PLAN_SUBSCRIBED, 5);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSubscribedStatusReceiver);
        super.onDestroy();
    }

    /**
     * Deletes the current user's local partner record for this plan, and deletes the local plan
     * too once no partner records remain.
     */
    private void removeData() {
        User user = BrinenexApplication.getUser_2();
        if (user == null) {
            return;
        }
        PartnerService partnerService = new PartnerService();
        partnerService.removeByPlanAndUserId(mPlanServerId, BrinenexApplication.getUser_2().main_account);

        int count = partnerService.countOfPlanServerId(mPlanServerId);
        // A count of 0 or less means the plan has no partners left, so it is deleted without a
        // change log.
        if (count <= 0) {
            PlanService planService = new PlanService();
            planService.deletePlanByServerIdWithoutChangeLog(mPlanServerId);
        }
    }

    private BroadcastReceiver mSubscribedStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default is this screen's own id, so a broadcast that carries no plan id still
            // matches and closes this screen.
            if (Contants.INTENT_ACTION_LEAVE_PARTNERS.equals(intent.getAction())
                    && intent.getIntExtra(Contants.INTENT_EXTRA_PLAN_SERVER_ID, mPlanServerId) == mPlanServerId) {
                finish();
                // The local cleanup runs right after finish is requested.
                removeData();
            }
        }
    };
}
