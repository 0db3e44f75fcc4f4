/*
 * A floating action control: tapping its button rotates the button icon, fades the icon beside it,
 * and reveals a panel whose menu rows slide in from the right. Tapping the button again, or
 * tapping the close image, reverses this. Taps on three menu entries are passed to an
 * InsprirationHandleCallback when one is set. Each expand or collapse pairs an AnimatorSet for the
 * icons with an animation of the panel: a fade on API 21, or a circular reveal on other levels.
 * The panel's animation listeners set mExpanded and clear isStart. The panel starts hidden, and
 * the whole view is made visible two seconds after construction.
 */
package com.jalrarex.brinenex.moudles.impression.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class InspirationHandleView extends FrameLayout {


    private LinearLayout mHandleLayout;
    /**
     * Rotation of the button icon in degrees when expanded, 90 + 45 = 135; collapsing animates it
     * back to 0.
     */
    private static final float EXPANDED_PLUS_ROTATION = 90f + 45f;
    private static final float COLLAPSED_PLUS_ROTATION = 0f;
    private ImageView mActionsMenu;
    private ImageView mAddMaskImage;
    /**
     * Becomes true only when an expand animation on the panel ends, or on API 21 is cancelled, and
     * false only when the hide animation ends, so during the 300 ms transition it still reports
     * the previous state.
     */
    private boolean mExpanded;
    /**
     * Circular reveal for the panel on API levels other than 21. It is created on an expand when
     * null, replaced by its reverse on collapse, and cleared when that reverse ends; on API 21 it
     * stays null.
     */
    private SupportAnimator mRevealAnimator;
    /**
     * Duration in milliseconds shared by the icon animations, the panel fade and the circular
     * reveal.
     */
    public final static int REVEAL_ANIMATION_TIME = 300;
    private InsprirationHandleCallback mHandleCallback;

    /**
     * Field initializers run after super() and before the constructor body, so both sets and
     * mOnClickListener already exist when initView and initAnim run.
     */
    private AnimatorSet mExpandAnimation = new AnimatorSet().setDuration(REVEAL_ANIMATION_TIME);
    private AnimatorSet mCollapseAnimation = new AnimatorSet().setDuration(REVEAL_ANIMATION_TIME);
    private LinearLayout menuLayout;
    private FrameLayout mAddMaskImageLayout;

    public InspirationHandleView(Context context) {
        this(context, null);
    }

    private Context mContext;

    public InspirationHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // initView must run first, because initAnim targets the ImageViews it looks up.
        initView();
        initAnim();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.inspiration_handle_layout, this, true);
        mHandleLayout = (LinearLayout) findViewById(R.id.handle_layout);
        mActionsMenu = (ImageView) findViewById(R.id.actions_edit);
        mAddMaskImage = (ImageView) findViewById(R.id.actions_edit_mask);
        mAddMaskImageLayout = (FrameLayout) findViewById(R.id.actions_edit_mask_layout);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        mAddMaskImageLayout.setOnClickListener(mOnClickListener);
        findViewById(R.id.creat_plan).setOnClickListener(mOnClickListener);
        findViewById(R.id.custom_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.impression_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.close_image).setOnClickListener(mOnClickListener);
        initLayoutAnimation();
        // Posted, so the panel is hidden once setup has run; it stays GONE until showHandleView
        // makes it visible.
        post(new Runnable() {
            @Override
            public void run() {
                mHandleLayout.setVisibility(View.GONE);
            }
        });
        // Makes this view visible 2000 ms after construction, whatever visibility it had before.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    /**
     * Routes taps: the three menu entries call the matching callback method, which does nothing
     * while the callback is null, the button layout toggles, and the close image collapses
     * directly without the isStart guard.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.creat_plan:
                    if (mHandleCallback != null) {
                        mHandleCallback.creatPlan();
                    }
                    break;
                case R.id.custom_layout:
                    if (mHandleCallback != null) {
                        mHandleCallback.custom();
                    }
                    break;
                case R.id.impression_layout:
                    if (mHandleCallback != null) {
                        mHandleCallback.writeImpression();
                    }
                    break;
                case R.id.actions_edit_mask_layout:
                    toggle();
                    break;
                case R.id.close_image:
                    collapse();
                    break;
            }
        }
    };

    /**
     * Expanding turns the button icon from 0 to 135 degrees with an overshoot while fading
     * mActionsMenu out; collapsing does the reverse. The animators set properties by name on the
     * views fetched in initView.
     */
    private void initAnim() {
        OvershootInterpolator mOpenInterpolator = new OvershootInterpolator();
        ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(mAddMaskImage,
                "rotation", EXPANDED_PLUS_ROTATION, COLLAPSED_PLUS_ROTATION);

        ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(mAddMaskImage,
                "rotation", COLLAPSED_PLUS_ROTATION, EXPANDED_PLUS_ROTATION);

        ObjectAnimator rotateHideAnim = ObjectAnimator.ofFloat(mActionsMenu, "alpha", 1f, 0f);
        ObjectAnimator rotateVisibleAnim = ObjectAnimator.ofFloat(mActionsMenu, "alpha", 0f, 1f);

        collapseAnimator.setInterpolator(mOpenInterpolator);

        expandAnimator.setInterpolator(mOpenInterpolator);
        mExpandAnimation.playTogether(expandAnimator, rotateHideAnim);

        mCollapseAnimation.playTogether(collapseAnimator, rotateVisibleAnim);
    }

    /**
     * Does nothing unless mExpanded, so a call made while an expand is still animating is ignored.
     * isImmediately only sets the icon set's duration to 0, and the panel hide keeps its own 300
     * ms. The duration is set on every call, so a later collapse(false) runs at full length again.
     */
    public void collapse(boolean isImmediately) {
        if (mExpanded) {
            synchronized (syncObj) {
                mCollapseAnimation.setDuration(isImmediately ? 0 : REVEAL_ANIMATION_TIME);
                mCollapseAnimation.start();
                mExpandAnimation.cancel();
                hideHandleView();
            }
        }
    }

    final Object syncObj = new Object();

    /**
     * Set by toggle and cleared by the panel animation listeners, so further taps are dropped
     * until the current expand or collapse ends.
     */
    boolean isStart = false;

    /**
     * Chooses by mExpanded, which changes only when an animation ends. isStart is set after the
     * call, and taps are then ignored until a listener clears it.
     */
    public void toggle() {
        if (!isStart) {
            if (mExpanded) {
                collapse();
            } else {
                expand();
            }
            isStart = true;
        }
    }

    public void collapse() {
        collapse(false);
    }

    /**
     * Skipped while mExpanded. It cancels any running collapse icon animation before it starts the
     * expand one and reveals the panel.
     */
    public void expand() {
        if (!mExpanded) {
            synchronized (syncObj) {
                mCollapseAnimation.cancel();
                mExpandAnimation.start();
                showHandleView();
            }
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Each row of menuLayout slides in from a full screen width to the right over 400 ms, with a
     * mild overshoot of tension 0.8. The 0.3 delay staggers the rows by 0.3 × 400 = 120 ms each.
     * It plays when showHandleView calls startLayoutAnimation.
     */
    private void initLayoutAnimation() {
        Animation animation = new TranslateAnimation(AndroidPlatformUtil.getDeviceScreenWidth(), 0, 0, 0);
        animation.setDuration(400);
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(0.8f);
        animation.setInterpolator(overshootInterpolator);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setDelay(0.3f);
        menuLayout.setLayoutAnimation(lac);
    }

    private void showHandleView() {
        // The reveal centre is inset from the bottom-right corner by ViewUtils.getPixels(48). For
        // a 1080 × 600 panel and a result of 144, the centre is (936, 456) and finalRadius =
        // max(1080, 600) = 1080.
        int x = mHandleLayout.getWidth() - ViewUtils.getPixels(48);
        int y = mHandleLayout.getHeight() - ViewUtils.getPixels(48);
        mHandleLayout.setVisibility(View.VISIBLE);
        menuLayout.startLayoutAnimation();
        int finalRadius = Math.max(mHandleLayout.getWidth(), mHandleLayout.getHeight());
        if (mRevealAnimator == null) {
            // Only API level 21 exactly uses a plain fade, and every other level uses the circular
            // reveal. The fade's listener sets the expanded state itself and mRevealAnimator stays
            // null, so the block below is skipped.
            if (Build.VERSION.SDK_INT == 21) {
                ViewHelper.setAlpha(mHandleLayout, 0);
                ViewPropertyAnimator.animate(mHandleLayout)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(REVEAL_ANIMATION_TIME)
                        .alphaBy(0)
                        .alpha(1)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mExpanded = true;
                                isStart = false;
                                mHandleLayout.startLayoutAnimation();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mExpanded = true;
                                isStart = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            } else {
                mRevealAnimator = ViewAnimationUtils.createCircularReveal(mHandleLayout, x, y, 0, finalRadius);
                mRevealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
        }
        // Starts the reveal only when it is not already running. The listener added here marks the
        // view expanded and enables toggle again when the reveal ends.
        if (mRevealAnimator != null && !mRevealAnimator.isRunning()) {
            mRevealAnimator.setDuration(REVEAL_ANIMATION_TIME);
            mRevealAnimator.addListener(new SupportAnimator.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart() {
                    super.onAnimationStart();
                }

                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();
                    mExpanded = true;
                    isStart = false;
                }
            });
            mRevealAnimator.start();
        }
    }

    private void hideHandleView() {
        // Mirrors showHandleView: on API 21 the panel fades out, and on other levels the reveal
        // runs backwards.
        if (Build.VERSION.SDK_INT == 21) {
            ViewHelper.setAlpha(mHandleLayout, 1);
            ViewPropertyAnimator.animate(mHandleLayout)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(REVEAL_ANIMATION_TIME)
                    .alphaBy(1)
                    .alpha(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mExpanded = false;
                            isStart = false;
                            // Clearing the field means the next showHandleView on a non-21 level
                            // builds a new reveal.
                            mRevealAnimator = null;
                            post(() -> mHandleLayout.setVisibility(GONE));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mExpanded = false;
                            isStart = false;
                            mRevealAnimator = null;
                            post(() -> mHandleLayout.setVisibility(GONE));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        } else {
            if (mRevealAnimator != null && !mRevealAnimator.isRunning()) {
                // reverse() gives a new animator that shrinks the circle back to 0. It replaces
                // the field, so the listener and start below apply to it. Its end clears the
                // field, so the next expand creates a fresh reveal.
                mRevealAnimator = mRevealAnimator.reverse();
                mRevealAnimator.addListener(new SupportAnimator.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        mExpanded = false;
                        isStart = false;
                        mRevealAnimator = null;
                        mHandleLayout.setVisibility(GONE);
                    }
                });
                mRevealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mRevealAnimator.setDuration(REVEAL_ANIMATION_TIME);
                mRevealAnimator.start();
            } else {
                // A reveal that is still running is cancelled instead of reversed.
                if (mRevealAnimator != null) {
                    mRevealAnimator.cancel();
                }
            }
        }
    }

    /**
     * Until this is called, taps on the three menu entries do nothing.
     */
    public void setInsprirationHandleCallback(InsprirationHandleCallback handleCallback) {
        this.mHandleCallback = handleCallback;
    }

    /**
     * Receives taps on the menu entries: custom for custom_layout, writeImpression for
     * impression_layout and creatPlan for creat_plan.
     */
    public interface InsprirationHandleCallback {
        void custom();

        void writeImpression();

        void creatPlan();
    }
}
