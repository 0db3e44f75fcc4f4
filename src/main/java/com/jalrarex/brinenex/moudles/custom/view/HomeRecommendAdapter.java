package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.dialog.ChooseOrderDialog;
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.model.StatisticsBean;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 首页分类推荐自定义适配器
 */
public class HomeRecommendAdapter {

    /**
     * Type codes matched against the article's type string in bindView; no code 1 is handled, so
     * such articles get no view.
     */
    public static final int RECOMMEND_TYPE_BEST_SCHEDULE = 2; //精品路线
    public static final int RECOMMEND_TYPE_SCHEDULE = 3; //路线（单条）
    public static final int RECOMMEND_TYPE_TOPIC = 4; //专题
    public static final int RECOMMEND_TYPE_DESIGNER = 5; //设计师（单人）
    public static final int RECOMMEND_TYPE_OTHER = 6; // 小图
    /**
     * Scheme marking a target_uri as a mini-program link; getAppId, getPath and isXcx all strip
     * exactly this many characters.
     */
    public static final String prefix = "xcx://";
    /**
     * Card image width: screen width minus 48dp, fixed once at class load. For example, if the
     * screen is 1080px wide and dpToPx(48) returns 144, width is 936 and iconHeight is 936 * 4 / 3
     * = 1248, a 3:4 portrait ratio.
     */
    public static int iconWidth = AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(48);
    public static int iconHeight = (int) (iconWidth * 4f / 3f);
    /**
     * Shared by every card this class builds; it collects click and order records until
     * commitEvent empties it.
     */
    public static StatisticsBean eventInfo = new StatisticsBean();

    /**
     * Returns null when the type string does not parse to one of the five codes, so the caller
     * must handle a missing card.
     */
    public static View bindView(final Context context, final HomeDataBean.RecommendedArticlesBean articleInfo) {
        View view = null;
        switch (ConvertUtils.stringToInt(articleInfo.type)) {
            case RECOMMEND_TYPE_BEST_SCHEDULE: //精品路线
                view = setBestScheduleData(context, articleInfo);
                break;
            case RECOMMEND_TYPE_SCHEDULE: //路线（单条）
                view = setScheduleData(context, articleInfo);
                break;
            case RECOMMEND_TYPE_TOPIC: //专题
                view = setTopicData(context, articleInfo);
                break;
            case RECOMMEND_TYPE_DESIGNER: //设计师（单人）
                view = setDesignerData(context, articleInfo);
                break;
            case RECOMMEND_TYPE_OTHER: //小图
                view = setOtherData(context, articleInfo);
                break;
        }
        return view;
    }

