/*
 * Shows a vertically scrolling, paged list of daily entries, each with a zero-padded date and up
 * to three images, and opens DailyPoiCommentsActivity for the tapped entry. Pages come from the
 * object stored under "dailyCache" in the application's cache map. Each non-empty response is
 * appended to the one list that backs the adapter. A scroll check asks for the next page whenever
 * the last row is fully visible, and the date sent is taken from the last loaded entry, or today
 * on the first load. A flag keeps at most one request in flight.
 */
package com.jalrarex.brinenex.moudles.comment.fragment;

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
import com.jalrarex.brinenex.moudles.comment.DailyPoiCommentsActivity;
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
     * Backs the adapter and only ever grows by appending, so its last element decides the date of
     * the next request.
     */
    private final List<DailyPoiCommentsListItemVO> mDailyPoiCommentsListItemVOList = new ArrayList<>();
    /**
     * Set before a request starts and cleared in both callbacks, because onScrolled keeps firing
     * while the bottom stays in view and would otherwise send duplicate requests.
     */
    private boolean mIsDownloading = false;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        // With 10 items, a last fully visible position of 9 meets 9 >= 9 and triggers a load; an
        // empty list never triggers here, so the first page comes from onCreateView.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Load the next page once the last item is fully visible
            if (mAdapter.getItemCount() > 0
                    && mLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                downloadData();
            }
        }
    };

    private class PoiCommentViewHolder extends RecyclerView.ViewHolder {

        /**
         * The "00" pattern pads to at least two digits, e.g. 3 becomes "03", while a four-digit
         * year prints unchanged.
         */
        private DecimalFormat mDecimalFormat = new DecimalFormat("00");

        private TextView mYearMonth;
        private TextView mDay;
        private BaseSimpleDraweeView mImage0;
        private BaseSimpleDraweeView mImage1;
        private BaseSimpleDraweeView mImage2;
        /**
         * Stays -1 until onBindViewHolder stores the bound index, which the click handler then
         * uses to look up the entry.
         */
        private int position = -1;

        public PoiCommentViewHolder(View itemView) {
            super(itemView);
            mYearMonth = (TextView) itemView.findViewById(R.id.year_month);
            mDay = (TextView) itemView.findViewById(R.id.day);
            mImage0 = (BaseSimpleDraweeView) itemView.findViewById(R.id.image0);
            mImage1 = (BaseSimpleDraweeView) itemView.findViewById(R.id.image1);
            mImage2 = (BaseSimpleDraweeView) itemView.findViewById(R.id.image2);

            itemView.setOnClickListener(mOnClickListener);
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyPoiCommentsListItemVO itemVO = mDailyPoiCommentsListItemVOList.get(position);
                if (itemVO != null) {
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    ArrayList<String> urlArray = new ArrayList<>();

                    // Null URLs are dropped, so the list passed to the next screen holds only
                    // non-null entries.
                    for (String url : itemVO.urls) {
                        if (url != null) {
                            urlArray.add(url);
                        }
                    }

                    // The date extra uses the same padding as the row, e.g. year 2000, month 3,
                    // day 7 gives "2000.03.07".
                    startActivity(new Intent(getActivity(), DailyPoiCommentsActivity.class)
                            .putExtra(DailyPoiCommentsActivity.EXTRA_DATE_STRING,
                                    decimalFormat.format(itemVO.year) + "."
                                            + decimalFormat.format(itemVO.month) + "."
                                            + decimalFormat.format(itemVO.day))
                            .putExtra(DailyPoiCommentsActivity.EXTRA_SHOW_LAST, false)
                            .putStringArrayListExtra(DailyPoiCommentsActivity.EXTRA_POI_COMMENT_URL_ARRAY_LIST, urlArray));
                }
            }
        };

        /**
         * Rows are recycled, so each of the three image slots sets its visibility in both
         * branches; otherwise a reused row could keep showing a slot from an earlier entry. The
         * images array needs at least three elements.
         */
        private void bindData(DailyPoiCommentsListItemVO itemVO) {
            mYearMonth.setText(
                    mDecimalFormat.format(itemVO.year)
                            + "." + mDecimalFormat.format(itemVO.month));
            mDay.setText(mDecimalFormat.format(itemVO.day));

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
    }

    private RecyclerView.Adapter<PoiCommentViewHolder> mAdapter = new RecyclerView.Adapter<PoiCommentViewHolder>() {
        @Override
        public PoiCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PoiCommentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.daily_poi_comments_list_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(PoiCommentViewHolder holder, final int position) {
            // Saved so the holder's click listener reads the entry for the row as it was last
            // bound.
            holder.position = position;
            holder.bindData(mDailyPoiCommentsListItemVOList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDailyPoiCommentsListItemVOList.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daily_poi_comments_list_fragment, container, false);
        initView(view);
        // The list is a fragment field and outlives the view, so a recreated view reuses loaded
        // data instead of fetching and appending the first page again.
        if (mDailyPoiCommentsListItemVOList.size() <= 0) {
            downloadData();
        }
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setOnScrollListener(mScrollListener);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void downloadData() {
        // Drops the call while a request is outstanding.
        if (mIsDownloading) return;

        // Without a "dailyCache" entry nothing is requested and the flag stays false, so a later
        // scroll tries again.
        if (BrinenexApplication.app.caches.containsKey("dailyCache")) {
            mIsDownloading = true;
            ((DailyCache) BrinenexApplication.app.caches.get("dailyCache")).getPoiCommentList(
                    getDate(), new HttpResponseHandler<List<DailyPoiCommentsListItemVO>>() {
                        @Override
                        public void onSuccess(int httpCode, List<DailyPoiCommentsListItemVO> result) {
                            mIsDownloading = false;
                            // A null or empty result leaves the list unchanged and sets no end
                            // marker, so reaching the bottom again repeats the request with the
                            // same date.
                            if (result != null && result.size() > 0) {
                                mDailyPoiCommentsListItemVOList.addAll(result);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, Throwable error) {
                            // Only the flag is cleared; the next qualifying scroll retries.
                            mIsDownloading = false;
                        }
                    }
            );
        }
    }

    // Date of the last loaded item, or today when nothing is loaded yet
    private String getDate() {
        String date = null;
        DailyPoiCommentsListItemVO itemVO = null;
        if (mDailyPoiCommentsListItemVOList != null && mDailyPoiCommentsListItemVOList.size() != 0) {
            itemVO = mDailyPoiCommentsListItemVOList.get(mDailyPoiCommentsListItemVOList.size() - 1);
            if (itemVO != null) {
                // Month and day are zero-padded with dots, as the first load sends today, e.g. year
                // 2000, month 3, day 7 gives "2000.03.07".
                date = itemVO.year + "." + String.format("%02d", itemVO.month) + "." + String.format("%02d", itemVO.day);
            }
        } else {
            // First load sends today in the same dotted yyyy.MM.dd shape that later requests build
            // from the last entry.
            date = Utils.getDateStr(new Date(), "yyyy.MM.dd");
        }
        return date;
    }
};
