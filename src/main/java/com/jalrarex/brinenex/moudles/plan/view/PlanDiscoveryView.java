/*
 * Renders one discovery card: a background image at a 16:9 ratio of the screen width less a fixed
 * inset, a centered title, a subtitle row and, for journal items, the author's avatar, a VIP tag
 * and two badges. Callers bind content through setData, whose generic form picks the typed
 * overload by runtime class. Each typed overload fills the image and text and sets the visibility
 * of the avatar, VIP tag and both badges, so a reused card shows nothing left from earlier data.
 * setTitleSingleLine then switches between a centered title alone and a title above the subtitle.
 */
package com.jalrarex.brinenex.moudles.plan.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryAlbumVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class PlanDiscoveryView extends RelativeLayout {

    private BaseSimpleDraweeView mCardBgView;
    private LinearLayout mContainerLayout;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private BaseSimpleDraweeView mAvatarView;
    private ImageView mAvatarTagView;
    private IFindItemVO mIFindItemVO;
    private boolean isSelectLocationMode;
    private Context mContext;
    private ImageView mEssenceImage;
    private ImageView mSpecialImage;

    /**
     * Opens the profile of the user whose id is stored as the clicked view's tag; the tag's string
     * form must parse as an integer, and ids of zero or below open nothing. It is attached to the
     * avatar only in the journal branch of setData.
     */
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int user_id = Integer.valueOf(v.getTag().toString());
            if (user_id > 0) {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, user_id);
                getContext().startActivity(intent);
            }
        }
    };

    public PlanDiscoveryView(Context context){
        this(context, null);
    }

    /**
     * Both constructors reach this one, so the layout is inflated and every child field is set
     * before any setData or setMargin0 call.
     */
    public PlanDiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the layout's children to this view, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.discovery_card_item_layout, this, true);
        mCardBgView = (BaseSimpleDraweeView) findViewById(R.id.discovery_card_item_bg);
        // Integer arithmetic: with a 1080 px screen width and 48 px returned for the inset, (1080
        // - 48) * 9 / 16 = 580 px.
        int iHeight = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16f)) * 9 /16;

        ViewGroup.LayoutParams cardViewLayoutParams = mCardBgView.getLayoutParams();
        cardViewLayoutParams.height = iHeight;
        mCardBgView.setLayoutParams(cardViewLayoutParams);

        mContainerLayout = (LinearLayout) findViewById(R.id.discovery_card_container_layout);
        // The text container gets the same height as the image so the title layer covers the card
        // exactly.
        ViewGroup.LayoutParams containerLayoutLayoutParams = mContainerLayout.getLayoutParams();
        containerLayoutLayoutParams.height = iHeight;
        mContainerLayout.setLayoutParams(containerLayoutLayoutParams);

        mTitleView = (TextView) findViewById(R.id.discovery_card_item_title);
        mSubTitleView = (TextView) findViewById(R.id.discovery_card_item_highlights);
        mAvatarView = (BaseSimpleDraweeView) findViewById(R.id.discovery_card_item_avatar);
        mAvatarTagView = (ImageView) findViewById(R.id.discovery_card_item_avatar_tag_img);
        mEssenceImage = (ImageView) findViewById(R.id.discovery_card_item_essence_image);
        mSpecialImage = (ImageView) findViewById(R.id.discovery_card_item_special_image);
    }

    /**
     * The cast requires the background's layout params to be RelativeLayout.LayoutParams, so this
     * holds only while the background sits directly in a RelativeLayout.
     */
    public void setMargin0() {
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams)mCardBgView.getLayoutParams();
        cardLayoutParams.setMargins(0, 0, 0, 0);
        mCardBgView.setLayoutParams(cardLayoutParams);
    }

    /**
     * For any other type, including null, only the stored item changes and the views keep what
     * they showed before.
     */
    public void setData(IFindItemVO vo) {
        mIFindItemVO = vo;
        if (vo instanceof DiscoveryItemVO) {
            setData((DiscoveryItemVO) vo);
        } else if (vo instanceof DiscoveryAlbumVO) {
            setData((DiscoveryAlbumVO) vo);
        } else if (vo instanceof EventVO) {
            setData((EventVO) vo);
        }
    }

    public void setData(final DiscoveryAlbumVO vo) {
        // Albums always use the two-line title layout and never show the avatar or badges.
        mIFindItemVO = vo;
        ImageUtil.displayImage(vo.getImage(), mCardBgView);
        mTitleView.setText(String.valueOf(vo.getTitle()));
        mSubTitleView.setText(getFormatSubTitle(vo.getSubTitle()));
        setTitleSingleLine(false);
        hideAvatarView();
        mEssenceImage.setVisibility(View.GONE);
        mSpecialImage.setVisibility(View.GONE);
    }

    private void hideAvatarView() {
        mAvatarView.setVisibility(View.GONE);
        mAvatarTagView.setVisibility(View.GONE);
    }

    public void setData(final DiscoveryItemVO vo) {
        mIFindItemVO = vo;
        ImageUtil.displayImage(vo.getImage(), mCardBgView);
        mTitleView.setText(String.valueOf(vo.getTitle()));
        // A journal replaces the plain subtitle with the destination list and adds the author
        // avatar and badges.
        if (vo.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
            // Destinations separated by "、" are joined by " · " instead, so "A、B" becomes "A · B";
            // with no destinations the subtitle is left blank.
            String destinations = getFormatDestination(vo.destinations);
            if (!StrUtils.isEmpty(destinations)) {
                mSubTitleView.setText(getFormatSubTitle(destinations));
            } else {
                mSubTitleView.setText("");
            }
            mAvatarView.setVisibility(VISIBLE);
            ImageUtil.displayImage(vo.avatar, mAvatarView);
            // The tag carries the user id that mAvatarClickListener reads back on click.
            mAvatarView.setTag(vo.user_id);
            mAvatarView.setOnClickListener(mAvatarClickListener);
            if (vo.vip) {
                mAvatarTagView.setVisibility(View.VISIBLE);
            } else {
                mAvatarTagView.setVisibility(View.GONE);
            }

            // bit 1: essence, bit 2: special
            if ((vo.journalHot & 1) > 0) {
                mEssenceImage.setVisibility(View.VISIBLE);
            } else {
                mEssenceImage.setVisibility(View.GONE);
            }
            if ((vo.journalHot & 2) > 0) {
                mSpecialImage.setVisibility(View.VISIBLE);
            } else {
                mSpecialImage.setVisibility(View.GONE);
            }
        } else {
            mSubTitleView.setText(String.valueOf(getFormatSubTitle(vo.getSubTitle())));
            hideAvatarView();
            mEssenceImage.setVisibility(View.GONE);
            mSpecialImage.setVisibility(View.GONE);
        }
        // Journals and other discovery items always keep the subtitle row visible, even when its
        // text is empty.
        setTitleSingleLine(false);
    }

    public void setData(EventVO vo) {
        mIFindItemVO = vo;
        ImageUtil.displayImage(vo.getImage(), mCardBgView);
        mTitleView.setText(String.valueOf(vo.getTitle()));
        String subTitle = String.valueOf(getFormatSubTitle(vo.getSubTitle()));
        // A blank subtitle collapses the card to a single title centered in the container;
        // otherwise the subtitle shows under the title.
        if(!StrUtils.isEmpty(subTitle)) {
            mSubTitleView.setText(subTitle);
            setTitleSingleLine(false);
        } else {
            mSubTitleView.setText("");
            setTitleSingleLine(true);
        }
        hideAvatarView();
        mEssenceImage.setVisibility(View.GONE);
        mSpecialImage.setVisibility(View.GONE);
    }

    /**
     * The single-line form gives the title the full container height with centered gravity and
     * hides the subtitle; the other form wraps the title, centers it horizontally and shows the
     * subtitle. Both keep the same side margins, and this is the only place the subtitle's
     * visibility changes.
     */
    private void setTitleSingleLine(boolean isSingleLine) {
        if (isSingleLine) {
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleLayoutParams.setMargins(ViewUtils.getPixels(16f), 0, ViewUtils.getPixels(16f), 0);
            mTitleView.setLayoutParams(titleLayoutParams);
            mTitleView.setGravity(Gravity.CENTER);
            mSubTitleView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            titleLayoutParams.setMargins(ViewUtils.getPixels(16f), 0, ViewUtils.getPixels(16f), 0);
            mTitleView.setLayoutParams(titleLayoutParams);
            mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            mSubTitleView.setVisibility(View.VISIBLE);
        }
    }

    private String getFormatSubTitle(String subTitle) {
        return Utils.formatSubTitle(subTitle);
    }

    private String getFormatDestination(String destination) {
        // Blank input yields an empty string, so the caller's emptiness check decides whether a
        // subtitle is shown.
        if (!StrUtils.isEmpty(destination)) {
            return destination.replaceAll("、", " · ");
        }
        return "";
    }
}
