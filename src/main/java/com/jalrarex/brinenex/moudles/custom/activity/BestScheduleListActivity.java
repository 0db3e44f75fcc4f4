/*
 * Shows a list of recommended travel routes and opens each route's web page when it is tapped. It
 * works in one of two modes, chosen by the "scheduleType" extra that enter() sets. Home mode loads
 * pages of the general recommendation list by currentPage. Studio mode loads one unpaged list for
 * the studio id passed in the intent. requestData() sends the query, its listener passes the
 * routes to requestComplete(), and setContentAdapter() binds each row using the builder, drawable
 * and sizes prepared once in init().
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeScheduleBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.ArrayList;

public class BestScheduleListActivity extends BaseCommonListActivity<HomeDataBean.RecommendedRoutesBean> {

    /**
     * Values of the "scheduleType" extra; any other value makes requestData() send no request.
     */
    public static final int SCHEDULE_TYPE_HOME = 0;
    public static final int SCHEDULE_TYPE_STUDIO = 1;

    /**
     * Created on the first requestData() call and reused for later pages, so only one listener is
     * ever registered.
     */
    private ZnmHttpQuery<HomeScheduleBean> scheduleQuery = null;
    /**
     * Shared by every bind call and emptied with setLength(0) before each use, which avoids a new
     * builder per row.
     */
    private StringBuilder builder;
    private int marginLeft;
    private Drawable dotDrawable;
    private int scheduleType;

    /**
     * The id is only read in studio mode, where it becomes the query parameter; home mode ignores
     * it.
     */
    public static void enter(Context from, String id, int scheduleType) {
        Intent intent = new Intent(from, BestScheduleListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("scheduleType", scheduleType);
        from.startActivity(intent);
    }

    private String iconSuffix;

    @Override
    protected void init() {
        marginLeft = AndroidPlatformUtil.dpToPx(8);
        builder = new StringBuilder();
        int drawableSize = AndroidPlatformUtil.dpToPx(6);
        int imageSize = AndroidPlatformUtil.dpToPx(72);
        // setCompoundDrawables() draws with the bounds as they are set, so the 6dp square bounds
        // must be set here or the dot would not show.
        dotDrawable = ViewBgUtils.getDrawable(GradientDrawable.OVAL, getResources().getColor(R.color.b2), 0);
        dotDrawable.setBounds(0, 0, drawableSize, drawableSize);
        // Size token passed along with each icon URL, e.g. if dpToPx(72) returns 216 the suffix is
        // "216x216".
        iconSuffix = imageSize + "x" + imageSize;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line_x1_24_0));
        mRecyclerView.addItemDecoration(itemDecoration);
        if (scheduleType == SCHEDULE_TYPE_HOME) {
            setToolbarTitle("甄选行程推荐");
        } else {
            setToolbarTitle("精选案例");
        }
        setItemLayout(R.layout.item_recommend_best_schedule_layout);
    }

    @Override
    protected void requestData() {
        scheduleType = getIntent().getIntExtra("scheduleType", SCHEDULE_TYPE_HOME);
        if (scheduleQuery == null) {
            scheduleQuery = new ZnmHttpQuery<>(this, HomeScheduleBean.class, new BaseHttpQuery.OnQueryFinishListener<HomeScheduleBean>() {
                @Override
                public void onFinish(HomeScheduleBean bean) {
                    // A code of 1 with a non-empty list is passed on as data. A response with
                    // another code or an empty list reports no data. A network or server error
                    // reports failure with both flags false.
                    if (bean.code == 1 && !ListUtils.isEmpty(bean.data)) {
                        requestComplete(bean.data, true, false);
                    } else {
                        requestComplete(null, false, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    requestComplete(null, false, false);
                }
            });
        }
        if (scheduleType == SCHEDULE_TYPE_HOME) {
            // Home mode is paged, so currentPage picks which page of routes is requested.
            scheduleQuery.doGetQuery(ServerConfig.urlWithSuffix(String.format("tripIndex/getRecommendedRouteList?fix_data=1&page=%s", currentPage)));
        } else if (scheduleType == SCHEDULE_TYPE_STUDIO) {
            // The studio endpoint takes no page number, so loading more is turned off and the
            // whole list comes from one request.
            canLoadMore = false;
            scheduleQuery.doGetQuery(ServerConfig.urlWithSuffix(String.format("designerStudio/getRecommendRoutes?id=%s", getIntent().getStringExtra("id"))));
        }
    }

    @Override
    protected void setContentAdapter(RecyclerViewHolder holder, final HomeDataBean.RecommendedRoutesBean contentInfo, int position) {
        holder.setImageResource(R.id.image_view, contentInfo.route_icon, iconSuffix);
        holder.setText(R.id.title_text, contentInfo.route_title);
        TextView destinationText = (TextView) holder.getView(R.id.destination_text);
        TextView dayTextView = (TextView) holder.getView(R.id.day_text);
        builder.setLength(0);
        builder.append("目的地：");
        DestinationBean data = new DestinationBean();
        if (!ListUtils.isEmpty(contentInfo.target_city_info)) {
            data.data = new ArrayList<>();
            for (HomeDataBean.TargetCityInfoBean infoBean : contentInfo.target_city_info) {
                // Each place name is followed by "、", so a trailing separator is left after the
                // loop.
                builder.append(infoBean.place_name).append("、");
                data.data.add(new DestinationBean.DestinationItemBean(infoBean.place_id, infoBean.place_name));
            }
            // "目的地：" is four characters, so more than five means at least one name and its
            // separator were added. For example "目的地：A、" has length 6 and its last "、" is removed.
            if (builder.length() > 5) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        // Bolds characters 0 to 4, the "目的地：" label, and leaves the place names in normal weight.
        SpannableStringUtils.setText((TextView) holder.getView(R.id.destination_text), builder, SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 0, 4);
        builder.setLength(0);
        builder.append("天数：").append(contentInfo.days_total).append("天");
        // Bolds characters 0 to 3, the "天数：" label, and leaves the number of days in normal
        // weight.
        SpannableStringUtils.setText((TextView) holder.getView(R.id.day_text), builder, SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 0, 3);
        destinationText.setCompoundDrawablePadding(marginLeft);
        destinationText.setCompoundDrawables(dotDrawable, null, null, null);
        dayTextView.setCompoundDrawablePadding(marginLeft);
        dayTextView.setCompoundDrawables(dotDrawable, null, null, null);
        // Tapping the row opens the route URL in WebViewActivity, titled with the route title and
        // using the route icon.
        holder.setOnClickListener(R.id.container_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.enter(BestScheduleListActivity.this, contentInfo.route_title, null, contentInfo.route_url, contentInfo.route_icon);
            }
        });
    }
}
