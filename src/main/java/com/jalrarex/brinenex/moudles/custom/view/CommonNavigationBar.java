/*
 * A navigation bar view that inflates one shared layout holding a title, left and right texts, a
 * back icon and three right icons, and offers chainable setters that each return the bar so calls
 * can be strung together. The bottom separator is chosen once in initView by API level: an
 * elevation shadow on Lollipop and later, or a real 1-pixel line view on older systems. A null
 * bottomLine is what tells the line, alpha and style methods which of the two forms to adjust.
 * setNavigationStyle combines these setters into four preset looks. The back icon calls the host
 * Activity's onBackPressed until another listener replaces it.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.common.utils.AndroidPlatformUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonNavigationBar extends FrameLayout {
    @IntDef({NAVIGATION_STYLE_NORMAL, NAVIGATION_STYLE_TRANSLUCENT, NAVIGATION_STYLE_TRANSPARENT, NAVIGATION_STYLE_TAB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavigationStyle {
    }

    /**
     * Full shadow depth used as the separator on API 21+; setBottomLineAlpha scales it, and alpha
     * 255 restores exactly this value.
     */
    private final int DEFAULT_ELEVATION_SIZE = AndroidPlatformUtil.dpToPx(4);

    // 白色背景+底部线
    public static final int NAVIGATION_STYLE_NORMAL = 1;
    // 渐变背景 白色字体 无底部条
    public static final int NAVIGATION_STYLE_TRANSLUCENT = 2;
    // 透明背景 白色字体
    public static final int NAVIGATION_STYLE_TRANSPARENT = 3;
    // 背景色为绿色, 白色字体
    public static final int NAVIGATION_STYLE_TAB = 4;

    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private ImageView backIcon;
    private ImageView rightIcon;
    private ImageView rightIcon2;
    private ImageView rightIcon3;
    private View rootLayout;
    private View bottomLine;

    /**
     * The only constructor takes an AttributeSet, so the bar is built with attributes, for example
     * when inflated from XML, and is fully wired by initView before any setter runs.
     */
    public CommonNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches the inflated views as children of this FrameLayout, so the findViewById lookups
        // below find them and the casts rely on those ids being a TextView or ImageView in that
        // layout.
        inflater.inflate(R.layout.view_navigation_bar_layout, this);

        rootLayout = findViewById(R.id.nav_root_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        rightIcon2 = (ImageView) findViewById(R.id.right_icon_2);
        rightIcon3 = (ImageView) findViewById(R.id.right_icon_3);

        // On API 21+ the separator is the elevation shadow, and bottomLine stays null for the life
        // of the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setBackgroundColor(Color.WHITE);
            ViewCompat.setElevation(this, DEFAULT_ELEVATION_SIZE);
        } else {
            // The line is placed by a top margin of AndroidPlatformUtil.dpToPx(56) rather than by
            // gravity, so it keeps that offset whatever height the bar is given.
            bottomLine = new View(getContext());
            bottomLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.x2));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.topMargin = AndroidPlatformUtil.dpToPx(56);
            addView(bottomLine, params);
        }

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the view's context to be an Activity itself; any other context makes this
                // cast throw. setBackIconClickListener or setBackIconAndClickListener replace this
                // default.
                Activity activity = (Activity) getContext();
                activity.onBackPressed();
            }
        });
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, as do the other int visibility setters here.
     */
    public CommonNavigationBar setBackIconVisible(int visible) {
        backIcon.setVisibility(visible);
        return this;
    }

    public CommonNavigationBar setBackIconResource(@DrawableRes int resId) {
        backIcon.setImageResource(resId);
        return this;
    }

    public CommonNavigationBar setBackIconClickListener(OnClickListener onClickListener) {
        backIcon.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Unlike the right-icon combined setters, this one leaves the back icon's visibility as it is.
     */
    public CommonNavigationBar setBackIconAndClickListener(@DrawableRes int resId, OnClickListener onClickListener) {
        backIcon.setImageResource(resId);
        backIcon.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Hiding removes the line view on old APIs; on API 21+ it sets elevation to 0, and any value
     * other than VISIBLE, including INVISIBLE, counts as hidden.
     */
    public CommonNavigationBar setBottomLineVisible(int visible) {
        if (bottomLine != null) {
            bottomLine.setVisibility(visible);
        } else {
            if (visible == VISIBLE) {
                ViewCompat.setElevation(this, DEFAULT_ELEVATION_SIZE);
            } else {
                ViewCompat.setElevation(this, 0);
            }
        }
        return this;
    }

    /**
     * Alpha is expected in 0..255. On API 21+ it scales elevation linearly: if dpToPx(4) returned
     * 8, alpha 128 would give 8 * 128 / 255 ≈ 4.02.
     */
    public CommonNavigationBar setBottomLineAlpha(int alpha) {
        if (bottomLine != null) {
            // alpha 取值 0~255, View 的透明度为 0~1
            bottomLine.setAlpha(alpha / 255f);
        } else {
            float elevation = DEFAULT_ELEVATION_SIZE * (alpha / (255f));
            ViewCompat.setElevation(this, elevation);
        }
        return this;
    }

    public CommonNavigationBar setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public CommonNavigationBar setTitleColor(int color) {
        titleText.setTextColor(color);
        return this;
    }

    public CommonNavigationBar setTitleAlpha(float alpha) {
        titleText.setAlpha(alpha);
        return this;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public CommonNavigationBar setLeftText(String title) {
        leftText.setText(title);
        return this;
    }

    public CommonNavigationBar setLeftTextColor(int color) {
        leftText.setTextColor(color);
        return this;
    }

    public CommonNavigationBar setLeftClickListener(OnClickListener onClickListener) {
        leftText.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * The title is set GONE here and no other method shown makes it visible again, so callers must
     * restore it through getTitleText.
     */
    public CommonNavigationBar setLeftTextAndClickListener(String title, OnClickListener onClickListener) {
        titleText.setVisibility(GONE);
        return setLeftTextVisible(VISIBLE).setLeftText(title).setLeftClickListener(onClickListener);
    }

    public CommonNavigationBar setLeftTextVisible(int visible) {
        leftText.setVisibility(visible);
        return this;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public CommonNavigationBar setRightText(String title) {
        rightText.setText(title);
        return this;
    }

    public CommonNavigationBar setRightTextColor(int color) {
        rightText.setTextColor(color);
        return this;
    }

    public CommonNavigationBar setRightClickListener(OnClickListener onClickListener) {
        rightText.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Unlike the left-text variant, this keeps the title visible.
     */
    public CommonNavigationBar setRightTextAndClickListener(String title, OnClickListener onClickListener) {
        return setRightTextVisible(VISIBLE).setRightText(title).setRightClickListener(onClickListener);
    }

    public CommonNavigationBar setRightTextVisible(int visible) {
        rightText.setVisibility(visible);
        return this;
    }

    public CommonNavigationBar setRightTextEnabled(boolean enabled) {
        rightText.setEnabled(enabled);
        return this;
    }

    public TextView getRightText() {
        return rightText;
    }

    public CommonNavigationBar setRightIconResource(@DrawableRes int resId) {
        rightIcon.setImageResource(resId);
        return this;
    }

    public CommonNavigationBar setRightIconVisible(int visible) {
        rightIcon.setVisibility(visible);
        return this;
    }

    public CommonNavigationBar setRightIconClickListener(OnClickListener onClickListener) {
        rightIcon.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Makes the icon visible before giving it an image and listener; the icon 2 and icon 3
     * combined setters follow the same order.
     */
    public CommonNavigationBar setRightIconAndClickListener(@DrawableRes int resId, OnClickListener onClickListener) {
        return setRightIconVisible(VISIBLE).setRightIconResource(resId).setRightIconClickListener(onClickListener);
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public CommonNavigationBar setRightIcon2Resource(@DrawableRes int resId) {
        rightIcon2.setImageResource(resId);
        return this;
    }

    public CommonNavigationBar setRightIcon2Visible(int visible) {
        rightIcon2.setVisibility(visible);
        return this;
    }

    public CommonNavigationBar setRightIcon2ClickListener(OnClickListener onClickListener) {
        rightIcon2.setOnClickListener(onClickListener);
        return this;
    }

    public CommonNavigationBar setRightIcon2ResAndClickListener(@DrawableRes int resId, OnClickListener onClickListener) {
        return setRightIcon2Visible(VISIBLE).setRightIcon2Resource(resId).setRightIcon2ClickListener(onClickListener);
    }

    public ImageView getRightIcon2() {
        return rightIcon2;
    }

    public CommonNavigationBar setRightIcon3Resource(@DrawableRes int resId) {
        rightIcon3.setImageResource(resId);
        return this;
    }

    public CommonNavigationBar setRightIcon3Visible(int visible) {
        rightIcon3.setVisibility(visible);
        return this;
    }

    public CommonNavigationBar setRightIcon3ClickListener(OnClickListener onClickListener) {
        rightIcon3.setOnClickListener(onClickListener);
        return this;
    }

    public CommonNavigationBar setRightIcon3AndClickListener(@DrawableRes int resId, OnClickListener onClickListener) {
        return setRightIcon3Visible(VISIBLE).setRightIcon3Resource(resId).setRightIcon3ClickListener(onClickListener);
    }

    public ImageView getRightIcon3() {
        return rightIcon3;
    }

    /**
     * Each branch sets only some properties, so styles do not fully undo one another: NORMAL
     * leaves left and right text colors as a previous white style set them.
     */
    public CommonNavigationBar setNavigationStyle(@NavigationStyle int style) {
        if (style == NAVIGATION_STYLE_NORMAL) {
            return setNavBackgroundColor(Color.WHITE)
                    .setTitleColor(ContextCompat.getColor(getContext(), R.color.b1))
                    .setBottomLineAlpha(255)
                    .setBackIconResource(R.drawable.nav_back_grey_icon);
        } else if (style == NAVIGATION_STYLE_TRANSLUCENT) {
            return setNavBackgroundResource(R.drawable.gradient_top_to_bottom_bg)
                    .setTitleColor(Color.WHITE)
                    .setLeftTextColor(Color.WHITE)
                    .setRightTextColor(Color.WHITE)
                    .setBottomLineAlpha(0)
                    .setBackIconResource(R.drawable.material_arrow_back_white_icon);
        } else if (style == NAVIGATION_STYLE_TRANSPARENT) {
            // Fades whatever background is current, which is the gradient after TRANSLUCENT or the
            // white from initView on API 21+; it also takes the bottom line or elevation to 0
            // through setBottomLineAlpha.
            return setBackgroundAlpha(0)
                    .setTitleColor(Color.WHITE)
                    .setLeftTextColor(Color.WHITE)
                    .setRightTextColor(Color.WHITE)
                    .setBackIconResource(R.drawable.material_arrow_back_white_icon);
        } else if (style == NAVIGATION_STYLE_TAB) {
            // On API 21+ hideBottomLine does nothing and setBottomLineAlpha(255) restores full
            // elevation; on older APIs the line is set GONE, and the alpha of 1 only matters if it
            // is shown later.
            return setNavBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_green))
                    .hideBottomLine()
                    .setTitleColor(Color.WHITE)
                    .setBottomLineAlpha(255)
                    .setBackIconResource(R.drawable.material_arrow_back_white_icon);
        }
        return this;
    }

    public CommonNavigationBar setNavBackgroundColor(int color) {
        this.setBackgroundColor(color);
        return this;
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public CommonNavigationBar setNavBackgroundResource(@DrawableRes int resId) {
        this.setBackgroundResource(resId);
        return this;
    }

    /**
     * Values above 255 are clamped, but negative values pass through unchanged. The same alpha
     * then drives the bottom line or elevation, and with no background only that part changes.
     */
    public CommonNavigationBar setBackgroundAlpha(int alpha) {
        if (alpha > 255) {
            alpha = 255;
        }
        Drawable bg = getBackground();
        if (bg != null) {
            bg.setAlpha(alpha);
        }
        ViewCompat.setBackground(this, bg);
        setBottomLineAlpha(alpha);
        return this;
    }

    public CommonNavigationBar hideBottomLine() {
        if (bottomLine != null) {
            bottomLine.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Changes the inflated root layout, not the bar's own background set in initView or by
     * setNavBackgroundColor/Resource, and leaves elevation as it is; isWhite chooses the white or
     * grey back arrow.
     */
    public void setTransparentBackground(boolean isWhite) {
        if (isWhite) {
            backIcon.setImageResource(R.drawable.nav_back_white_icon);
        } else {
            backIcon.setImageResource(R.drawable.nav_back_grey_icon);
        }
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        if (bottomLine != null) {
            bottomLine.setVisibility(GONE);
        }
    }

    public void setDarkBackground() {
        // Uses the gradient drawable, because 0 is the value setDarkBackground(int) treats as "no
        // color".
        setDarkBackground(0);
    }

    /**
     * A color of 0 selects the gradient, so fully transparent black cannot be applied through this
     * method; like setTransparentBackground it targets rootLayout, not the bar's own background.
     */
    public void setDarkBackground(int color) {
        titleText.setTextColor(0xffffffff);
        backIcon.setImageResource(R.drawable.nav_back_white_icon);
        if (bottomLine != null) {
            bottomLine.setVisibility(GONE);
        }
        if (color == 0) {
            rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_top_to_bottom_bg));
        } else {
            rootLayout.setBackgroundColor(color);
        }
    }
}