    /**
     * 跟单设计师（单人）
     */
    private static View setDesignerData(final Context context, final HomeDataBean.RecommendedArticlesBean articleInfo) {
        View view = View.inflate(context, R.layout.item_recommend_designer_layout, null);
        TextView typeText = (TextView) view.findViewById(R.id.type_text);
        TextView gradeText = (TextView) view.findViewById(R.id.grade_text);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView designerNameText = (TextView) view.findViewById(R.id.designer_name_text);
        TextView designerLevelText = (TextView) view.findViewById(R.id.designer_level_text);
        TextView customizeText = (TextView) view.findViewById(R.id.customize_text);
        NetworkImageView articleImage = (NetworkImageView) view.findViewById(R.id.article_image);
        NetworkImageView designerIcon = (NetworkImageView) view.findViewById(R.id.designer_icon);
        View designerLayout = view.findViewById(R.id.designer_layout);
        // This id comes from another module's R class, so the inflated layout must contain a view
        // with that id or contentLayout is null and the calls below fail.
        View contentLayout = view.findViewById(cn.wildfirechat.push.R.id.content_layout);
        int backgroundColor = context.getResources().getColor(R.color.x3);
        ViewBgUtils.setShapeBg(customizeText, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(18));
        // Vertical gradient that fades from the x3 color to transparent (0) in the middle and back
        // to x3, with 16dp corners.
        ViewBgUtils.setShapeBg(contentLayout, 0, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColor, 0, backgroundColor}, AndroidPlatformUtil.dpToPx(16));
        articleImage.displayImage(articleInfo.cover_image, iconWidth, iconHeight, true);
        typeText.setText(articleInfo.type_title);
        titleText.setText(articleInfo.title);
        gradeText.setText(articleInfo.journal_no);
        BrinenexApplication.setFontApe(gradeText);
        // Without recommended designers, the designer row keeps its layout defaults and the
        // customize button gets no click handler.
        if (!ListUtils.isEmpty(articleInfo.recommended_designers)) {
            int width = AndroidPlatformUtil.dpToPx(42);
            // Only the first designer in the list is shown on this card.
            final HomeDataBean.RecommendedDesignersBean designerInfo = articleInfo.recommended_designers.get(0);
            designerIcon.displayImage(designerInfo.image, width, width, true);
            designerNameText.setText(designerInfo.name);
            designerLevelText.setText(designerInfo.level_name);
            designerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            customizeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 marks a designer customize click; the record pairs the article id
                    // with the designer id.
                    addClickEvent(2, articleInfo.id, designerInfo.designer_id);
                    // Copies the designer's display and pricing fields into the bean the
                    // requirement screen expects, and passes the article summary along with the
                    // designer id.
                    DesignerHomeBean.DesignerHomeItemBean itemBean = new DesignerHomeBean.DesignerHomeItemBean(designerInfo.name,
                            designerInfo.image, designerInfo.level_name, designerInfo.level_icon, designerInfo.service_price, designerInfo.service_type);
                    SubmitRequirementActivity.enter(context, itemBean, articleInfo.summary, designerInfo.designer_id);
                }
            });
        }

        // Tapping anywhere else on the card opens the article page by its target_uri.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入推荐页面
                WebViewActivity.enter(context, articleInfo.title, articleInfo.target_uri, articleInfo.cover_image);
            }
        });
        return view;
    }

    /**
     * 设置专题数据
     */
    private static View setTopicData(Context context, final HomeDataBean.RecommendedArticlesBean articleInfo) {
        View view = View.inflate(context, R.layout.item_recommend_topic_layout, null);
        NetworkImageView articleImage = (NetworkImageView) view.findViewById(R.id.article_image);
        TextView typeTitleText = (TextView) view.findViewById(R.id.type_title_text);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView designerText = (TextView) view.findViewById(R.id.designer_text);
        FrameLayout designerLayout = (FrameLayout) view.findViewById(R.id.designer_layout);
        View contentLayout = view.findViewById(cn.wildfirechat.push.R.id.content_layout);
        int backgroundColor = context.getResources().getColor(R.color.x3);
        ViewBgUtils.setShapeBg(contentLayout, 0, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColor, 0, backgroundColor}, AndroidPlatformUtil.dpToPx(16));
        articleImage.displayImage(articleInfo.cover_image, iconWidth, iconHeight, true);
        typeTitleText.setText(articleInfo.type_title);
        titleText.setText(articleInfo.title);


        if (!ListUtils.isEmpty(articleInfo.recommended_designers)) {
            int imageSize = AndroidPlatformUtil.dpToPx(66);
            int imageBorderWidth = AndroidPlatformUtil.dpToPx(3);
            // Horizontal distance between avatar left edges: spreads five 66dp avatars over screen
            // width minus 96dp. Example: 1080px screen, imageSize 198 and 96dp as 288 gives (1080
            // - 288 - 990) / 4 = -49 (integer division truncates toward zero), so the step is 149
            // and neighbors overlap by 49px.
            int avatarStep = (AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(96) - imageSize * 5) / 4 + imageSize;
            StringBuilder designers = new StringBuilder();
            // At most five avatars are drawn even when more designers are recommended; the total
            // count still appears in the text below.
            int size = Math.min(articleInfo.recommended_designers.size(), 5);
            String size_name = imageSize + "x" + imageSize;
            // Iterates from the last index down so lower indices are added later; in a FrameLayout
            // later children draw on top, so the first designer's avatar sits above the rest.
            for (int i = size - 1; i >= 0; i--) {
                // Only the first two designers are named; because the loop runs backward, designer
                // 1's name comes before designer 0's.
                if (i < 2) {
                    designers.append(articleInfo.recommended_designers.get(i).name).append("、");
                }
                NetworkImageView image = new NetworkImageView(context);
                // The fifth slot shows a fixed "more" icon instead of that designer's avatar, and
                // it is only reached when five or more designers exist.
                if (i == 4) {
                    image.setImageResource(R.drawable.more_designer_icon);
                } else {
                    image.setShape(NetworkImageView.SHAPE_CIRCLE);
                    image.setBorderWidth(imageBorderWidth);
                    image.setBorderColor(Color.WHITE);
                    image.displayImage(articleInfo.recommended_designers.get(i).image, true);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
                // Each avatar is offset by its index times the step, so index 0 sits at the left
                // edge.
                layoutParams.leftMargin = avatarStep * i;
                designerLayout.addView(image, layoutParams);
            }
            // Drops the trailing separator left after the last name; the check keeps an empty
            // builder from throwing.
            if (designers.length() > 0) {
                designers.deleteCharAt(designers.length() - 1);
            }
            designers.append("...等");
            // The count starts right after "...等", so the bold span covers just the number.
            // Example: designers A and B with 7 in total gives "B、A...等7名设计师被推荐" with only "7" in
            // bold.
            int start = designers.length();
            String num = "" + articleInfo.recommended_designers.size();
            designers.append(num).append("名设计师被推荐");
            SpannableStringUtils.setText(designerText, designers, SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, start, num.length());

        }

        // Same whole-card click as the other layouts: opens the article page.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入推荐页面
                WebViewActivity.enter(context, articleInfo.title, articleInfo.target_uri, articleInfo.cover_image);
            }
        });
        return view;
    }


    /**
     * 设置精品路线数据
     */
    private static View setBestScheduleData(final Context context, final HomeDataBean.RecommendedArticlesBean articleInfo) {
        View view = View.inflate(context, R.layout.item_best_schedule_layout, null);
        NetworkImageView articleImage = (NetworkImageView) view.findViewById(R.id.article_image);
        TextView typeTitleText = (TextView) view.findViewById(R.id.type_title_text);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView routeTitleText = (TextView) view.findViewById(R.id.route_title_text);
        TextView cityText = (TextView) view.findViewById(R.id.city_text);
        TextView travelDateText = (TextView) view.findViewById(R.id.travel_date_text);
        TextView customizeText = (TextView) view.findViewById(R.id.customize_text);
        View scheduleInfoLayout = view.findViewById(R.id.schedule_info_layout);
        View contentLayout = view.findViewById(cn.wildfirechat.push.R.id.content_layout);
        int radius = AndroidPlatformUtil.dpToPx(16);
        // Eight radii in corner pairs with the first four values zero, so only the bottom corners
        // of the route info panel are rounded.
        ViewBgUtils.setShapeBg(scheduleInfoLayout, 0, Color.WHITE, new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        int backgroundColor = context.getResources().getColor(R.color.x3);
        // Two-stop gradient: the x3 color at the top fading to transparent at the bottom.
        ViewBgUtils.setShapeBg(contentLayout, 0, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColor, 0}, AndroidPlatformUtil.dpToPx(16));
        ShadowDrawable.setShadowDrawable(customizeText, context.getResources().getColor(R.color.z1), AndroidPlatformUtil.dpToPx(18), context.getResources().getColor(R.color.z4_30), AndroidPlatformUtil.dpToPx(3), 0, AndroidPlatformUtil.dpToPx(3));
        // The cover image is 120dp shorter than the standard card height to leave room for the
        // route info panel.
        int articleHeight = iconHeight - AndroidPlatformUtil.dpToPx(120);
        articleImage.displayImage(articleInfo.cover_image, iconWidth, articleHeight, true);
        typeTitleText.setText(articleInfo.type_title);
        titleText.setText(articleInfo.title);
        // Only the first recommended route is shown; without routes the info texts keep their
        // defaults and customize has no handler.
        if (!ListUtils.isEmpty(articleInfo.recommended_routes)) {
            final HomeDataBean.RecommendedRoutesBean routeInfo = articleInfo.recommended_routes.get(0);
            Drawable drawable = ViewBgUtils.getDrawable(GradientDrawable.OVAL, context.getResources().getColor(R.color.b2), 0);
            int arrowSize = AndroidPlatformUtil.dpToPx(6);
            int arrowMargin = AndroidPlatformUtil.dpToPx(10);
            // setCompoundDrawables uses the drawable's current bounds, so they are set to 6dp
            // square first; without bounds the dot would not show.
            drawable.setBounds(0, 0, arrowSize, arrowSize);
            cityText.setCompoundDrawablePadding(arrowMargin);
            cityText.setCompoundDrawables(drawable, null, null, null);
            travelDateText.setCompoundDrawablePadding(arrowMargin);
            // One drawable instance serves both rows, so both dots share the same size.
            travelDateText.setCompoundDrawables(drawable, null, null, null);
            StringBuilder sb = new StringBuilder();
            routeTitleText.setText(routeInfo.route_title);
            sb.append("目的地：");
            final DestinationBean destinationInfo = new DestinationBean();
            // Builds the displayed city list and, in parallel, the destination list handed to the
            // requirement screen. When there are no cities, destinationInfo.data stays unset and
            // the click handler below takes the plain-launch branch.
            if (!ListUtils.isEmpty(routeInfo.target_city_info)) {
                destinationInfo.data = new ArrayList<>();
                for (HomeDataBean.TargetCityInfoBean cityInfo : routeInfo.target_city_info) {
                    sb.append(cityInfo.place_name + "、");
                    destinationInfo.data.add(new DestinationBean.DestinationItemBean(cityInfo.place_id, cityInfo.place_name));
                }
                // Five characters means the label plus at least one appended character; deleting
                // the last character removes the trailing separator after the final city.
                if (sb.length() > 5) {
                    sb.deleteCharAt(sb.length() - 1);
                }

            }
            // Bolds the four-character label "目的地：" at offset 0.
            SpannableStringUtils.setText(cityText, sb, SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 0, 4);
            // days_total is parsed to an int before display, so a bad value shows whatever
            // stringToInt returns.
            int days = ConvertUtils.stringToInt(routeInfo.days_total);
            // Reuses the builder after the city text has been set, so the first text is not
            // affected by the reset.
            sb.setLength(0);
            sb.append("天数：").append(days).append("天");
            // Bolds the three-character label "天数：".
            SpannableStringUtils.setText(travelDateText, sb, SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 0, 3);
            scheduleInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入路线详情
                    WebViewActivity.enter(context, routeInfo.route_title, null, routeInfo.route_url, routeInfo.route_icon);
                }
            });

            // destinationInfo was built once at bind time and is reused by every click, so
            // repeated clicks set the same designer_id and routeInfoBean again.
            customizeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ListUtils.isEmpty(destinationInfo.data)) {
                        HomeDataBean.RouteInfoBean routeInfoBean = null;
                        // route_order_info is keyed by trip_route_id; a route without an entry
                        // launches with destinations only.
                        if (articleInfo.route_order_info != null) {
                            routeInfoBean = articleInfo.route_order_info.get(routeInfo.trip_route_id);
                        }
                        if (routeInfoBean != null) {
                            // Writes the route title and icon into the shared bean from
                            // route_order_info, so it carries them when passed on.
                            routeInfoBean.setRouteData(routeInfo.route_title, routeInfo.route_icon);
                            // A designer id from the order info overrides nothing else; it is only
                            // copied when present.
                            if (!TextUtils.isEmpty(routeInfoBean.designer_id)) {
                                destinationInfo.designer_id = routeInfoBean.designer_id;
                            }
                            destinationInfo.routeInfoBean = routeInfoBean;
                        }
                        SubmitRequirementActivity.enter(context, destinationInfo);
                    } else {
                        // No destinations: opens the requirement screen without any prefilled
                        // data.
                        context.startActivity(new Intent(context, SubmitRequirementActivity.class));
                    }
                }
            });
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入推荐页面
                WebViewActivity.enter(context, articleInfo.title, articleInfo.target_uri, articleInfo.cover_image);
            }
        });
        return view;
    }


    /**
     * 设置路线（单条）数据
     */
    private static View setScheduleData(Context context, final HomeDataBean.RecommendedArticlesBean articleInfo) {
        View view = View.inflate(context, R.layout.item_recommend_schedule_layout, null);
        NetworkImageView scheduleImage = (NetworkImageView)
                view.findViewById(R.id.schedule_image);
        TextView typeTitleText = (TextView) view.findViewById(R.id.type_title_text);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        View scheduleImageLayout = view.findViewById(R.id.schedule_image_layout);
        View contentLayout = view.findViewById(cn.wildfirechat.push.R.id.content_layout);
        TextView moreScheduleText = (TextView) view.findViewById(R.id.more_schedule_text);
        LinearLayout scheduleListLayout = (LinearLayout) view.findViewById(R.id.schedule_list_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scheduleImageLayout.getLayoutParams();
        // Shrinks the header image area to the card height minus 280dp; the same height is then
        // passed to the image loader so the picture matches its frame.
        layoutParams.height = iconHeight - AndroidPlatformUtil.dpToPx(280);
        scheduleImageLayout.setLayoutParams(layoutParams);
        int radius = AndroidPlatformUtil.dpToPx(18);
        int backgroundColor = context.getResources().getColor(R.color.x3);
        // Top corners rounded on the header and bottom corners on the route list, so the two
        // pieces join into one rounded card.
        ViewBgUtils.setShapeBg(contentLayout, 0, backgroundColor, new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        ViewBgUtils.setShapeBg(scheduleListLayout, 0, Color.WHITE, new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        // One rounded b8 background built once outside the loop and set on each row's customize
        // button.
        Drawable drawable = ViewBgUtils.getDrawable(0, context.getResources().getColor(R.color.b8), AndroidPlatformUtil.dpToPx(18));
        scheduleImage.displayImage(articleInfo.cover_image, iconWidth, layoutParams.height, true);
        typeTitleText.setText(articleInfo.type_title);
        titleText.setText(articleInfo.title);
        if (!ListUtils.isEmpty(articleInfo.recommended_routes)) {
            // Shows up to three route rows; further routes are only counted in the "more" text.
            int count = Math.min(articleInfo.recommended_routes.size(), 3);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidPlatformUtil.dpToPx(78));
            for (int i = 0; i < count; i++) {
                final HomeDataBean.RecommendedRoutesBean scheduleInfo = articleInfo.recommended_routes.get(i);
                View scheduleView = View.inflate(context, R.layout.item_home_schedule_layout, null);
                NetworkImageView routeImage = (NetworkImageView) scheduleView.findViewById(R.id.route_image);
                TextView routeTitleText = (TextView) scheduleView.findViewById(R.id.schedule_title_text);
                TextView customizeText = (TextView) scheduleView.findViewById(R.id.customize_text);
                customizeText.setBackgroundDrawable(drawable);
                routeImage.displayImage(scheduleInfo.route_icon, true);
                routeTitleText.setText(scheduleInfo.route_title);
                scheduleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入路线详情
                        WebViewActivity.enter(context, scheduleInfo.route_title, null, scheduleInfo.route_url, scheduleInfo.route_icon);
                    }
                });
                customizeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 marks a route customize click; the record pairs the article id
                        // with the route's trip_route_id.
                        addClickEvent(1, articleInfo.id, scheduleInfo.trip_route_id);
                        // Unlike the premium-route card, the destination list is built fresh on
                        // each click from this row's cities.
                        final DestinationBean destinationInfo = new DestinationBean();
                        if (!ListUtils.isEmpty(scheduleInfo.target_city_info)) {
                            destinationInfo.data = new ArrayList<>();
                            for (HomeDataBean.TargetCityInfoBean cityInfo : scheduleInfo.target_city_info) {
                                destinationInfo.data.add(new DestinationBean.DestinationItemBean(cityInfo.place_id, cityInfo.place_name));
                            }
                        }
                        // Same lookup and fallback as the premium-route card: attach the order
                        // info for this trip_route_id if present, otherwise launch with
                        // destinations only, or plain when there are none.
                        if (!ListUtils.isEmpty(destinationInfo.data)) {
                            HomeDataBean.RouteInfoBean routeInfoBean = null;
                            if (articleInfo.route_order_info != null) {
                                routeInfoBean = articleInfo.route_order_info.get(scheduleInfo.trip_route_id);
                            }
                            if (routeInfoBean != null) {
                                routeInfoBean.setRouteData(scheduleInfo.route_title, scheduleInfo.route_icon);
                                if (!TextUtils.isEmpty(routeInfoBean.designer_id)) {
                                    destinationInfo.designer_id = routeInfoBean.designer_id;
                                }
                                destinationInfo.routeInfoBean = routeInfoBean;
                            }
                            SubmitRequirementActivity.enter(context, destinationInfo);
                        } else {
                            context.startActivity(new Intent(context, SubmitRequirementActivity.class));
                        }
                    }
                });
                // Inserting at index i keeps rows in list order ahead of any children the layout
                // already holds.
                scheduleListLayout.addView(scheduleView, i, linearLayoutParams);

            }
            // Example: five routes show three rows and the text "更多2条路线被推荐..."; three or fewer
            // show the text without a number.
            int scheduleSize = articleInfo.recommended_routes.size();
            if (scheduleSize > 3) {
                moreScheduleText.setText("更多" + (scheduleSize - 3) + "条路线被推荐...");
            } else {
                moreScheduleText.setText("更多路线被推荐...");
            }
            moreScheduleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入推荐页面
                    WebViewActivity.enter(context, articleInfo.title, articleInfo.target_uri, articleInfo.cover_image);
                }
            });

        }


        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入推荐页面
                WebViewActivity.enter(context, articleInfo.title, articleInfo.target_uri, articleInfo.cover_image);
            }
        });
        return view;
    }

    /**
     * 设置小图数据
     */
    private static View setOtherData(final Context context, final HomeDataBean.RecommendedArticlesBean articleInfo) {
        // Builds the small-image card in code rather than from a layout: a padded frame with a
        // shadow background holding one rounded image.
        FrameLayout frameLayout = new FrameLayout(context);
        int padding = AndroidPlatformUtil.dpToPx(24);
        // With 24dp as the unit: 48dp left and right, 24dp top and 72dp bottom.
        frameLayout.setPadding(padding * 2, padding, padding * 2, padding * 3);
        frameLayout.setBackgroundResource(R.drawable.shadow_l);
        NetworkImageView otherImage = new NetworkImageView(context);
        otherImage.setShape(NetworkImageView.SHAPE_ROUND);
        otherImage.setRadius(AndroidPlatformUtil.dpToPx(16));
        // The placeholder image is used both while loading and on failure.
        otherImage.displayImage(articleInfo.cover_image, R.drawable.default_placeholder_image, R.drawable.default_placeholder_image, iconWidth, iconHeight);
        otherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mini-program links open through the SDK; anything else, including an empty or
                // null uri, goes to the web page. isXcx guarantees a "/" after the prefix, which
                // getPath relies on.
                if (isXcx(articleInfo.target_uri)) {
                    enterMiniProgram(context, getAppId(articleInfo.target_uri), getPath(articleInfo.target_uri));
                } else {
                    WebViewActivity.enter(context, articleInfo.title, articleInfo.target_uri, articleInfo.cover_image);
                }
            }
        });
        frameLayout.addView(otherImage);
        return frameLayout;
    }

    /**
     * Every call adds both a click record and an order record for the same article, so the two
     * lists grow together.
     */
    private static void addClickEvent(int type, String articleId, String id) {
        eventInfo.addClickEvent(new StatisticsBean.ArticleClickBean(articleId, type, id));
        eventInfo.addOrderEvent(new StatisticsBean.ArticleOrderBean(articleId));
    }

    /**
     * Call when the collected statistics should be flushed.
     */
    public static void commitEvent(Context context) {
        // The JSON is saved before the clear below, so the stored copy still holds this batch.
        PreferencesUtils.putString("key_article_statistics", eventInfo.toJson());
        ServiceManager.startStatisticsService(context, eventInfo);
        // Clears the shared collector so later clicks start a new batch.
        eventInfo.clear();
    }

    public static String getAppId(String url) {
        String appId = "";
        String newUrl = url.substring(prefix.length());
        String[] urls = newUrl.split("/");
        if (urls != null && urls.length > 0) {
            String[] ids = urls[0].split("@");
            if (ids != null && ids.length > 0) {
                appId = ids[0];
            }
        }
        return appId;
    }


    public static String getPath(String url) {
        String path = "";
        String newUrl = url.substring(prefix.length());
        String[] urls = newUrl.split("/");
        if (urls != null && urls.length > 0) {
            // The offset is computed on the original url, so it adds the prefix length back to the
            // first segment and its slash. Without a "/" this index runs past the end and throws,
            // which is why callers check isXcx first.
            path = url.substring(prefix.length() + urls[0].length() + "/".length());
        }
        return path;
    }

    public static boolean isXcx(String url) {
        boolean isXcx = false;
        if (!TextUtils.isEmpty(url) && url.startsWith(prefix)) {
            String newUrl = url.substring(prefix.length());
            if (newUrl.contains("/")) {
                isXcx = true;
            }
        }
        return isXcx;
    }

    /**
     * userName receives the value parsed by getAppId or the app id string resource.
     */
    public static void enterMiniProgram(Context context, String userName, String path) {
        Log.i("out", "path=====" + path);
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        // sendReq returns false when the request could not be sent, which here is reported as the
        // app not being installed.
        boolean flag = api.sendReq(req);
        if (!flag) {
            Toast.show("请先安装微信");
        }
    }

    /**
     * Offers two order queries; the choice index maps to the boolean passed to realViewZnmOrder.
     */
    public static void viewZnmOrder(final Context context) {
        ChooseOrderDialog dialog = new ChooseOrderDialog(context, new String[]{"查询行程设计订单", "查询咨询订单"});
        dialog.setOnItemClickListener(new ChooseOrderDialog.OnChooseListener() {
            @Override
            public void onChoose(int position) {
                // Position 0 selects the itinerary-design order path; any other position selects
                // the consultation path.
                realViewZnmOrder(context, position == 0);
            }
        });
        dialog.show();
    }

    /**
     * Both paths are string resources filled with the saved phone number, which defaults to empty
     * when none is stored.
     */
    public static void realViewZnmOrder(Context context, boolean isItem) {
        String path = "";
        if (isItem) {
            path = context.getString(R.string.mini_program_order_path, PreferencesUtils.getString("key_znm_tel_number", ""));
        } else {
            try {
                // The page path is URL-encoded before being inserted, so "/pages/advisory" becomes
                // "%2Fpages%2Fadvisory" inside the outer path.
                path = context.getString(R.string.mini_program_advisory_order_path,
                        PreferencesUtils.getString("key_znm_tel_number", ""), URLEncoder.encode("/pages/advisory", "utf-8"));
            } catch (Exception e) {
                // On failure the path stays empty and the launch below still runs.
                e.printStackTrace(System.out);
            }
        }
        enterMiniProgram(context, context.getString(R.string.mini_program_app_id), path);
    }
}
