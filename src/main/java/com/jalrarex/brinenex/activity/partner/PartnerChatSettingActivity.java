/*
 * Shows the members of one plan, read from local storage, as rows of five equal-width avatar cells
 * inserted into a scrolling container just after the divider view. onCreate loads the plan with
 * PlanService and picks owner or member controls, then asks PartnerApi for the member list through
 * a PartnerLoadCallback. renderMembers rebuilds every row from members and appends an add button,
 * plus a reject button for owners. removeMember edits the existing rows in place, so members, rows
 * and rejectButtons must stay aligned by index. A local broadcast receiver on the partner action
 * lives from onCreate to onDestroy.
 */
package com.jalrarex.brinenex.activity.partner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.PartnerApi;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.util.Constants;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.view.SlidingCheckbox;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class PartnerChatSettingActivity extends BaseActivity {

    /**
     * Key used both for the launching intent's extra and for the saved-state bundle, so the plan
     * id survives recreation under one name.
     */
    public static final String PLAN_ID_EXTRA = PartnerChatSettingActivity.class.getName() + "_plan_id";

    // tag for the action buttons that are not members
    private static final int ADD_PARTNER_ID = -1000;

    private static final int REJECT_PARTNER_ID = -1000;

    /**
     * Plan shown by this screen; 0 when neither the intent nor the bundle carries one.
     */
    int planId;

    PlanService planService;

    /**
     * True only when the logged-in user's main_account equals plan.uid. It shows the notes toggle
     * instead of the leave button and adds the reject action button to the grid.
     */
    boolean isOwner = false;

    Plan plan;

    /**
     * Set by loadMembers before the request starts; while it is true, further calls to loadMembers
     * return at once.
     */
    boolean isLoading = false;

    LinearLayout container;

    TextView partnerCountText;

    /**
     * Order matters: the member at position i sits in row i / 5, cell i % 5, and position 0 never
     * gets a reject button.
     */
    final List<SimpleAvatarVO> members = new ArrayList<>();

    FlowLayout flowLayout;

    /**
     * Cells per row for member placement in renderMembers; the button placement, padding and
     * removal code uses the literal 5 for the same width.
     */
    private final int MAX_PER_ROW = 5;

    /**
     * Rows made by createRow, in the same top-to-bottom order as in the container; renderMembers
     * removes them all before drawing again.
     */
    private final List<LinearLayout> rows = new ArrayList<>();

    private View.OnClickListener memberClickListener = new MemberClickListener(this);

    /**
     * One entry per member except the first, so rejectButtons.get(k) belongs to members.get(k +
     * 1).
     */
    final List<View> rejectButtons = new ArrayList<>();
    private View.OnClickListener rejectClickListener = new RejectClickListener(this);

    ProgressBar progressBar;

    TextView errorTip;

    int pendingIndex;

    private BroadcastReceiver leaveReceiver = new LeaveReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("同行");
        setContentView(R.layout.partner_chat_setting_layout);

        initViews();
        loadPlan();

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(leaveReceiver, new IntentFilter(Constants.PARTNER_ACTION));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the id is part of the bundle that restoreState later reads.
        outState.putInt(PLAN_ID_EXTRA, planId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // A fresh start reads the id from the intent and a recreation reads it from the bundle;
        // both fall back to 0.
        if (savedInstanceState == null) {
            planId = getIntent().getIntExtra(PLAN_ID_EXTRA, 0);
        } else {
            planId = savedInstanceState.getInt(PLAN_ID_EXTRA, 0);
        }
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.scroll_view_container);

        partnerCountText = (TextView) findViewById(R.id.partner_count_text);

        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        flowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));

        SlidingCheckbox slidingCheckbox = (SlidingCheckbox) findViewById(R.id.sliding_check_box);
        slidingCheckbox.setOnCheckChangedListener(new CheckChangedListener(this));
        findViewById(R.id.leave_partners).setOnClickListener(new LeaveClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorTip = (TextView) findViewById(R.id.error_tip);
        errorTip.setOnClickListener(new ErrorRetryListener(this));
    }

    private void loadPlan() {
        planService = new PlanService();
        plan = planService.getPlan(planId);
        // With no local plan the container is hidden, no member request is made and isOwner stays
        // false.
        if (plan == null) {
            container.setVisibility(View.GONE);
        } else {
            User user = BrinenexApplication.getUser();
            // A logged-out user is never the owner.
            isOwner = user != null && user.main_account == plan.uid;
            if (isOwner) {
                findViewById(R.id.notes_setting_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.leave_partners).setVisibility(View.GONE);
                ((SlidingCheckbox) findViewById(R.id.sliding_check_box)).applyChecked(plan.is_notes_public != 0, false);
            } else {
                findViewById(R.id.notes_setting_layout).setVisibility(View.GONE);
                findViewById(R.id.leave_partners).setVisibility(View.VISIBLE);
            }

            loadMembers();
        }
    }

    final void loadMembers() {
        // Drops repeated calls while a request is in flight; showing the progress bar and hiding
        // the error tip and container gives the loading state.
        if (isLoading) {
            return;
        }
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        User user = BrinenexApplication.getUser();
        // Passes an empty token when no user is logged in.
        PartnerApi.loadPartners(this, planId, user != null ? user.auth_token : "", new PartnerLoadCallback(this));
    }

    final void renderMembers() {
        // Only rows made by createRow are removed, so static children such as the divider stay in
        // the container.
        while (rows.size() > 0) {
            container.removeView(rows.remove(0));
        }
        rejectButtons.clear();
        // render partner count
        if (members.size() > 1) {
            partnerCountText.setText(members.size() + "人同行中...");
        } else {
            partnerCountText.setText("1人独行中...");
        }

        // Rows are placed right after the divider; the first row goes at dividerIndex + 1.
        int dividerIndex = container.indexOfChild(findViewById(R.id.divider));
        LinearLayout row = null;
        for (int i = 0, N = members.size(); i < N; ++i) {
            // A new row starts at every fifth member. With the divider at index 2 and 7 members, i
            // = 0 makes a row at index 3 and i = 5 makes a row at index 4.
            if (i % MAX_PER_ROW == 0) {
                row = createRow(dividerIndex + i / MAX_PER_ROW + 1);
            }

            SimpleAvatarVO user = members.get(i);
            View userView = LayoutInflater.from(this).inflate(R.layout.partner_chat_setting_user_view, row, false);
            userView.setOnClickListener(memberClickListener);
            userView.setTag(user.id);
            // The first member never gets a reject button, which keeps rejectButtons one index
            // behind members.
            if (i != 0) {
                View rejectImage = userView.findViewById(R.id.reject_image);
                rejectImage.setTag(user.id);
                rejectImage.setOnClickListener(rejectClickListener);
                rejectButtons.add(rejectImage);
            }
            userView.findViewById(R.id.vip_tag).setVisibility(user.isVip ? View.VISIBLE : View.GONE);
            ImageHelper.ImageLoader.displayImage(user.avatar, (BaseSimpleDraweeView) userView.findViewById(R.id.simple_drawee_view));
            ((TextView) userView.findViewById(R.id.user_name)).setText(user.name);

            // Zero width with weight 1 gives each of the five cells an equal share of the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1f;
            row.addView(userView, layoutParams);
        }

        // With no members no row exists, so neither the add button nor the reject button is shown.
        if (row != null) {
            // add add button
            ImageView addPartner = new ImageView(this);
            addPartner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addPartner.setImageResource(R.drawable.partner_add_icon);
            addPartner.setTag(ADD_PARTNER_ID);
            addPartner.setOnClickListener(new AddPartnerClickListener(this));
            // A full last row sends the button to a new row right after it. With exactly 5
            // members, the add button opens row two, and an owner's reject button joins it there.
            if (row.getChildCount() >= 5) {
                row = createRow(container.indexOfChild(row) + 1);
            }
            row.addView(addPartner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (isOwner) {
                ImageView rejectPartner = new ImageView(this);
                rejectPartner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rejectPartner.setImageResource(R.drawable.partner_reject_icon);
                rejectPartner.setTag(REJECT_PARTNER_ID);
                rejectPartner.setOnClickListener(new RejectPartnerClickListener(this));
                if (row.getChildCount() >= 5) {
                    row = createRow(container.indexOfChild(row) + 1);
                }
                row.addView(rejectPartner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }

            // 占位
            while (row.getChildCount() < 5) {
                // Blank cells carry no tag, which is how removeMember tells padding apart from
                // members and action buttons.
                View blank = new View(this);
                row.addView(blank, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    /**
     * Builds one row with 16dp gaps between cells and 16dp top, left and right margins, inserts it
     * into the container at index, and appends it to rows.
     */
    private LinearLayout createRow(int index) {
        LinearLayout row = new LinearLayout(this);
        row.setDividerDrawable(getResources().getDrawable(R.drawable.common_divider_16dp));
        row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        row.setOnClickListener(new RowClickListener(this));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dpToPx(16);
        layoutParams.leftMargin = DensityUtil.dpToPx(16);
        layoutParams.rightMargin = DensityUtil.dpToPx(16);
        // rows keeps the same order as the container only because callers create rows at
        // increasing indexes.
        container.addView(row, index, layoutParams);
        rows.add(row);
        return row;
    }

    /**
     * Linear scan that returns the first member with this id, or null when none matches.
     */
    private SimpleAvatarVO findMemberById(int id) {
        for (SimpleAvatarVO item : members) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Position of the first member with this id, or -1 when absent; removeMember uses it to locate
     * the row and cell.
     */
    private int indexOfMember(int id) {
        int index = 0;
        for (SimpleAvatarVO item : members) {
            if (item.id == id) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Removes one member's cell without a full rebuild. For index 7 the cell is row 1, position 2.
     * Each following row then gives its first cell to the row above, and the last row is padded
     * back to five cells or dropped.
     */
    final void removeMember(int memberId) {
        int index = indexOfMember(memberId);
        if (index >= 0) {
            members.remove(index);
            // Reject buttons are offset by one from members, since the first member has none.
            rejectButtons.remove(index - 1);
            int row = index / 5;
            if (!ListUtils.isIndexOutOfBounds(row, rows)) {
                rows.get(row).removeViewAt(index % 5);
                // Shifts one cell up from each later row so that every row but the last stays
                // full.
                for (int i = row; i < rows.size() - 1; ++i) {
                    LinearLayout rowLayout = rows.get(i);
                    LinearLayout nextRow = rows.get(i + 1);
                    View item = nextRow.getChildAt(0);
                    nextRow.removeViewAt(0);
                    // Moved cells get new weight-1 params so they take an equal share of their new
                    // row.
                    rowLayout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                LinearLayout lastRow = rows.get(rows.size() - 1);
                // A tagged first child is a member or an action button, so the row is kept and
                // padded; an empty row or one holding only blanks is removed.
                if (lastRow.getChildCount() > 0 && lastRow.getChildAt(0).getTag() != null) {
                    // 占位
                    while (lastRow.getChildCount() < 5) {
                        View blank = new View(this);
                        // Blanks take the row's current height so the padded row keeps the same
                        // size.
                        lastRow.addView(blank, new LinearLayout.LayoutParams(0, lastRow.getHeight(), 1));
                    }
                    lastRow.requestLayout();
                } else {
                    rows.remove(lastRow);
                    container.removeView(lastRow);
                }
            }
        }
    }

    /**
     * Flips each reject button on its own, from visible to gone or back.
     */
    final void toggleRejectButtons() {
        for (View btn : rejectButtons) {
            btn.setVisibility(btn.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With a user, it asks PartnerApi to leave the plan and handles the result in
     * PartnerRemoveCallback. Without one, it broadcasts the partner action with the plan id and
     * type 5; the receiver this activity registers listens on that same action.
     */
    final void inviteOrJoin() {
        User user = BrinenexApplication.getUser();
        if (user != null) {
            PartnerApi.leavePartners(this, planId, user.auth_token, new PartnerRemoveCallback(this));
        } else {
            Intent data = new Intent(Constants.PARTNER_ACTION);
            data.putExtra(Constants.PARTNER_PLAN_ID, planId);
            data.putExtra(Constants.PARTNER_ACTION_TYPE, 5);
            LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the receiver registered in onCreate so it outlives neither the activity nor its
        // views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(leaveReceiver);
        super.onDestroy();
    }

    /**
     * Removes the current user's partner record for this plan from local storage, then deletes the
     * local plan once its partner count reaches zero or less; it does nothing when logged out.
     */
    final void cleanupPlanIfEmpty() {
        // remove plan
        User user = BrinenexApplication.getUser();
        if (user != null) {
            PartnerService partnerService = new PartnerService();
            partnerService.removePartner(planId, BrinenexApplication.getUser().main_account);
            if (partnerService.countPartners(planId) <= 0) {
                new PlanService().deletePlan(planId);
            }
        }
    }
}
