/*
 * Builds the detail screen for one place comment (an "impression") from a PoiCommentVO: the
 * header, the photo grid, topic chips, the like avatars, the comment rows, the reply input and the
 * share dialog. The constructor finds the shared views once, then the host activity feeds data
 * through initData, setLikesView and setCommentAll. Most created views get an id, a tag and the
 * activity as click listener, so one onClick in the activity tells them apart by id and reads the
 * tag. setIsPreView must come before initData, because the header and topics read the preview
 * flag. The bound comment is kept for later calls to share, addComment and setCustomActionBar.
 */
package com.jalrarex.brinenex.moudles.impression.detail;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareView;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.model.Comment.Comment;
import com.jalrarex.brinenex.model.ImageOptions.ImageOptions;
import com.jalrarex.brinenex.model.LikesUser.LikesUser;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.UuidUtil;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseViewCache;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apmem.tools.layouts.FlowLayout;

public class ImpressionDetailHelper {

    private BaseActivity context;
    private BaseViewCache viewCache;

    /**
     * Side length of each like avatar; FlowLayout params in addLike use it for both width and
     * height.
     */
    private static final int wh = ViewUtils.getPixels(32);

    /**
     * Top and right gap around each like avatar in the likes FlowLayout.
     */
    private static final int margin = ViewUtils.getPixels(8);
    /**
     * Filled once in init and used as the full row width when scaling images; stays 0 until the
     * constructor has run.
     */
    private int screenWidth = 0;
    /**
     * Read by initHead, initData, the image builders, setLikesView, setCommentAll and
     * setIsNowStart, so it must be set before they run.
     */
    private boolean isPreView = false;
    private LinearLayout imageLayout;
    private EditText editText;
    private FlowLayout likes;
    private PoiCommentVO comment;
    /**
     * Reply target read by setCommentEditTextHintText and addComment; when null, a new comment
     * goes to the impression itself.
     */
    public Comment comm;
    private boolean isNowStart = false;

    /**
     * Created lazily by share and kept for later shares and for the share callbacks, which dismiss
     * it.
     */
    private RepostDialog mRepostDialog;
    /**
     * Built in share and read by the share callback's onComplete to count the share; it keeps the
     * value from the latest share call.
     */
    private String mSharedUrl;

    /**
     * Looks up views at once, so the activity's content view must already be set when this is
     * built.
     */
    public ImpressionDetailHelper(BaseActivity context, BaseViewCache viewCache) {
        this.context = context;
        this.viewCache = viewCache;
        init();
    }

    private void init() {
        imageLayout = (LinearLayout) context.getViewById(R.id.images);
        // Width of the default display, not of the parent view; every image layout below scales to
        // it.
        screenWidth = context.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        editText = (EditText) viewCache.getViewById(R.id.comment_add_context);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Rundkursiv.ttf");
        TextView date = (TextView) viewCache.getViewById(R.id.inpression_date);
        date.setTypeface(typeface);

        likes = (FlowLayout) viewCache.getViewById(R.id.like_flowLayout);
        TextView addr = (TextView) viewCache.getViewById(R.id.addr);
        // Caps the place label at two thirds of the screen width, e.g. 720 px on a 1080 px screen.
        addr.setMaxWidth((int) (screenWidth / 3.0f * 2));
    }

