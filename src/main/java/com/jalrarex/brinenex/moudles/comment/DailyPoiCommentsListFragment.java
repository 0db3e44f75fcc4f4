/*
 * Shows a vertical list of daily comment entries that is loaded page by page from the "dailyCache"
 * entry in the application's cache map. onCreateView builds the RecyclerView and starts a first
 * load only when the list is empty. The scroll listener asks for more once the last item is fully
 * visible. Each load passes getDate() to the cache, appends a non-empty result to the shared list
 * and refreshes the adapter, while mIsDownloading lets one request run at a time. Tapping a row
 * opens DailyPoiCommentsActivity with that day's date and its non-null urls.
 */
package com.jalrarex.brinenex.moudles.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.DailyCache;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.DailyPoiCommentsListItemVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyPoiCommentsListFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Backing list for the adapter. Loads append to it and nothing here removes from it. Because
     * it belongs to the fragment rather than the view, a recreated view shows the items already
     * loaded.
     */
    private final List<DailyPoiCommentsListItemVO> mDailyPoiCommentsListItemVOList = new ArrayList<>();

    /**
     * Set just before the cache request and cleared in both callbacks, so scroll events that
     * arrive during a request do not start a second one, and a failed request still allows a later
     * retry.
     */
    private boolean mIsDownloading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.daily_poi_comments_list_fragment, container, false);
        initView(rootView);
        // Skips the first load when items already exist, for example when the view of this same
        // fragment instance is rebuilt.
        if (mDailyPoiCommentsListItemVOList.size() <= 0) {
            downloadData();
        }
        return rootView;
    }

    private void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setOnScrollListener(mScrollListener);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void downloadData() {
        if (mIsDownloading) {
            return;
        }
        // With no "dailyCache" entry nothing is requested and the flag stays false, so the next
        // scroll to the end tries again.
        if (BrinenexApplication.app.caches.containsKey("dailyCache")) {
            mIsDownloading = true;
            DailyCache cache = (DailyCache) BrinenexApplication.app.caches.get("dailyCache");
            cache.getPoiCommentList(getDate(), new HttpResponseHandler<List<DailyPoiCommentsListItemVO>>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mIsDownloading = false;
                }

                @Override
                public void onSuccess(int statusCode, List<DailyPoiCommentsListItemVO> response) {
                    mIsDownloading = false;
                    // A null or empty response leaves the list as it was, so the next load
                    // computes the same date from getDate and asks for it again.
                    if (response != null && response.size() > 0) {
                        mDailyPoiCommentsListItemVOList.addAll(response);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The first load sends today's date as "yyyy.MM.dd". Later loads send the last item's date in
     * the same dotted form, where month 3 and day 7 become "03" and "07". Returns null if the last
     * item is null.
     */
    private String getDate() {
        String date = null;
        if (mDailyPoiCommentsListItemVOList == null || mDailyPoiCommentsListItemVOList.size() == 0) {
            Date now = new Date();
            date = Utils.getDateStr(now, "yyyy.MM.dd");
        } else {
            DailyPoiCommentsListItemVO vo = mDailyPoiCommentsListItemVOList.get(mDailyPoiCommentsListItemVOList.size() - 1);
            if (vo != null) {
                date = String.valueOf(vo.year) + "." + String.format("%02d", vo.month) + "."
                        + String.format("%02d", vo.day);
            }
        }
        return date;
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With zero items the layout manager reports no position (-1), and -1 >= -1 would pass
            // the check below. This guard keeps an empty list from loading on scroll, which leaves
            // the first load to onCreateView.
            if (mAdapter.getItemCount() > 0) {
                int lastVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Loads once the last fully visible position reaches the final index. For example,
                // with 10 items, position 9 passes because 9 >= 9.
                if (lastVisibleItemPosition >= mAdapter.getItemCount() - 1) {
                    downloadData();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    private RecyclerView.Adapter<DailyPoiCommentViewHolder> mAdapter = new RecyclerView.Adapter<DailyPoiCommentViewHolder>() {
        @Override
        public DailyPoiCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DailyPoiCommentViewHolder(LayoutInflater.from(getActivity())
                            .inflate(R.layout.daily_poi_comments_list_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(DailyPoiCommentViewHolder holder, int position) {
            // Stores the bind-time position so the holder's click listener can look up the same
            // item in the shared list.
            holder.setPosition(position);
            holder.bindData(mDailyPoiCommentsListItemVOList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDailyPoiCommentsListItemVOList.size();
        }
    };

    private class DailyPoiCommentViewHolder extends RecyclerView.ViewHolder {
        private TextView mYearMonth;
        private TextView mDay;
        private BaseSimpleDraweeView mImage0;
        private BaseSimpleDraweeView mImage1;
        private BaseSimpleDraweeView mImage2;

        /**
         * Stays -1 until the first bind. The click listener uses it as the list index.
         */
        private int position = -1;
        /**
         * Pads to at least two digits, so 3 becomes "03" while 12 stays "12". The row labels and
         * the click date both use this form.
         */
        private DecimalFormat mDecimalFormat = new DecimalFormat("00");

        public DailyPoiCommentViewHolder(View itemView) {
            super(itemView);
            mYearMonth = (TextView) itemView.findViewById(R.id.year_month);
            mDay = (TextView) itemView.findViewById(R.id.day);
            mImage0 = (BaseSimpleDraweeView) itemView.findViewById(R.id.image0);
            mImage1 = (BaseSimpleDraweeView) itemView.findViewById(R.id.image1);
            mImage2 = (BaseSimpleDraweeView) itemView.findViewById(R.id.image2);
            // One listener per holder. It reads the holder's current position at click time, so a
            // recycled holder opens the item it was last bound to.
            itemView.setOnClickListener(mOnClickListener);
        }

        private void bindData(DailyPoiCommentsListItemVO itemVO) {
            mYearMonth.setText(mDecimalFormat.format(itemVO.year) + "." + mDecimalFormat.format(itemVO.month));
            mDay.setText(mDecimalFormat.format(itemVO.day));

            // The three image slots are handled the same way: a non-null entry is shown and
            // loaded, and a null one is set to GONE so the row collapses. Indexes 0 to 2 are read,
            // so images must hold at least three entries.
            if (itemVO.images[0] != null) {
                mImage0.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(itemVO.images[0], mImage0);
            } else {
                mImage0.setVisibility(View.GONE);
            }
            if (itemVO.images[1] != null) {
                mImage1.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(itemVO.images[1], mImage1);
            } else {
                mImage1.setVisibility(View.GONE);
            }

            if (itemVO.images[2] != null) {
                mImage2.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(itemVO.images[2], mImage2);
            } else {
                mImage2.setVisibility(View.GONE);
            }
        }

        private void setPosition(int position) {
            this.position = position;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyPoiCommentsListItemVO itemVO = mDailyPoiCommentsListItemVOList.get(position);
                if (itemVO != null) {
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    ArrayList<String> urlArray = new ArrayList<>();
                    // Null entries are dropped, so the activity receives only the urls that are
                    // present, possibly none.
                    for (String url : itemVO.urls) {
                        if (url != null) {
                            urlArray.add(url);
                        }
                    }
                    // Sends the date in the same two-digit dotted form used on the row, with
                    // EXTRA_SHOW_LAST set to false, together with the filtered url list.
                    startActivity(new Intent(getActivity(), DailyPoiCommentsActivity.class)
                            .putExtra(DailyPoiCommentsActivity.EXTRA_DATE_STRING, decimalFormat.format(itemVO.year) + "."
                                    + decimalFormat.format(itemVO.month) + "." + decimalFormat.format(itemVO.day))
                            .putExtra(DailyPoiCommentsActivity.EXTRA_SHOW_LAST, false)
                            .putStringArrayListExtra(DailyPoiCommentsActivity.EXTRA_POI_COMMENT_URL_ARRAY_LIST, urlArray));
                }
            }
        };
    }
}
