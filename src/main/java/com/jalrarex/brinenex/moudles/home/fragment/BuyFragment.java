/*
 * Shows the buy tab: a pull-to-refresh, load-more product list topped by a designer-level picker,
 * and it slides the home bar and the parent's tabs as the list scrolls. Every load cycle starts
 * with the designer-level request. Its success in onSuccess rebuilds the picker and header,
 * recreates the adapter, and only then requests the first product page, so products never load
 * before the header exists. Later pages are appended to the IndexBuy held in buy, and a failed
 * request hides the list behind a tap-to-retry tip that restarts the whole chain. Scroll callbacks
 * share the y, translationy and lastY fields and store the bar offset in the parent
 * InspirationFragment, which onResume reads back.
 */
package com.jalrarex.brinenex.moudles.home.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.discovery.DiscoveryCardView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.common.view.widget.IndexObservableRecyclerView;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.indexBuy.IndexBuy;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.model.CustomDesignerLevel;
import com.jalrarex.brinenex.moudles.custom.utils.ACache;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseRecycleAdapter;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.FormatterUtils;
import com.jalrarex.common.utils.NetUtil;
import com.jalrarex.common.utils.SpannableStringUtils;
import com.nineoldandroids.view.ViewHelper;

public class BuyFragment extends BaseFragment implements ObservableScrollViewCallbacks {

    /**
     * Task ids routed through onSuccess and onFail: the first product page, appended pages, a
     * pull-to-refresh reload and the designer-level request.
     */
    private final static int GET_BUYDATA = 100;
    private final static int MORE_PRODUCT = 101;
    private final static int FRESH = 102;
    private final static int CUSTOM = 103;
    private IndexObservableRecyclerView mRecyclerView;
    private BaseRecycleAdapter reCycleAdapter;
    private IndexBuy buy;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Chooses FRESH over GET_BUYDATA in loadData; the swipe listener sets it so that the refresh
     * spinner is stopped when products arrive.
     */
    private boolean isRefresh = false;
    private BuyHelper helper;
    private TextView error_tip;
    private ProgressBar progress_bar;
    private LinearLayout customLayout;