    /**
     * Only a true value changes views; passing false later does not restore what a true call hid.
     */
    public void setIsPreView(boolean is) {
        isPreView = is;
        if (isPreView) {

            context.getViewById(R.id.title).setVisibility(View.GONE);
            context.getViewById(R.id.padding_top).setVisibility(View.GONE);
            context.getViewById(R.id.publish_info).setVisibility(View.VISIBLE);
            context.getViewById(R.id.likes_view).setVisibility(View.GONE);
            context.getViewById(R.id.comments).setVisibility(View.GONE);
            context.getViewById(R.id.not_preview).setVisibility(View.VISIBLE);
            context.getViewById(R.id.head_preview).setVisibility(View.VISIBLE);
            context.getViewById(R.id.impression_detail_view).setVisibility(View.GONE);
            context.getViewById(R.id.impression_detail_view_ct).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the image rows each time it runs, but topics and likes are handled by their own
     * methods, which clear their own containers.
     */
    public void initData(PoiCommentVO comment) {
        this.comment = comment;

        initHead();

        imageLayout.removeAllViews();
        // The pintu flag picks the mixed grid from checkAndUpdateViews; otherwise each image gets
        // its own full-width row in list order.
        if (comment.pintu) {
            updateImages(comment.getImages(), comment.getDict());
        } else {

            List<String> images = comment.getImages();

            if (images != null && images.size() > 0) {

                for (int i = 0; i < images.size(); i++) {
                    String url = images.get(i);
                    // The dict key is the image URL itself, and the loop index becomes the click
                    // tag.
                    resizeHeadOrBottomImage(comment.getDict().get(url), url, i);
                }

            }
        }

        //  topics

        if (comment.topics != null && !isPreView) {
            // Splitting on single spaces gives empty tokens for repeated spaces; setTopicTextView
            // skips them.
            String[] topics = comment.topics.split(" ");

            if (topics != null && topics.length > 0) {
                setTopicTextView(topics);
            }
        }
    }


    private void initHead() {
        ImageUtil.displayAvatar(comment.avatar, (BaseSimpleDraweeView) viewCache.getViewById(R.id.impression_avatar));

        RatingBar rb = (RatingBar) viewCache.getViewById(R.id.rating_bar);
        rb.setRating(comment.rating);

        String ratingText = "";

        // A rating of 0 or less means no stars were given, so a fixed text is used in place of the
        // level text.
        if (comment.rating > 0) {
            ratingText = Utils.getRatingLevelText(comment.rating);
        } else {
            ratingText = "暂未评星";
        }

        // The connector text is added only when a level text follows, and otherwise just a space.
        viewCache.setText(R.id.rating_level_text, comment.getUserName() + (comment.rating > 0 ? " 觉得" : " ") + ratingText);
        viewCache.setText(R.id.location_name, comment.poi_name);

        context.getViewById(R.id.texts).setVisibility(View.VISIBLE);

        String desc = comment.getDesc();

        // The literal text "null" counts as empty, as does blank text, and the whole text block is
        // then hidden.
        if (desc != null && !StringUtils.isEmpty(desc.trim()) && !"null".equals(desc.trim())) {

            viewCache.setText(R.id.desc, comment.desc);

        } else {
            context.getViewById(R.id.texts).setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(comment.travel_date)) {
            // Only a dotted travel date is shown: the part after the first dot goes to
            // DateUtil.getMonth and appears before the part before it, so "Y.M" becomes month
            // text, a space, then Y. A date without a dot leaves the view unchanged.
            if (comment.travel_date.indexOf(".") >= 0) {
                String[] splits = comment.travel_date.split("\\.");

                String text = DateUtil.getMonth(splits[1]) + " " + splits[0];
                viewCache.setText(R.id.inpression_date, text + " ");
            }
        }

        viewCache.setText(R.id.addr, " @ " + comment.poi_name);

        if (!StringUtils.isEmpty(comment.created_at)) {
            // Keeps what comes before the first space and turns dashes into dots, so "a-b-c hh:mm"
            // shows as "a.b.c" before the suffix.
            viewCache.setText(R.id.publish_time, comment.created_at.split(" ")[0].replaceAll("-", "\\.") + " 发布");
        }

        // In preview the publish line holds the user name in place of the date, with a larger size
        // and the name colour.
        if (isPreView && !StrUtils.isEmpty(comment.username)) {
            TextView publishTime = (TextView) viewCache.getViewById(R.id.publish_time);
            publishTime.setText(comment.username + " x TripNote");

            publishTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            publishTime.setTextColor(context.getResources().getColor(R.color.impression_detail_name));
        }

        if (!isPreView) {
            // Without a plan name the whole "from" row is hidden; with one, only the journal text
            // is set.
            if (StringUtils.isEmpty(comment.plan_name)) {
                viewCache.getViewById(R.id.from).setVisibility(View.GONE);
            } else {
                viewCache.setText(R.id.from_journal, comment.plan_name);
            }
        }
    }


    /**
     * Builds one half of a side-by-side pair at an exact pixel size. The left image (right = true)
     * gets a right margin and the right image a left margin, so the two gaps meet at the seam.
     */
    private BaseSimpleDraweeView resizeImage(int newWidth, int newHeight, String url, boolean right) {
        BaseSimpleDraweeView mImage = new BaseSimpleDraweeView(context);
        mImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                newWidth, newHeight);
        layoutParams.bottomMargin = ViewUtils.getPixels(2);

        if (right) {
            layoutParams.rightMargin = ViewUtils.getPixels(1);
        } else {
            layoutParams.leftMargin = ViewUtils.getPixels(1);
        }

        mImage.setLayoutParams(layoutParams);

        ImageUtil.displayImage(url, mImage);

        return mImage;
    }


    /**
     * Adds one full-width row for a single image. Wide or unknown-size images get a fixed 3:2 box;
     * others keep their ratio at screen width, e.g. 800x600 on a 1080 px screen gives height 600 *
     * 1.35 = 810.
     */
    private void resizeHeadOrBottomImage(ImageOptions option, String url, int position) {

        final BaseSimpleDraweeView mImage = new BaseSimpleDraweeView(context);

        RelativeLayout.LayoutParams layoutParams;

        // hasWidPic returns true for null options or missing sizes, so the else branch only runs
        // with a non-null width and height.
        if (hasWidPic(option)) {
            GenericDraweeHierarchy hierarchy = ImageUtil.createDraweeHierarchyOfCommonProperties(context.getResources(), false, false);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            mImage.setHierarchy(hierarchy);
            mImage.setAspectRatio(3.0f / 2);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            mImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // Width is an Integer and is unboxed here; the result is a float so the division is
            // not integer division.
            float scale = screenWidth / (float) option.getWidth();
            float height = option.getHeight() * scale;
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) height);
        }
        layoutParams.bottomMargin = ViewUtils.getPixels(2);

