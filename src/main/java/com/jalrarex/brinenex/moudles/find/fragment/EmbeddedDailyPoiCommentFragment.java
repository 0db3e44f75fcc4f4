/*
 * Shows one POI comment as a card with the POI name, description, user name, avatar and a
 * background image, plus a mirrored and blurred copy of that background drawn with rounded corners
 * behind it. The comment object can arrive before or after the view exists: setPoiCommentVO stores
 * it, and it is bound immediately if views are found, otherwise initView binds it. It is also
 * saved and restored through the instance state under one shared key. The image callback may
 * switch the layout to vertical mode by swapping the weights of the left and right columns.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.drawable.CommonRounderImageDrawable;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class EmbeddedDailyPoiCommentFragment extends BaseFragment {

    private ImageView mGaussianImageView;

    private TextView mPoiName;
    private TextView mDesc;
    private TextView mUserName;
    private BaseSimpleDraweeView mAvatarDraweeView;
    private BaseSimpleDraweeView mSourceDraweeView;
    private OnItemClickListener mOnClickListener;

    private PoiCommentVO mPoiCommentVO;

    private boolean mVerticalMode;

    /**
     * Before layout the description height is not known, so this runs on the first global layout
     * and unregisters itself. The line count is the integer quotient, e.g. 310px height with 40px
     * line height gives 7 lines, with overflow ending in an ellipsis.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mDescTextViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Utils.removeGlobalLayoutListenerOfView(mDesc, this);
            mDesc.setEllipsize(TextUtils.TruncateAt.END);
            mDesc.setMaxLines(mDesc.getHeight() / mDesc.getLineHeight());
        }
    };

    public interface OnItemClickListener {
        void onClick(EmbeddedDailyPoiCommentFragment fragment);
    }

    public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before super.onCreate so the object is set before the view is created and
            // initView can bind it; the key must match the one written in onSaveInstanceState.
            mPoiCommentVO = savedInstanceState.getParcelable(EmbeddedDailyPoiCommentFragment.class.getName() + "_poi_vo");
            Logger.e("onCreate ", savedInstanceState + ",  " + mPoiCommentVO);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EmbeddedDailyPoiCommentFragment.class.getName() + "_poi_vo", mPoiCommentVO);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.embeded_daily_pc_fragment, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(EmbeddedDailyPoiCommentFragment.this);
                }
            }
        });
        mPoiName = view.findViewById(R.id.poi_name);
        mDesc = view.findViewById(R.id.desc);
        // Registered on every inflation, since the listener removes itself after one layout pass.
        mDesc.getViewTreeObserver().addOnGlobalLayoutListener(mDescTextViewGlobalLayoutListener);
        mAvatarDraweeView = view.findViewById(R.id.user_avatar_drawee_view);
        mUserName = view.findViewById(R.id.user_name);
        mSourceDraweeView = view.findViewById(R.id.source_drawee_view);
        mGaussianImageView = view.findViewById(R.id.gaussian_image_view);
        // A freshly inflated layout has the weights from the XML, so the swap guard is reset and a
        // portrait image can swap them again.
        mVerticalMode = false;

        // Binds a comment that was set before the view existed or was restored in onCreate.
        if (mPoiCommentVO != null) {
            setViewContent(mPoiCommentVO);
        }
    }

    public void setPoiCommentVO(PoiCommentVO poiCommentVO) {
        this.mPoiCommentVO = poiCommentVO;
        // mPoiName is non-null only after initView, so before that the object is only stored and
        // bound later.
        if (mPoiName != null) {
            setViewContent(poiCommentVO);
        }
    }

    private void setViewContent(PoiCommentVO vo) {
        if (vo == null) {
            return;
        }

        // Empty fields leave whatever text the layout already shows, so a later object with an
        // empty name does not clear an earlier one.
        if (!StrUtils.isEmpty(vo.poi_name)) {
            mPoiName.setText(vo.poi_name);
        }
        if (!StrUtils.isEmpty(vo.desc)) {
            mDesc.setText(vo.desc);
        }
        if (!StrUtils.isEmpty(vo.username)) {
            mUserName.setText(vo.username);
        }
        ImageUtil.displayAvatar(vo.avatar, mAvatarDraweeView);
        // The loaded bitmap reaches mCallback, which drives the blur and the vertical-mode switch.
        ImageUtil.displayImage(vo.background, mSourceDraweeView, mCallback, null);
    }

    private ImageUtil.Callback mCallback = new ImageUtil.Callback() {
        @Override
        public void onSuccess(Object imageUrl, Bitmap bitmap) {
            if (null != bitmap) {
                // Portrait images swap the column weights, once per inflated view.
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    setAsVerticalMode();
                }
                Matrix matrix = new Matrix();
                // A scale of -1 on x mirrors the image horizontally; the bitmap is copied
                // unfiltered at full size.
                matrix.preScale(-1, 1);
                Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                Bitmap blurBitmap = null;
                try {
                    // Any failure is swallowed, leaving blurBitmap null, and setBluredBitmap then
                    // does nothing, so the blurred view keeps its previous content.
                    blurBitmap = Blur.getInstance().blurWithRenderScript(flippedBitmap, 50, flippedBitmap != bitmap);
                } catch (Throwable t) {
                }
                setBluredBitmap(blurBitmap);
            }
        }

        @Override
        public void onFail(Object imageUrl) {
        }
    };

    private void setBluredBitmap(final Bitmap blured) {
        // The blurred view is null until the fragment's view has been inflated.
        if (blured != null && mGaussianImageView != null) {
            // The drawable change is queued on the view rather than applied inside the image
            // callback.
            mGaussianImageView.post(new Runnable() {
                @Override
                public void run() {
                    mGaussianImageView.setImageDrawable(CommonRounderImageDrawable.createInstanceOf2dpCorner(blured));
                }
            });
        }
    }

    private void setAsVerticalMode() {
        // No view means the fragment has none yet or it was destroyed, and the weight swap is
        // skipped.
        final View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Fetched again because the view can be replaced or destroyed between posting
                    // and running.
                    View view = getView();
                    // The flag keeps a second portrait image from swapping the weights back.
                    if (view != null && !mVerticalMode) {
                        mVerticalMode = true;
                        LinearLayout.LayoutParams leftLayout = (LinearLayout.LayoutParams) view.findViewById(R.id.left_layout).getLayoutParams();
                        LinearLayout.LayoutParams rightLayout = (LinearLayout.LayoutParams) view.findViewById(R.id.right_layout).getLayoutParams();

                        // With weights 1 and 2 the columns become 2 and 1.
                        float temp = leftLayout.weight;
                        leftLayout.weight = rightLayout.weight;
                        rightLayout.weight = temp;

                        // Setting the params again makes the layout pick up the changed weights.
                        view.findViewById(R.id.left_layout).setLayoutParams(leftLayout);
                        view.findViewById(R.id.right_layout).setLayoutParams(rightLayout);
                    }
                }
            });

        }
    }
}