    // 选中的设计师等级
    private int designerLevelIndex = -1;
    /**
     * The checkbox that is currently checked, kept so that checking another row can uncheck it;
     * reset to null whenever the picker is rebuilt.
     */
    private CheckBox selectedCheckBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.buy_fragment, container, false);
        initView();
        return layout;
    }

    /**
     * Only finds views and starts the designer-level request. The adapter, header and refresh
     * listener are set up later in onSuccess, so until that request succeeds the list has no
     * adapter.
     */
    private void initView() {
        helper = new BuyHelper();
        mSwipeRefreshLayout = (SwipeRefreshLayout) getViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setProgressViewOffset(false, ViewUtils.getPixels(10), ViewUtils.getPixels(184));
        mRecyclerView = (IndexObservableRecyclerView) getViewById(R.id.recycler_view);
        progress_bar = (ProgressBar) getViewById(cn.wildfirechat.push.R.id.progress_bar);
        error_tip = (TextView) getViewById(R.id.error_tip);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //定制部分
        loadZnmCustom();
    }

    // 定制栏与铺底图
    LinearLayout headers;

    /**
     * Builds the list header, a new adapter, and the load-more and refresh listeners. It runs
     * after each designer-level success, so every refresh replaces all of them, and the old header
     * must already have been removed.
     */
    private void initRecycleView() {
        View view = new View(getActivity());
        // Blank spacer one action bar high, which pushes the custom layout down by that height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material)));
        headers = new LinearLayout(getActivity());
        headers.setOrientation(LinearLayout.VERTICAL);
        headers.addView(view);
        headers.addView(customLayout);
        headers.addView(helper.initCustomHint(getActivity()));
        // Headers are added to the recycler view itself, outside this adapter, so adapter
        // positions below index straight into the product list.
        mRecyclerView.addHeaderView(0, headers);
        mRecyclerView.setScrollViewCallbacks(this);

        reCycleAdapter = new BaseRecycleAdapter<Product>(getActivity(), null) {

            @Override
            public int getItemCount() {
                // Zero while no product page has arrived, so the adapter can be attached before
                // any data loads.
                return buy != null && buy.getProducts() != null ? buy.getProducts().size() : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
                return new ItemViewHolder(new DiscoveryCardView(mContext));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                if (buy.getProducts() != null) {
                    // Each product is cast to IFindItemVO for the card and, on click, to
                    // Parcelable for the detail screen.
                    IFindItemVO partItem = (IFindItemVO) buy.getProducts().get(position);
                    ((ItemViewHolder) holder).mDiscoveryItemView.setData(partItem);
                    // The listener is replaced on every bind and reads the product at click time,
                    // so a recycled card opens the product it currently shows.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BuyFragment.this.getActivity(), ProductDetailAcrivity.class);
                            intent.putExtra(ProductDetailAcrivity.PRODUCT, (Parcelable) buy.getProducts().get(position));
                            startActivity(intent);
                        }
                    });
                }
            }

            class ItemViewHolder extends RecyclerView.ViewHolder {
                private DiscoveryCardView mDiscoveryItemView;

                public ItemViewHolder(View itemView) {
                    super(itemView);
                    mDiscoveryItemView = (DiscoveryCardView) itemView;
                }
            }
        };
        mRecyclerView.setAdapter(reCycleAdapter);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setLoadMoreCallback(new BaseRecyclerView.LoadMoreCallback() {
            @Override
            public void loadMore() {
                // The offset is the number of products already held, e.g. 20 loaded gives offset
                // 20, or 0 before the first page. The result returns under MORE_PRODUCT.
                HttpTask task = HttpTask.optTask(MORE_PRODUCT,
                        "httpGet", IndexBuy.class, taskListener,
                        "https://api.travelapp.example/v2/products/market_products.json?offset=" + (buy != null && buy.getProducts() != null ? buy.getProducts().size() + "" : "0"));
                BrinenexApplication.app.addTask(task);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the next product load as FRESH, then restarts from the designer-level
                // request, as the first load does.
                isRefresh = true;
                loadZnmCustom();
            }
        });
    }

    private void loadData(boolean isRefresh) {
        // The first page always uses the same request; only the task id differs, and it decides in
        // onSuccess whether the refresh spinner is stopped.
        HttpTask task = HttpTask.optTask(isRefresh ? FRESH : GET_BUYDATA,
                "httpGet", IndexBuy.class, taskListener,
                "https://api.travelapp.example/v2/products/market.json");
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onSuccess(BaseTask task, Object object) {
        // Any success, including a page append, hides the error tip and progress bar and shows the
        // list again.
        progress_bar.setVisibility(View.GONE);
        error_tip.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        switch (task.id) {
            // No break: a refresh result stops the spinner and then falls through to replace the
            // product data, as a first load does.
            case FRESH:
                mSwipeRefreshLayout.setRefreshing(false);
            case GET_BUYDATA:
                // Replaces rather than merges, so a refresh discards any appended pages.
                buy = (IndexBuy) object;
                reCycleAdapter.notifyDataSetChanged();
                break;
            case MORE_PRODUCT:
                IndexBuy temp = (IndexBuy) object;
                if (temp != null && temp.getProducts() != null) {
                    // A page that arrives before the first page is dropped, because there is no
                    // list to append it to.
                    if (buy != null && buy.getProducts() != null) {
                        buy.getProducts().addAll(temp.getProducts());
                        reCycleAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared whether or not anything was appended, so the list can request again.
                mRecyclerView.setLoadingMore(false);
                break;
            case CUSTOM:
                // The old header is removed first; otherwise each refresh would stack another
                // header.
                if (headers != null) {
                    mRecyclerView.removeHeaderView(headers);
                }
                CustomDesignerLevel level = (CustomDesignerLevel) object;
                // The parsed designer levels are also cached in ACache under the key
                // designer_level.
                ACache.get(BrinenexApplication.app).put("designer_level", level);
                // The selection is cleared because the checkboxes below are newly built and the
                // old ones leave the screen.
                designerLevelIndex = -1;
                selectedCheckBox = null;
                customLayout = initCustomView(level);
                initRecycleView();
                // Products load only after the header is rebuilt; isRefresh chooses FRESH or
                // GET_BUYDATA.
                loadData(isRefresh);
                break;
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.setLoadingMore(false);
        progress_bar.setVisibility(View.GONE);
        error_tip.setVisibility(View.VISIBLE);
        error_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_tip.setVisibility(View.GONE);
                progress_bar.setVisibility(View.VISIBLE);
                loadZnmCustom();
            }
        });
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Inflates the designer-level picker, wires its two links and its submit button, and adds one
     * checkable row per designer type. It assigns customLayout itself before returning it.
     */
    private LinearLayout initCustomView(final CustomDesignerLevel designerLevel) {
        customLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.znm_custom_designer_level, null);
        TextView customService = (TextView) customLayout.findViewById(R.id.customized_service_text);
        String string = customService.getText().toString();
        // Underlines the whole label text so it reads as a link.
        SpannableStringUtils.setUnderlineSpan(customService, string, 0, string.length());
        customService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, "http://m.tripguide.example/order/#/order");
                intent.putExtra(WebViewActivity.TITLE, "行程向导订单");
                intent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
                BuyFragment.this.startActivity(intent);
            }
        });
        TextView aboutCustom = (TextView) customLayout.findViewById(R.id.tv_customized_service);
        String about = aboutCustom.getText().toString();
        SpannableStringUtils.setUnderlineSpan(aboutCustom, about, 0, about.length());
        aboutCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens when the response carried no about page.
                if (designerLevel == null || designerLevel.getData() == null || TextUtils.isEmpty(designerLevel.getData().getZnm_about())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, designerLevel.getData().getZnm_about());
                intent.putExtra(WebViewActivity.TITLE, "定制服务");
                intent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
                BuyFragment.this.startActivity(intent);
            }
        });
        TextView customizedText = (TextView) customLayout.findViewById(R.id.customized_text);
        customizedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs a network connection and a chosen level. The chosen level's
                // list index is what SubmitRequirementActivity.enter receives.
                if (NetUtil.detect(getActivity())) {
                    if (designerLevelIndex == -1) {
                        Toast.show("请先选择设计师等级");
                    } else {
                        SubmitRequirementActivity.enter(getActivity(), designerLevelIndex);
                    }
                } else {
                    Toast.show("请先连接网络");
                }
            }
        });
        LinearLayout designerLevelLayout = (LinearLayout) customLayout.findViewById(R.id.designer_info_layout);
        if (designerLevel != null) {
            // Clears any rows the layout was inflated with before adding one row per designer
            // type.
            designerLevelLayout.removeAllViews();
            for (final CustomDesignerLevel.DesignerType designerType : designerLevel.getData().getDesigner_type()) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.znm_item_designer_level_layout, null);
                SimpleDraweeView levelIcon = (SimpleDraweeView) v.findViewById(R.id.designer_level_icon);
                levelIcon.setImageURI(Uri.parse(designerType.getIcon1()));
                TextView levelNameText = (TextView) v.findViewById(R.id.designer_level_name_text);
                levelNameText.setText(designerType.getDesigner_title());

                TextView levelPriceText = (TextView) v.findViewById(R.id.designer_level_price_text);
                levelPriceText.setText(FormatterUtils.formatPrice(designerType.getService_price()));
                final TextView levelDescText = (TextView) v.findViewById(R.id.designer_level_desc_text);
                final CheckBox checkBox = (CheckBox) v.findViewById(R.id.designer_level_checkbox);
                levelDescText.setText(designerType.getContent());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row toggles its checkbox, which runs the
                        // listener below.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
                // Makes the rows a single choice. Checking B while A is checked calls
                // A.setChecked(false): A's listener sets the index to -1 and hides A's text. Then
                // B's listener records B and sets the index to B's position, e.g. 1 for the second
                // type.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            if (selectedCheckBox != null && !checkBox.equals(selectedCheckBox)) {
                                selectedCheckBox.setChecked(false);
                            }
                            selectedCheckBox = checkBox;
                            levelDescText.setVisibility(View.VISIBLE);
                            // indexOf returns the first equal entry, so the index follows the
                            // order of getDesigner_type().
                            designerLevelIndex = designerLevel.getData().getDesigner_type().indexOf(designerType);
                        } else {
                            designerLevelIndex = -1;
                            levelDescText.setVisibility(View.GONE);
                        }
                    }
                });
                designerLevelLayout.addView(v);
                // The cast works because addView has just given the row default LinearLayout
                // params. The row was inflated without a parent, so reading its params before
                // addView would return null.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                params.height = ViewUtils.getPixels(80);
                v.setLayoutParams(params);
            }
        }

        return customLayout;
    }

    /**
     * Required by ObservableScrollViewCallbacks; touch down and up need no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onResume() {
        // Reapplies the offset stored in the parent InspirationFragment by scrolling the list by
        // that amount, truncated from float to int.
        super.onResume();
        mRecyclerView.smoothScrollBy(0, (int) ((InspirationFragment) getParentFragment()).getScrollY());
    }

    /**
     * Scrolls the list toward the top by dy pixels when dy is positive, since the sign is flipped.
     */
    public void scrollRecycleView(float dy) {
        mRecyclerView.scrollBy(0, (int) -dy);
    }

    /**
     * Scroll state used by onScrollChanged: y is the scroll position when a gesture began,
     * translationy is how far the bar was hidden at that moment, and lastY is the previous
     * position. If the position falls below lastY (scrolling back up), the add button is shown;
     * otherwise it is hidden.
     */
    int y = 0;
    float translationy = 0;
    int lastY = 0;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Any exception, such as a null activity, is printed and that scroll step is skipped.
        try {
            View view = getActivity().findViewById(R.id.home_bar_group);
            // The first event of a gesture only records a baseline, so later offsets are measured
            // from it.
            if (firstScroll) {
                y = scrollY;
                lastY = scrollY;
                translationy = -ViewHelper.getTranslationY(view);
                Logger.w("translationy >", "translationy:" + translationy);
            } else {
                // 显示/隐藏新增按钮
                if (scrollY < lastY) {
                    ((HomeActivity) getActivity()).animShowAddIcon();
                } else {
                    ((HomeActivity) getActivity()).animHideAddIcon();
                }
                lastY = scrollY;
                // The hidden distance is the baseline plus the travel since the gesture began,
                // clamped between 0 and the bar height. For example, with height 150 and baseline
                // 40, scrolling from 100 to 180 gives 40 + 80 = 120, and scrolling on to 300 gives
                // 240, clamped to 150.
                float d = scrollY - y;
                float dy = translationy + d;
                int max = view.getHeight();
                dy = dy > max ? max : dy;
                dy = dy < 0 ? 0 : dy;
                // Passed negated, so a hidden distance of 120 moves the bar up by 120.
                setTransaltion(-dy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the home bar and the parent's sliding tabs by the same offset, then stores that offset
     * in the parent for onResume to read.
     */
    public void setTransaltion(float y) {
        View home_bar_group = getActivity().findViewById(R.id.home_bar_group);
        View sliding_tabs = getParentFragment().getView().findViewById(R.id.sliding_tabs);
        ViewHelper.setTranslationY(sliding_tabs, y);
        ViewHelper.setTranslationY(home_bar_group, y);
        ((InspirationFragment) getParentFragment()).setScrollY(y);
    }

    private void loadZnmCustom() {
        // Every load cycle starts here; the response comes back to onSuccess or onFail under the
        // CUSTOM id.
        HttpTask task = new HttpTask(CUSTOM,
                "httpGet", CustomDesignerLevel.class, taskListener,
                "https://api.tripguide.example/v3/custom/tripInvite?");
        task.setZNM(true);
        task.httpmodel = BaseTask.HTTPMODEL.String;
        BrinenexApplication.app.addTask(task);
    }
}
