/*
 * A floating handle that opens and closes an action panel. An expanded flag gates expand and
 * collapse, so each only acts when the state actually changes. Each transition does two things: it
 * plays one of two icon AnimatorSets, rotating the mask image and fading the edit icon, and it
 * runs a circular reveal on handleLayout through the codetail SupportAnimator. One click listener
 * serves the four tappable areas. The reveal listeners, the click listener and the posted init
 * task all receive this view, so they can reach its package-visible fields.
 */
package com.jalrarex.brinenex.view.inspiration;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.DensityUtil;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class InspirationHandleView extends FrameLayout {
    SupportAnimator revealAnimator;
    private Context context;
    private ImageView editIcon, editMaskView;
    LinearLayout handleLayout;
    private FrameLayout editMaskLayout;
    private boolean expanded;
    /**
     * Both sets are built at field initialisation with 300 ms. This runs before the constructor
     * body, so initAnimators can fill them and clickListener already exists when initViews
     * attaches it.
     */
    private AnimatorSet expandSet = new AnimatorSet().setDuration(300);
    private AnimatorSet collapseSet = new AnimatorSet().setDuration(300);
    private View.OnClickListener clickListener = new InspirationClickListener(this);
    InspirationHandleCallback callback;

    public InspirationHandleView(Context context) {
        this(context, null);
    }

    public InspirationHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initAnimators();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.inspiration_handle_layout, this, true);
        handleLayout = (LinearLayout) findViewById(R.id.handle_layout);
        editIcon = (ImageView) findViewById(R.id.actions_edit);
        editMaskView = (ImageView) findViewById(R.id.actions_edit_mask);
        editMaskLayout = (FrameLayout) findViewById(R.id.actions_edit_mask_layout);
        editMaskLayout.setOnClickListener(clickListener);
        findViewById(R.id.plan_create_layout).setOnClickListener(clickListener);
        findViewById(R.id.impression_create_layout).setOnClickListener(clickListener);
        findViewById(R.id.close_image).setOnClickListener(clickListener);
        // The task is posted rather than run directly, so it runs on a later turn of the UI
        // message loop, after the constructor returns.
        post(new InspirationInitTask(this));
    }

    private void initAnimators() {
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

        // The expand and collapse rotations are exact mirrors (0 to 135 and back), and the two
        // fades are mirrors too. Changing one end means changing its partner, or the icon will not
        // return to its start state.
        ObjectAnimator collapseRotation = ObjectAnimator.ofFloat(editMaskView, "rotation", 135, 0);
        ObjectAnimator expandRotation = ObjectAnimator.ofFloat(editMaskView, "rotation", 0, 135);
        ObjectAnimator hideEdit0 = ObjectAnimator.ofFloat(editIcon, "alpha", 1, 0);
        ObjectAnimator showEdit0 = ObjectAnimator.ofFloat(editIcon, "alpha", 0, 1);

        collapseRotation.setInterpolator(overshootInterpolator);
        expandRotation.setInterpolator(overshootInterpolator);

        expandSet.playTogether(expandRotation, hideEdit0);
        collapseSet.playTogether(collapseRotation, showEdit0);

    }

    /**
     * With quick true, the collapse set's duration is set to 0, so the icon snaps back at once.
     * The duration is rewritten on every collapse, so a quick collapse does not affect the next
     * normal one. The running expand set is cancelled so the two sets stop competing for the same
     * rotation and alpha properties.
     */
    public void collapse(boolean quick) {
        if (expanded) {
            expanded = false;
            collapseSet.setDuration(quick ? 0 : 300);
            collapseSet.start();
            expandSet.cancel();
            startRevealOut();
        }
    }

    public void toggle() {
        if (expanded) {
            collapse(false);
        } else {
            expand();
        }
    }

    public void close() {
        collapse(false);
    }

    /**
     * The collapse set is cancelled before the expand set starts for the same reason as in
     * collapse. Nothing happens if the view is already expanded.
     */
    public void expand() {
        if (!expanded) {
            expanded = true;
            collapseSet.cancel();
            expandSet.start();
            startRevealIn();
        }
    }

    private void startRevealIn() {
        // The reveal centre sits DensityUtil.dpToPx(48) in from the layout's right and bottom
        // edges. For example, if that call returns 144 and the layout is 1080 by 600, the centre
        // is (936, 456) and the end radius is max(1080, 600) = 1080.
        final int centerX = handleLayout.getWidth() - DensityUtil.dpToPx(24 + 24);
        final int centerY = handleLayout.getHeight() - DensityUtil.dpToPx(24 + 24);
        // The layout is made visible before the reveal runs so that there is something to clip.
        handleLayout.setVisibility(View.VISIBLE);
        final int endRadius = Math.max(handleLayout.getWidth(), handleLayout.getHeight());
        // The animator is built only when the field is null. After a collapse the field holds
        // whatever reverse() returned, and a later expand calls a() on that object.
        if (revealAnimator == null) {
            revealAnimator = ViewAnimationUtils.createCircularReveal(handleLayout, centerX, centerY, 0, endRadius);
            revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            revealAnimator.setDuration(300);
            revealAnimator.addListener(new RevealInListener(this));
        }
        revealAnimator.a();
    }

    final void startRevealOut() {
        // When the field is non-null and b() is false, the animator is swapped for its reverse,
        // given a fresh listener and timing, and a() is called. Otherwise any existing animator is
        // cancelled.
        if (revealAnimator != null && !revealAnimator.b()) {
            revealAnimator = revealAnimator.reverse();
            revealAnimator.addListener(new RevealOutListener(this));
            revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            revealAnimator.setDuration(300);
            revealAnimator.a();
        } else if (revealAnimator != null) {
            revealAnimator.cancel();
        }
    }

    /**
     * The callback is stored in a package-private field, so other classes in this package can read
     * it.
     */
    public void setInsprirationHandleCallback(InspirationHandleCallback callback) {
        this.callback = callback;
    }

    public interface InspirationHandleCallback {

        public void onExpand();

        public void onCollapse();
    }

}