        mImage.setLayoutParams(layoutParams);
        mImage.setId(R.id.image);
        // The tag is the image's index in the list, so the click handler can open that image.
        mImage.setTag(position);
        if (!isPreView)
            mImage.setOnClickListener(context);

        RelativeLayout item = new RelativeLayout(context);

        item.addView(mImage);

        // A pen marker is placed at the bottom left of the image when that image has its own
        // description text.
        if (option != null && !StringUtils.isEmpty(option.getDesc())) {


            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.pen_impression);
            imageView.setLayoutParams(getLp());
            imageView.setPadding(0, 0, 0, ViewUtils.getPixels(12));
            item.addView(imageView);
        }

        imageLayout.addView(item);

        ImageUtil.displayImage(url, mImage);
    }


    /**
     * Treats an image as wide when width/height is at least 4, e.g. 1600x400 gives 4.0. Null
     * options or missing sizes also count as wide, so they get the fixed 3:2 box, never the scaled
     * height.
     */
    private boolean hasWidPic(ImageOptions options) {
        if (options == null || options.getWidth() == null || options.getHeight() == null) {
            return true;
        }

        float ratio = options.getWidth() / (float) options.getHeight();

        return ratio >= 4.0f;
    }

    /**
     * Both options are non-null with sizes here, because checkAndUpdateViews only calls this when
     * neither is wide. It changes the ImageOptions objects held in the dict, so their stored sizes
     * are no longer the originals after this call.
     */
    private void resizeOption(ImageOptions option1, ImageOptions option2, int position) {

        // First, the taller image is scaled down to the shorter height. E.g. 800x600 and 600x900:
        // 600 is smaller, so the second becomes 400x600.
        boolean isOption1Big = option1.getHeight() > option2.getHeight();

        int h = isOption1Big ? option2.getHeight() : option1.getHeight();

        if (isOption1Big) {
            float scale = h / (float) option1.getHeight();
            option1.setHeight(h);
            option1.setWidth((int) (option1.getWidth() * scale));
        } else {
            float scale = h / (float) option2.getHeight();
            option2.setHeight(h);
            option2.setWidth((int) (option2.getWidth() * scale));
        }

        // Then both are scaled so their widths add up to the screen. E.g. 800 + 400 = 1200 and
        // 1080/1200 = 0.9, giving 720x540 and 360x540.
        int w = option1.getWidth() + option2.getWidth();

        float scale = screenWidth / (float) w;

        option1.setHeight((int) (option1.getHeight() * scale));
        option2.setHeight((int) (option2.getHeight() * scale));

        option1.setWidth((int) (option1.getWidth() * scale));
        option2.setWidth((int) (option2.getWidth() * scale));


        BaseSimpleDraweeView image1 = resizeImage(option1.getWidth(), option1.getHeight(), option1.getUrl(), true);
        BaseSimpleDraweeView image2 = resizeImage(option2.getWidth(), option2.getHeight(), option2.getUrl(), false);

        image1.setId(R.id.image);
        // The pair covers list indexes position and position + 1, so each half keeps its own index
        // for clicks.
        image1.setTag(position);
        if (!isPreView)
            image1.setOnClickListener(context);

        image2.setId(R.id.image);
        image2.setTag(position + 1);
        if (!isPreView)
            image2.setOnClickListener(context);


        RelativeLayout item1 = new RelativeLayout(context);
        RelativeLayout item2 = new RelativeLayout(context);

        item1.addView(image1);
        item2.addView(image2);

        if (!StringUtils.isEmpty(option1.getDesc())) {

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.pen_impression);
            imageView.setLayoutParams(getLp());
            imageView.setPadding(0, 0, 0, ViewUtils.getPixels(12));
            item1.addView(imageView);
        }

        if (!StringUtils.isEmpty(option2.getDesc())) {

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.pen_impression);
            imageView.setLayoutParams(getLp());
            imageView.setPadding(0, 0, 0, ViewUtils.getPixels(12));
            item2.addView(imageView);
        }

        // This local row shadows the field; the row is then added to the field's container.
        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageLayout.addView(item1);
        imageLayout.addView(item2);


        this.imageLayout.addView(imageLayout);

    }

    /**
     * Bottom-left placement for the pen marker inside an image's RelativeLayout; a new object is
     * made per call because a view cannot share layout params.
     */
    private RelativeLayout.LayoutParams getLp() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.leftMargin = ViewUtils.getPixels(12);

        return lp;
    }

    /**
     * Walks the image list recursively and adds one row per step. The first and last images are
     * always full width. A middle image that isn't wide is paired with the next one when that one
     * isn't wide either. Otherwise both get separate rows, and the step moves two places. E.g.
     * four tall images give: 0 alone, 1 and 2 as a pair, 3 alone.
     */
    private void checkAndUpdateViews(int i, List<String> list, Map<String, ImageOptions> dict) {
        // Checked before the i == 0 case, so a one-image list gets a single row and stops here.
        if (i == list.size() - 1) {
            resizeHeadOrBottomImage(dict.get(list.get(i)), list.get(i), i);
            return;
        }

        if (i == 0) {
            resizeHeadOrBottomImage(dict.get(list.get(i)), list.get(i), i);
            i += 1;
            if (i <= list.size() - 1) {
                checkAndUpdateViews(i, list, dict);
            }
        } else {

            ImageOptions item = dict.get(list.get(i));
            // i is below the last index here, so i + 1 is a valid index.
            if (!hasWidPic(item)) {
                ImageOptions next = dict.get(list.get(i + 1));

                if (hasWidPic(next)) {
                    resizeHeadOrBottomImage(dict.get(list.get(i)), list.get(i), i);
                    resizeHeadOrBottomImage(dict.get(list.get(i + 1)), list.get(i + 1), i + 1);
                } else {

                    resizeOption(dict.get(list.get(i)), dict.get(list.get(i + 1)), i);
                }

                // The pair or the two single rows used up i + 1, so the index moves past both.
                i += 1;
            } else {
                resizeHeadOrBottomImage(dict.get(list.get(i)), list.get(i), i);
            }

            i += 1;
            if (i < list.size()) {
                checkAndUpdateViews(i, list, dict);
            }
        }
    }

    /**
     * Does nothing for a null or empty list. The dict must hold keys for the URLs it is asked for,
     * or those images fall back to the wide layout.
     */
    public void updateImages(List<String> mImages, Map<String, ImageOptions> dict) {

        if (mImages != null && mImages.size() > 0) {
            checkAndUpdateViews(0, mImages, dict);
        }
    }

    /**
     * Rebuilds the topic chips, each shown as #topic#. The raw topic goes in the tag and the
     * shared id R.id.topic tells the activity it was a topic click.
     */
    public void setTopicTextView(String[] topics) {

        FlowLayout topicLayout = (FlowLayout) viewCache.getViewById(R.id.topic);

        topicLayout.removeAllViews();
        for (String str : topics) {

            if (!StringUtils.isEmpty(str)) {

                TextView topicView = new TextView(context);

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = ViewUtils.getPixels(8);
                layoutParams.rightMargin = ViewUtils.getPixels(8);
                topicView.setPadding(ViewUtils.getPixels(10), ViewUtils.getPixels(5), ViewUtils.getPixels(10), ViewUtils.getPixels(5));
                topicView.setTextColor(context.getResources().getColor(R.color.cxd_7a9999));
                topicView.setTextSize(10);
                topicView.setBackgroundResource(R.drawable.topic_bg);
                topicView.setLayoutParams(layoutParams);
                topicView.setText("#" + str + "#");
                topicView.setId(R.id.topic);
                topicView.setTag(str);
                topicView.setOnClickListener(context);

                topicLayout.addView(topicView);

            }
        }

    }

    public void addLike(String url, int user_id) {
        // Shows the likes section in case it was hidden before this first avatar arrives.
        if (viewCache.getViewById(R.id.likes_view).getVisibility() != View.VISIBLE) {
            viewCache.getViewById(R.id.likes_view).setVisibility(View.VISIBLE);
        }

        BaseSimpleDraweeView avatar = new BaseSimpleDraweeView(context);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(wh, wh);
        avatar.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        RoundingParams roundingParams = RoundingParams.asCircle();
        roundingParams.setBorder(context.getResources().getColor(R.color.black_10), ViewUtils.getPixels(2));
        avatar.getHierarchy().setRoundingParams(roundingParams);
        avatar.getHierarchy().setPlaceholderImage(R.drawable.default_avatar);
        avatar.setAspectRatio(1.0f);

        layoutParams.topMargin = layoutParams.rightMargin = margin;
        avatar.setLayoutParams(layoutParams);
        // Inserts at index 0, so the newest like is shown first.
        likes.addView(avatar, 0);

        avatar.setId(R.id.comment_all_item_avatar);
        // The user id in the tag is what removeLike matches on, and the profile click reads it.
        avatar.setTag(user_id);
        avatar.setOnClickListener(context);

        ImageUtil.displayImage(url, avatar);
    }

    /**
     * Removes every avatar tagged with the logged-in user's id. Nothing is removed when no user is
     * logged in.
     */
    public void removeLike() {
        int count = likes.getChildCount();

        Logger.w("count >", count + " ");

        // Walks from the end so removing a child does not shift the indexes still to be visited.
        for (int i = count - 1; i >= 0; i--) {
            View v = likes.getChildAt(i);

            if (v == null || v.getTag() == null || BrinenexApplication.getUser_2() == null) {
                continue;
            }

            // The tag holds an Integer set by addLike, and the cast unboxes it for the compare.
            if (BrinenexApplication.getUser_2().getId() == (int) v.getTag()) {
                likes.removeViewAt(i);
            }
        }

        // Hides the section once no avatars are left.
        if (likes.getChildCount() == 0) {
            viewCache.getViewById(R.id.likes_view).setVisibility(View.GONE);
        }

    }

    /**
     * Shows at most 24 likers. Since addLike inserts at index 0, they end up in reverse order of
     * the list.
     */
    public void setLikesView(List<LikesUser> allLikesUser) {

        likes.removeAllViews();

        if (!isPreView && allLikesUser != null && allLikesUser.size() != 0) {

            viewCache.getViewById(R.id.likes_view).setVisibility(View.VISIBLE);

            int likesCount = 24 > allLikesUser.size() ? allLikesUser.size() : 24;

            for (int i = 0; i < likesCount; i++) {

                LikesUser likesUser = allLikesUser.get(i);

                addLike(likesUser.getAvatar(), likesUser.getId());

                // When the logged-in user is among the shown likers, the comment is marked liked
                // and the like button is updated to match. A liker beyond the first 24 is not
                // checked.
                if (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().getId() == likesUser.getId()) {
                    comment.liked = true;
                    LikeCommentShareView likeCommentShareView = (LikeCommentShareView) context.getViewById(R.id.LikeCommentShareView);
                    likeCommentShareView.setLikeState(comment.liked);
                }

            }

            // The "all likes" link appears only once the cap is reached. For exactly 24 likers it
            // still shows and reads 24.
            if (likesCount < 24) {
                viewCache.getViewById(R.id.more_likes).setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) viewCache.getViewById(R.id.more_likes);
                textView.setVisibility(View.VISIBLE);
                textView.setText("全部的赞 （" + allLikesUser.size() + "）");
            }

        } else {
            if (viewCache.getViewById(R.id.likes_view) != null)
                viewCache.getViewById(R.id.likes_view).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the comment rows from the list. Each row is inflated with no parent and added in
     * list order.
     */
    public void setCommentAll(List<Comment> allCommentUser) {

        LinearLayout comment_all = (LinearLayout) viewCache.getViewById(R.id.comment_list);

        if (comment_all != null)
            comment_all.removeAllViews();

        // In preview, or with no comments or no list view, the whole comments section is hidden
        // and no rows are built.
        if (isPreView || allCommentUser == null || allCommentUser.size() == 0 || comment_all == null) {
            context.getViewById(R.id.comments).setVisibility(View.GONE);
            return;
        } else {
            context.getViewById(R.id.comments).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < allCommentUser.size(); i++) {

            Comment comment = allCommentUser.get(i);
            View row_view = context.getLayoutInflater().inflate(R.layout.comment_all_list_item, null);

            BaseSimpleDraweeView commentAllItemAvatar = (BaseSimpleDraweeView) context.getViewById(row_view, R.id.comment_all_item_avatar);

            ImageUtil.displayImage(comment.getFromAvatar(), commentAllItemAvatar);
            commentAllItemAvatar.setTag(comment.getFromId());
            commentAllItemAvatar.setOnClickListener(context);

            // The VIP badge is hidden only when the flag is false; a null flag leaves the badge as
            // it is in the layout.
            if (comment.getFromVip() != null && !comment.getFromVip()) {
                View vip = context.getViewById(row_view, R.id.user_vip_tag);
                vip.setVisibility(View.GONE);
            }

            TextView expandableText = (TextView) context.getViewById(row_view, R.id.comment_all_item_content);
            expandableText.setText(comment.getContent());

            TextView timeText = (TextView) context.getViewById(row_view, R.id.comment_all_item_time);
            timeText.setText(comment.getTime());

            TextView commentAllItemReplyButton = (TextView) context.getViewById(row_view, R.id.comment_all_item_reply_btn);
            // The viewer's own comments get a delete label on the same button. Its tag is the list
            // index either way, so the activity has to check ownership itself.
            if (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().getId() == comment.getFromId()) {
                commentAllItemReplyButton.setText("删除");
            }
            commentAllItemReplyButton.setTag(i);
            commentAllItemReplyButton.setOnClickListener(context);

            TextView commentAllItemFromUserName = (TextView) context.getViewById(row_view, R.id.comment_all_item_from_user_name);
            commentAllItemFromUserName.setText(comment.getFromName());
            commentAllItemFromUserName.setTag(comment.getFromId());
            commentAllItemFromUserName.setOnClickListener(context);

            // Without a target name, the "reply to" part is hidden and the row reads as a plain
            // comment.
            if (comment.getToName() != null) {
                TextView commentAllItemToUserName = (TextView) context.getViewById(row_view, R.id.comment_all_item_to_user_name);
                commentAllItemToUserName.setText(comment.getToName());
                commentAllItemToUserName.setTag(comment.getToId());
                commentAllItemToUserName.setOnClickListener(context);
            } else {
                View commentAllItemReplyTo = context.getViewById(row_view, R.id.comment_all_item_reply_to);
                commentAllItemReplyTo.setVisibility(View.GONE);
            }

            View button = context.getViewById(row_view, R.id.expand_collapse);
            button.setVisibility(View.GONE);

            comment_all.addView(row_view);
        }

    }

    /**
     * Opens the keyboard and swaps the like/comment/share bar for the comment input; hideInput
     * swaps them back.
     */
    public void showInput() {
        Utils.showInputMethod(context, editText);
        viewCache.getViewById(R.id.comment_add_layout).setVisibility(View.VISIBLE);
        viewCache.getViewById(R.id.LikeCommentShareView).setVisibility(View.GONE);
    }

    /**
     * Safe to call before setup or after the activity is gone; failures are only printed.
     */
    public void hideInput() {
        try {
            if (editText != null && context != null) {
                Utils.hideInputMethod(context, editText);
                viewCache.getViewById(R.id.comment_add_layout).setVisibility(View.GONE);
                viewCache.getViewById(R.id.LikeCommentShareView).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the comm field: a reply needs a non-zero sender id and a name. The hint then names that
     * sender and the edit text's tag holds the Comment; otherwise the tag is cleared.
     */
    public void setCommentEditTextHintText() {

        if (comm != null && comm.getFromId() != 0 && !StrUtils.isEmpty(comm.getFromName())) { //二级评论

            editText.setHint("回复:" + comm.getFromName());
            editText.setTag(comm);

        } else {  //评论

            editText.setHint("评论");
            editText.setTag(null);
        }
    }

    /**
     * Empty input sends nothing. The task id NEW_COMMENT is how ImpressionEventHandler recognises
     * this response.
     */
    public void addComment() {
        String commentContent = editText.getText().toString();

        if (StringUtils.isEmpty(commentContent)) {
            return;
        }

        String url = String.format("https://api.tripnote.example/pois/comments/%s/comments/new.json", comment.uuid);
        HttpTask task = HttpTask.optTask(ImpressionEventHandler.NEW_COMMENT, "httpPost", null, context.getTaskListener(), url);
        task.httpmodel = BaseTask.HTTPMODEL.String;

        task.params.put("content", commentContent);


        // Reply fields are sent only when comm is set. to_id is sent as a string while to_cid is
        // sent as a number.
        if (comm != null) {

            task.params.put("to_cid", comm == null ? 0 : comm.getId());
            task.params.put("to_id", comm == null ? 0 : comm.getFromId() + "");

        }

        task.params.put("r", "id");


        // The request is queued on the application; the answer comes back through the activity's
        // task listener.
        BrinenexApplication.app.addTask(task);
    }

    public RepostDialog getRepostDialog() {
        return mRepostDialog;
    }

    public void setRepostDialog(RepostDialog dialog) {
        mRepostDialog = dialog;
    }

    /**
     * Fills and shows the share dialog for the bound comment and does nothing when no comment is
     * bound.
     */
    public void share(boolean shouldShareBrinenex) {
        if (comment != null) {
            String shareContent = comment.getDesc();
            String title = comment.poi_name;
            String[] images = null;
            String imgUrl = null;
            mSharedUrl = context.getString(R.string.brinenex_url);
            List<String> imageList = comment.getImages();
            // Every non-null image path gets the image host prefixed; the first one becomes the
            // preview image. With no images, the logo string resource is used.
            if (!Utils.emptyCollection(imageList)) {
                imgUrl = HttpClient.HOST_IMG_URL + imageList.get(0);
                images = imageList.toArray(new String[imageList.size()]);
                for (int i = 0; i < images.length; i++) {
                    if (images[i] != null) {
                        images[i] = HttpClient.HOST_IMG_URL + images[i];
                    }
                }
            } else {
                imgUrl = context.getString(R.string.share_logo_url);
            }

            String shareUrl = "";
            // The comment's own url is used when present; otherwise one is built from its uuid.
            // Either way it is added after the base URL resource.
            if (!StrUtils.isEmpty(comment.url)) {
                shareUrl = comment.url;
            } else {
                shareUrl = UuidUtil.toNotesUrl(comment.uuid);
            }
            if (!StrUtils.isEmpty(shareUrl)) {
                mSharedUrl += shareUrl;
            }
            // The dialog is created once, and its constructor flags follow the first call's
            // shouldShareBrinenex; later calls reuse that dialog and only reconfigure it.
            if(mRepostDialog == null) {
                if (!shouldShareBrinenex) {
                    mRepostDialog = new RepostDialog(context, true, true, 5);
                } else {
                    mRepostDialog = new RepostDialog(context, 5);
                }
            }
            // The one-key callback is attached only when shouldShareBrinenex is false. A dialog
            // that got it on an earlier call keeps it.
            if(!shouldShareBrinenex) {
                mRepostDialog.setCallback(mOnekeyCallBack);
            }

            mRepostDialog.setChangtuClick(context);
            mRepostDialog.setResourceType(ResourceType.POI_COMMENT);
            mRepostDialog.setResourceId(comment.id);
            mRepostDialog.setResourceUUID(comment.uuid);
            mRepostDialog.setChatMessage(ChatMessage.getChatMessage(comment));
            mRepostDialog.setUserLoginCallback(new UserLoginCallback() {
                @Override
                public void login() {
                    context.showLoginDialog(new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object o) {

                        }

                        @Override
                        public void success(Object o) {
                            // After a successful login the pending repost to the app's own feed
                            // goes on with the same dialog.
                            if (mRepostDialog != null) {
                                mRepostDialog.repostToBrinenex();
                            }
                        }

                        @Override
                        public void cancel(Object o) {

                        }
                    });
                }
            });

            mRepostDialog.setImageUrl(imgUrl);
            mRepostDialog.setImageArray(images);
            mRepostDialog.setUrl(mSharedUrl);
            mRepostDialog.setTitleUrl(mSharedUrl);
            mRepostDialog.setTitle(title);
            // When the viewer isn't the author (main account compared with the comment's user id),
            // or isn't logged in, the text starts with the author's name from the format resource.
            if (BrinenexApplication.getUser_2() == null || BrinenexApplication.getUser_2().main_account != comment.user_id) {
                mRepostDialog.setText(String.format(context.getString(R.string.common_repost_user_format), comment.getUserName()) + shareContent);
            } else {
                mRepostDialog.setText(shareContent);
            }
            mRepostDialog.setSite("TripNote-旅行计划");
            mRepostDialog.setSiteUrl("http://tripnote.example");
            mRepostDialog.show();
        }
    }

    /**
     * Shows the preview bottom bar only when preview mode was already set, so setIsPreView has to
     * come first.
     */
    public void setIsNowStart(boolean is) {
        isNowStart = is;

        if (isNowStart) {
            if (isPreView) {
                context.getViewById(R.id.bottom_preview).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Share result handler. Each branch posts its toast and dismiss to the main looper, so UI work
     * runs on the main thread whatever thread calls back. Only a completed share is counted, under
     * the URL saved by the last share call.
     */
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(context, "分享失败", android.widget.Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            if(!StrUtils.isEmpty(mSharedUrl)) {
                AvosCountObject.addShareCount(mSharedUrl);
            }
            MobclickAgent.onEvent(context, "share_ct");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.jalrarex.brinenex.util.Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(context, "分享取消", android.widget.Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Lets callers hand this listener to share actions they start themselves.
     */
    public PlatformActionListener getOnekeyCallBack() {
        return mOnekeyCallBack;
    }

    /**
     * Only the author of the bound comment gets the custom action bar; for everyone else, and
     * before initData, it returns at once.
     */
    public void setCustomActionBar() {

        if (comment == null || BrinenexApplication.getUser_2() == null || comment.user_id != BrinenexApplication.getUser_2().getId()) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.pc_comment_activity_title_layout, null);
        // The status view is hidden but still gets the click listener, so showing it later needs
        // no extra wiring.
        view.findViewById(R.id.pc_comment_status_view).setVisibility(View.GONE);
        view.findViewById(R.id.pc_comment_status_view).setOnClickListener(context);
        view.findViewById(R.id.more).setOnClickListener(context);

        // The custom view is 120 units wide, fills the bar's height and sits at the top right.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewUtils.getPixels(120), ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        context.getSupportActionBar().setCustomView(view, layoutParams);

    }


}
