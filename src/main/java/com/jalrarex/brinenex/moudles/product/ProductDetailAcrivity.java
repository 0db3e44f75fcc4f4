/*
 * Shows a product's web page in the inherited WebView, with a native bottom area that is either a
 * designer card for route products (URL containing "activities/template") or a price and unit bar.
 * The product comes from the intent extra or saved state. If it is still null, it is fetched by
 * vendor and product_id (task 201), which then always queues the designer lookup (task 200).
 * Whenever task 200 runs, initView then initData wait until it succeeds or fails, because both
 * need isRoute, product and designerInfo set. Task 202 fetches city data for the customize flow,
 * and isClicked blocks duplicate 202 requests while one is pending.
 */
package com.jalrarex.brinenex.moudles.product;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.allProduct.DesignerInfo;
import com.jalrarex.brinenex.model.allProduct.GetProduct;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.model.SynCity;
import com.jalrarex.brinenex.moudles.custom.view.CustomerServiceDialog;
import com.jalrarex.brinenex.moudles.order.ComboAndCalendarActivity;
import com.jalrarex.brinenex.moudles.order.OrderWriteActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.util.OrdersAcsUtil;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

/**
 * Task ids shared with onSuccess and onFail: 200 is the designer lookup, 201 the product fetch by
 * id, and 202 the city lookup for customizing.
 */
public class ProductDetailAcrivity extends BaseWebViewActivity {

    public static final String PRODUCT = ProductDetailAcrivity.class.getName() + "_product";

    private Product product;

    private ProgressBar mProgressBar;

    /**
     * Decides which bottom area initView builds; it must be set before initView runs.
     */
    private boolean isRoute = false;


    private View productInfoLayout;

    // 路线相关
    private View designerInfoLayout;
    private SimpleDraweeView designerIcon;
    private TextView designerNameText;
    private TextView designerLevelText;
    private RatingBar commentRatingBar;
    private TextView designerCommentText;
    private TextView customerServiceText;
    private Button inviteCustomizeButton;

    private SlideUpMenuDialog dialog;

    /**
     * Stays null if the designer lookup fails or returns another type; every use checks for null.
     */
    private DesignerInfo.DesignerDetailInfo designerInfo;
    private String vendor;
    private String product_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        OrdersAcsUtil.add(this);
        if (getIntent().hasExtra(PRODUCT)) {
            // Saved state below takes precedence over this extra when the activity is recreated.
            product = getIntent().getParcelableExtra(PRODUCT);
        }

