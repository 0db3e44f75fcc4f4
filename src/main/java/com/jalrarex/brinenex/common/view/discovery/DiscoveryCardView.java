/*
 * Renders one discovery feed entry as a full-width card. The background image, overlay text,
 * author avatar and badges depend on the runtime type of the item, and a tap opens the matching
 * detail screen. setData(IFindItemVO) is the entry point: it stores the item, resets the shade and
 * text-container visibility, then dispatches to a type-specific setData overload that fills or
 * hides the child views. The stored item is the state the card click listener reads to pick the
 * destination activity. The avatar listener reads a user id from the avatar view's tag instead.
 */
package com.jalrarex.brinenex.common.view.discovery;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.RatioBasedView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.NormalProductV0;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryAlbumVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.find.FindEventActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class DiscoveryCardView extends FrameLayout {

    /**
     * Shade layer over the background image; it is hidden for NormalProductV0, Product and EventVO
     * cards and whenever the title is switched to single-line mode.
     */
    private RatioBasedView ratioBasedView;
    // 背景
    private BaseSimpleDraweeView mCardBgView;
    // 容器
    private LinearLayout mContainerLayout;
    // 标题
    private TextView mTitleView;
    // 副标题
    private TextView mSubTitleView;
    // 头像
    private BaseSimpleDraweeView mAvatarView;
    // V标识
    private ImageView mAvatarTagView;
    // 精华
    private ImageView mEssenceImage;
    // 专辑标签
    private ImageView mSpecialImage;

    /**
     * Item last bound by any setData overload; the card click listener reads it. It is null until
     * the first bind, and taps do nothing while it is null.
     */
    private IFindItemVO mIFindItemVO;

    private Context mContext;

    public DiscoveryCardView(Context context) {
        this(context, null);
    }

    public DiscoveryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.discovery_card_item_layout, this);
        mCardBgView = (BaseSimpleDraweeView) view.findViewById(R.id.discovery_card_item_bg);
        // 重新定义一下高度
        int h = ((ViewUtils.getScreenWidth() - ViewUtils.getPixels(16.0F)) * 9 / 16);
        // The height h computed above gives a 16:9 card across the screen width minus
        // ViewUtils.getPixels(16.0F). For example, with a 1080 px width and 48 px returned, (1080
        // - 48) * 9 / 16 = 580 after integer division.
        ViewGroup.LayoutParams params = mCardBgView.getLayoutParams();
        params.height = h;
        mCardBgView.setLayoutParams(params);
        ratioBasedView = (RatioBasedView) view.findViewById(R.id.discovery_card_item_bg_shade);
        mContainerLayout = (LinearLayout) view.findViewById(R.id.discovery_card_container_layout);
        ViewGroup.LayoutParams containerParams = mContainerLayout.getLayoutParams();
        // The text container gets the same height as the background, so the overlaid title and
        // subtitle sit over the image area.
        containerParams.height = h;
        mContainerLayout.setLayoutParams(containerParams);
        mTitleView = (TextView) view.findViewById(R.id.discovery_card_item_title);
        mSubTitleView = (TextView) view.findViewById(R.id.discovery_card_item_highlights);
        mAvatarView = (BaseSimpleDraweeView) view.findViewById(R.id.discovery_card_item_avatar);
        mAvatarTagView = (ImageView) view.findViewById(R.id.discovery_card_item_avatar_tag_img);

        mEssenceImage = (ImageView) view.findViewById(R.id.discovery_card_item_essence_image);
        mSpecialImage = (ImageView) view.findViewById(R.id.discovery_card_item_special_image);
        // mOnClickListener is a field initializer, which Java runs right after super(), so it is
        // already set when the constructor calls initView.
        setOnClickListener(mOnClickListener);
    }

    // 数据填充
    public void setData(IFindItemVO item) {
        mIFindItemVO = item;
        // This check stands apart from the else-if chain below: it hides the shade and container
        // before binding, and no later branch re-shows them for this type.
        if (item instanceof NormalProductV0) {
            ratioBasedView.setVisibility(GONE);
            mContainerLayout.setVisibility(GONE);
            setData((NormalProductV0) item);
        } else {
            // 底部
            ratioBasedView.setVisibility(VISIBLE);
            mContainerLayout.setVisibility(VISIBLE);
        }
        // 发现-游记
        if (item instanceof DiscoveryItemVO) {
            setData((DiscoveryItemVO) item);
        }
        // 发现-专辑
        else if (item instanceof DiscoveryAlbumVO) {
            setData((DiscoveryAlbumVO) item);
        }
        // 事件
        else if (item instanceof EventVO) {
            // The shade was just made visible above, so it is hidden again here; setData(EventVO)
            // never re-shows it, so event cards have no shade.
            ratioBasedView.setVisibility(GONE);
            setData((EventVO) item);
        } else if (item instanceof Product) {
            setData((Product) item);
        }
        // 话题
        else if (item instanceof TopicVO) {
            setData((TopicVO) item);
        }
    }

    /**
     * Only the image and hidden badges are set here. If this is called directly rather than
     * through setData(IFindItemVO), the container and shade keep whatever visibility the previous
     * item left.
     */
    public void setData(NormalProductV0 item) {
        mIFindItemVO = item;
        ImageUtil.displayImage(item.getImage(), mCardBgView);
        setTitleSingleLine(false);
        hideAvatarView();
        mEssenceImage.setVisibility(GONE);
        mSpecialImage.setVisibility(GONE);
    }

    // 发现-专辑
    public void setData(DiscoveryAlbumVO item) {
        mIFindItemVO = item;
        ImageUtil.displayImage(item.getImage(), mCardBgView);
        mTitleView.setText(String.valueOf(item.getTitle()));
        mSubTitleView.setText(getFormatSubTitle(item.getSubTitle()));
        setTitleSingleLine(false);
        hideAvatarView();
        mEssenceImage.setVisibility(GONE);
        mSpecialImage.setVisibility(GONE);
    }

    // 商品
    public void setData(Product item) {
        // Hides the container and shade itself, so the card shows only the background image,
        // whichever entry point is used.
        mIFindItemVO = item;
        ImageUtil.displayImage(item.getImage(), mCardBgView);
        mTitleView.setVisibility(GONE);
        mSubTitleView.setVisibility(GONE);
        hideAvatarView();
        mEssenceImage.setVisibility(GONE);
        mSpecialImage.setVisibility(GONE);
        mContainerLayout.setVisibility(GONE);
        ratioBasedView.setVisibility(GONE);
    }

    private void hideAvatarView() {
        mAvatarView.setVisibility(GONE);
        mAvatarTagView.setVisibility(GONE);
    }

    // 发现-游记
    public void setData(DiscoveryItemVO item) {
        mIFindItemVO = item;
        ImageUtil.displayImage(item.getImage(), mCardBgView);
        mTitleView.setText(String.valueOf(item.getTitle()));
        // Type 3 items, which the click listener opens as journals by URL, get a destination
        // subtitle, the author avatar and badges. Other types get the plain subtitle and no avatar
        // or badges.
        if (item.getType() == 3) {
            String format = getFormatDestination(item.destinations);
            if (!StrUtils.isEmpty(format)) {
                mSubTitleView.setText(getFormatSubTitle(format));
            } else {
                mSubTitleView.setText("");
            }

            mAvatarView.setVisibility(VISIBLE);
            ImageUtil.displayImage(item.avatar, mAvatarView);
            // mAvatarClickListener reads this tag back. Because the avatar has its own click
            // listener, taps on it go there instead of to the card.
            mAvatarView.setTag(item.user_id);
            mAvatarView.setOnClickListener(mAvatarClickListener);

            if (item.vip) {
                mAvatarTagView.setVisibility(VISIBLE);
            } else {
                mAvatarTagView.setVisibility(GONE);
            }

            //纯游记(不须要区分线路和主题)
            if (((item.journalHot & 1) > 0)) {
                mEssenceImage.setVisibility(VISIBLE);
            } else {
                mEssenceImage.setVisibility(GONE);
            }

            if (((item.journalHot & 2) > 0)) {
                mSpecialImage.setVisibility(VISIBLE);
            } else {
                mSpecialImage.setVisibility(GONE);
            }
        } else {
            mSubTitleView.setText(String.valueOf(getFormatSubTitle(item.getSubTitle())));
            hideAvatarView();
            mEssenceImage.setVisibility(GONE);
            mSpecialImage.setVisibility(GONE);
        }
        setTitleSingleLine(false);
    }

    // 事件
    public void setData(EventVO item) {
        mIFindItemVO = item;
        ImageUtil.displayImage(item.getImage(), mCardBgView);
        mTitleView.setText(String.valueOf(item.getTitle()));
        String content = String.valueOf(getFormatSubTitle(item.getSubTitle()));
        // An empty subtitle switches the title to single-line mode, which centres it across the
        // full container height and hides the subtitle and shade.
        if (!StrUtils.isEmpty(content)) {
            mSubTitleView.setText(content);
            setTitleSingleLine(false);
        } else {
            mSubTitleView.setText("");
            setTitleSingleLine(true);
        }
        hideAvatarView();
        mEssenceImage.setVisibility(GONE);
        mSpecialImage.setVisibility(GONE);
    }

    // 话题
    public void setData(TopicVO item) {
        mIFindItemVO = item;
        ImageUtil.displayImage(item.getImage(), mCardBgView);
        mTitleView.setText(String.valueOf(item.getTitle()));
        // Topics always use single-line mode, so the subtitle is hidden twice: once by
        // setTitleSingleLine and once here.
        setTitleSingleLine(true);
        mSubTitleView.setVisibility(GONE);
        hideAvatarView();
        mEssenceImage.setVisibility(GONE);
        mSpecialImage.setVisibility(GONE);
    }

    /**
     * true makes the title fill the container height, centred, and hides the subtitle and shade.
     * false wraps the title's height, centres it horizontally and shows the subtitle. Both modes
     * keep 16 units of side margin and make the title visible.
     */
    private void setTitleSingleLine(boolean visible) {
        mTitleView.setVisibility(VISIBLE);
        if (visible) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(ViewUtils.getPixels(16.0F), 0,  ViewUtils.getPixels(16.0F), 0);
            mTitleView.setLayoutParams(layoutParams);
            mTitleView.setGravity(Gravity.CENTER);
            mSubTitleView.setVisibility(GONE);
            // Only setData(IFindItemVO) makes the shade visible again, for non-NormalProductV0
            // items.
            ratioBasedView.setVisibility(GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(ViewUtils.getPixels(16.0F), 0,  ViewUtils.getPixels(16.0F), 0);
            mTitleView.setLayoutParams(layoutParams);
            mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            mSubTitleView.setVisibility(VISIBLE);
        }
    }

    private String getFormatSubTitle(String subTitle) {
        return Utils.formatSubTitle(subTitle);
    }

    private String getFormatDestination(String destination) {
        String format = "";
        //把目的地里面的、变成·
        if (!StrUtils.isEmpty(destination)) {
            String splitSign = "、";
            // replaceAll treats its first argument as a regex, and "、" matches literally. For
            // example, "A、B、C" becomes "A · B · C". Input that StrUtils.isEmpty reports as empty
            // yields "".
            format = destination.replaceAll(splitSign, " · ");
        }
        return format;
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first matching instanceof branch decides the target screen; an item of a type
            // with no branch makes the tap do nothing.
            if (mIFindItemVO != null) {
                if (mIFindItemVO instanceof DiscoveryAlbumVO) {
                    DiscoveryAlbumVO albumVO = (DiscoveryAlbumVO) mIFindItemVO;
                    mContext.startActivity(new Intent(mContext, FindEventActivity.class).
                            putExtra(FindEventActivity.EXTRA_ALBUM, (DiscoveryAlbumVO) mIFindItemVO).
                            putExtra(FindEventActivity.EXTRA_URL, mIFindItemVO.getUrl()));
                } else if (mIFindItemVO instanceof EventVO) {
                    if (mIFindItemVO instanceof EventVO) {
                        EventVO vo = (EventVO) mIFindItemVO;
                        // Type 1 opens the event screen and type 2 opens the comment screen, both
                        // with the whole EventVO as an extra; any other type does nothing.
                        if (vo.type == 1) {
                            mContext.startActivity(new Intent(mContext, FindEventActivity.class).putExtra("find_event_vo_object", vo));
                        } else if (vo.type == 2) {
                            mContext.startActivity(new Intent(mContext, FindEventCommentActivity.class).putExtra("find_event_vo_object", vo));
                        }
                    }
                } else if (mIFindItemVO instanceof DiscoveryItemVO) {
                    DiscoveryItemVO vo = (DiscoveryItemVO) mIFindItemVO;
                    // Type 3 opens the journal by its URL; types 1 and 2 pass the whole item to
                    // the routes and themes screens; any other type does nothing.
                    if (vo.getType() == 3) {
                        mContext.startActivity(new Intent(mContext, JournalDetailActivity.class)
                                .putExtra("journal_url", vo.getUrl()));
                    }else if (vo.getType() == 1){
                        mContext.startActivity(new Intent(mContext, RoutesDetailActivity.class).putExtra("find_item",vo));
                    }else if (vo.getType() == 2){
                        mContext.startActivity(new Intent(mContext, ThemesDetailActivity.class).putExtra("find_item",vo));
                    }
                }else if (mIFindItemVO instanceof Product) {
                    Product product = (Product) mIFindItemVO;
                    Intent intent = new Intent(mContext, ProductDetailAcrivity.class);
                    intent.putExtra(ProductDetailAcrivity.PRODUCT, product);
                    mContext.startActivity(intent);
                }else if(mIFindItemVO instanceof NormalProductV0)
                {
                    NormalProductV0 normalProductV0 = (NormalProductV0)mIFindItemVO;

                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, normalProductV0.getUrl());
                    intent.putExtra(WebViewActivity.TITLE, normalProductV0.getTitle());
                    // Opens the item's URL in the web view with its title and the navigation bar
                    // turned off.
                    intent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);

                    mContext.startActivity(intent);
                }
                else if (mIFindItemVO instanceof TopicVO) {
                    // Topics open by URL with the city-topic flag set to true.
                    mContext.startActivity(new Intent(mContext, TopicDetailActivity.class).
                            putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, mIFindItemVO.getUrl()).
                            putExtra(TopicDetailActivity.EXTRA_CITY_TOPIC, true));
                }
            }
        }
    };

    private OnClickListener mAvatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be a decimal integer string, since Integer.valueOf throws
            // NumberFormatException otherwise. It is set in the type-3 branch of
            // setData(DiscoveryItemVO).
            int uid = Integer.valueOf(v.getTag().toString());
            // Zero or negative ids open nothing.
            if (uid > 0) {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, uid);
                getContext().startActivity(intent);
            }
        }
    };
}