        if (savedInstanceState != null) {
            // Replaces the intent value even with null, which sends a recreated activity down the
            // fetch-by-id branch.
            product = savedInstanceState.getParcelable(PRODUCT);
        }
        setTitle("产品详情");
        if (product != null) {
            // Route products defer view setup until the designer lookup returns; other products
            // build their views at once.
            if (product.getUrl() != null && product.getUrl().contains("activities/template")) {
                isRoute = true;
                onShowProgressBar();
                HttpTask task = HttpTask.optTask(200, "httpGet", DesignerInfo.class, taskListener, "https://api.travel-partner.example/v3/place/cfbProduct?product_id=" + product.getProductId());
                task.setZNM(true);
                BrinenexApplication.app.addTask(task);
            } else {
                initView();
                initData();
            }
        } else {
            onShowProgressBar();
            vendor = getIntent().getStringExtra("vendor");
            product_id = getIntent().getStringExtra("product_id");
            // Without a logged-in user, an empty auth_token value is appended.
            HttpTask task = HttpTask.optTask(201, "httpGet", GetProduct.class, taskListener, "https://api.trip-app.example/v2/products/search_by_id?vendor=" + vendor + "&product_id=" + product_id + "&auth_token=" + (BrinenexApplication.getUser_2() != null ? BrinenexApplication.getUser_2().auth_token : ""));
            BrinenexApplication.app.addTask(task);
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        onDismissProgressBar();
        if (task.id == 200) {
            // Any other result type leaves designerInfo null, so the route views are bound but
            // left unfilled.
            if (result instanceof DesignerInfo) {
                DesignerInfo info = (DesignerInfo) result;
                designerInfo = info.data;
            }
            initView();
            initData();
        } else if (task.id == 201) {
            // The product is replaced before task 200 is queued. isRoute is set here from the
            // product URL, as in onCreate.
            GetProduct getProduct = (GetProduct) result;
            product = getProduct.getData();
            // onCreate skipped the route check on this path, so it is done here once the product
            // exists.
            isRoute = product.getUrl() != null && product.getUrl().contains("activities/template");
            // Queued whatever isRoute is, so on this path even non-route products wait for task
            // 200 before their views are built.
            HttpTask designerTask = HttpTask.optTask(200, "httpGet", DesignerInfo.class, taskListener, "https://api.travel-partner.example/v3/place/cfbProduct?product_id=" + product.getProductId());
            designerTask.setZNM(true);
            BrinenexApplication.app.addTask(designerTask);
        } else if (task.id == 202) {
            // A null or wrongly typed result falls back to the customize screen without city data.
            if (result != null && result instanceof SynCity) {
                enterCustomize((SynCity)result);
            } else {
                enterCustomize(null);
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        onDismissProgressBar();
        // A failed designer lookup still shows the page, just without designer details.
        if (task.id == 200) {
            initView();
            initData();
        }
        if (task.id == 202) {
            // Re-enables the customize button after a failed city lookup.
            isClicked = false;
        }
        Toast.show("请检查网络连接~");
    }

    /**
     * Needs product non-null and isRoute already decided; in the non-route branch it also fills in
     * the price and unit.
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.common_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.web_view_activity_progressbar);
        mProgressBar.setProgress(0);

        designerInfoLayout = findViewById(R.id.designer_info_layout);
        productInfoLayout = findViewById(R.id.product_info_layout);

        if (isRoute) {
            designerIcon = (SimpleDraweeView) findViewById(R.id.designer_icon);
            designerNameText = (TextView) findViewById(R.id.designer_name_text);
            designerLevelText = (TextView) findViewById(R.id.designer_level_text);
            commentRatingBar = (RatingBar) findViewById(R.id.comment_rating_bar);
            designerCommentText = (TextView) findViewById(R.id.designer_comment_text);
            customerServiceText = (TextView) findViewById(R.id.customer_service_text);
            inviteCustomizeButton = (Button) findViewById(R.id.invite_customize_button);
            // Route-only listeners; onClick handles these ids along with others.
            customerServiceText.setOnClickListener(this);
            inviteCustomizeButton.setOnClickListener(this);
            designerInfoLayout.setOnClickListener(this);
        } else {
            designerInfoLayout.setVisibility(View.GONE);
            productInfoLayout.setVisibility(View.VISIBLE);
            // Appending an empty string turns the price into text whatever its numeric type.
            viewCache.setText(R.id.item_price, product.getPrice() + "");
            viewCache.setText(R.id.mark, product.getUnit());
        }
    }

    private void initData() {
        // Reloads the page on every call, including each refreshData.
        setWebViewData(product.getUrl());
        if (isRoute) {
            if (designerInfo != null) {
                designerIcon.setImageURI(Uri.parse(designerInfo.image));
                designerNameText.setText(designerInfo.name);
                designerLevelText.setText("(" + designerInfo.level_name + ")");
                designerCommentText.setText(designerInfo.appraise_num + "条评论");
                // The star average arrives as a string and is converted to a float for the rating
                // bar.
                commentRatingBar.setRating(ConvertUtils.stringToFloat(designerInfo.avg_star_num));
                // Underlines characters 0 to 2, which cover the two-character label exactly.
                SpannableStringUtils.setUnderlineSpan(customerServiceText, "客服", 0, 2);
            }
        }
    }


    @Override
    public void refreshData() {
        super.refreshData();
        // Refresh reloads the URL and, for route products, refills the designer card.
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Storing the product lets a recreated activity skip the network fetch.
        outState.putParcelable(PRODUCT, product);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void progressChanged(WebView webView, int newProgress) {
        // A value of 100 hides the bar; any other value, e.g. 40, shows it at 40.
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with OrdersAcsUtil.add in onCreate.
        OrdersAcsUtil.remove(this);
        super.onDestroy();
    }

    RepostDialog mRepostDialog;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs repeatedly, so the menu is inflated only once to avoid
        // duplicate items.
        if (menu.findItem(R.id.album_last_menu_id) == null)
            getMenuInflater().inflate(R.menu.album_last, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu does nothing until a product has loaded.
        if (item.getItemId() == R.id.album_last_menu_id && product != null) {
            // The dialog is created once and reused, but its content is reset from the current
            // product on every tap.
            if (mRepostDialog == null)
                mRepostDialog = new RepostDialog(this, 5);
            mRepostDialog.setUrl(product.getUrl());
            mRepostDialog.setUserLoginCallback(new UserLoginCallback() {
                @Override
                public void login() {
                    showLoginDialog(new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object object) {
                        }

                        @Override
                        public void success(Object object) {
                            // After a successful login from the share dialog, the repost continues
                            // without a second tap.
                            if (mRepostDialog != null)
                                mRepostDialog.repostToBrinenex();
                        }

                        @Override
                        public void cancel(Object object) {
                        }
                    });
                }
            });
            mRepostDialog.setImageUrl(product.getImage());
            mRepostDialog.setTitleUrl(product.getUrl());
            mRepostDialog.setTitle(product.getTitle());
            mRepostDialog.setText(product.getTitle());
            mRepostDialog.setSite("出发吧-旅行计划");
            mRepostDialog.setSiteUrl(product.getUrl());
            mRepostDialog.show();
        }
        // Always passes the item to the superclass, even after the share dialog has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.designer_info_layout:
                // Taps on the card do nothing until designer data has loaded.
                if (designerInfo != null) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, "https://shop.travel-partner.example/personal/" + designerInfo.designer_id);
                    startActivity(intent);
                }
                break;
            case R.id.customer_service_text:
            // Both ids open the same customer service dialog.
            case R.id.zixun:
                CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog(this);
                customerServiceDialog.show();
                break;
            case R.id.invite_customize_button:
                // The customize flow needs a logged-in user; otherwise it resumes after a
                // successful login.
                if (BrinenexApplication.getUser_2() != null) {
                    getDestinationInfo();
                } else {
                    LoginDialog.login(this, null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object o) {
                        }

                        @Override
                        public void success(Object o) {
                            getDestinationInfo();
                        }

                        @Override
                        public void cancel(Object o) {

                        }
                    });
                }
                break;
            case R.id.submit:
                if (BrinenexApplication.getUser_2() != null) {
                    // Calling equals on the literal also treats a null vendor as "not youyou",
                    // which leads to ComboAndCalendarActivity.
                    if (!"youyou" .equals(product.getVendor())) {

                        Intent intent = new Intent(v.getContext(), ComboAndCalendarActivity.class);
                        intent.putExtra("product", product);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), OrderWriteActivity.class);
                        intent.putExtra("product", product);
                        startActivity(intent);

                    }

                } else {
                    LoginDialog.login(this, null, new LoginDialog.LoginCallBack() {

                        @Override
                        public void start(Object callBackObj) {
                        }

                        @Override
                        public void success(Object o) {
                            // Repeats the vendor routing from the logged-in branch once login
                            // succeeds.
                            if (!"youyou" .equals(product.getVendor())) {
                                Intent intent = new Intent(v.getContext(), ComboAndCalendarActivity.class);
                                intent.putExtra("product", product);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(v.getContext(), OrderWriteActivity.class);
                                intent.putExtra("product", product);
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void cancel(Object o) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * With non-empty city data, builds a DestinationBean carrying the product name and designer
     * id. Otherwise it enters with just the designer id, or an empty string. Both ways it clears
     * isClicked so the button works again.
     */
    private void enterCustomize(SynCity synCity) {
        if (synCity != null && !ListUtils.isEmpty(synCity.data)) {
            DestinationBean destinationBean = new DestinationBean();
            destinationBean.setData(synCity.getData());
            destinationBean.routeInfo = new HomeDataBean.RouteInfoBean(product.getName());
            if (designerInfo != null) {
                destinationBean.designer_id = designerInfo.designer_id;
            }
            SubmitRequirementActivity.enter(this, destinationBean);
        } else {
            SubmitRequirementActivity.enter(this, designerInfo != null ? designerInfo.designer_id : "", "");
        }

        isClicked = false;
    }

    /**
     * True from the moment a city request is queued until enterCustomize or onFail clears it.
     */
    private boolean isClicked = false;

    /**
     * With no designer cities it skips the request and opens the customize screen directly.
     */
    private void getDestinationInfo() {
        if (designerInfo != null && !ListUtils.isEmpty(designerInfo.citys)) {
            if (!isClicked) {
                isClicked = true;

                HttpTask task = new HttpTask(202, "httpGet", SynCity.class, taskListener, "https://api.travel-partner.example/v3/place/cfbCitys?");
                task.setZNM(true);
                // Joins the city names with commas, e.g. two cities A and B give "A,B,", which
                // becomes "A,B" after the trailing comma is removed below.
                StringBuilder stringBuilder = new StringBuilder();
                for (DesignerInfo.CitysBean citysBean : designerInfo.citys) {
                    stringBuilder.append(citysBean.name_cn);
                    stringBuilder.append(",");
                }
                // The list is non-empty here, so at least one trailing comma exists to remove.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                task.addParam("keywords", stringBuilder.toString());
                BrinenexApplication.app.addTask(task);
            }
        } else {
            enterCustomize(null);
        }
    }
}
