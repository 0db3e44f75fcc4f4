/*
 * Shows one order's details and drives its payment and cancellation. The order arrives as a
 * Parcelable extra: a just-created order is drawn at once, and any other order is fetched again by
 * id and drawn when the response reaches onSuccess. initView works out the 30-minute payment
 * window, then hands the order to OrderDetailHelper, which builds the screen and reads the
 * countdown back through getWaitMin and getWaitSeccends. Pay and cancel clicks queue HTTP tasks,
 * and onSuccess routes each response by the type of its parsed result. The payment screen's
 * outcome comes back through onActivityResult into showMsg.
 */
package com.jalrarex.brinenex.moudles.order;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.app_order_info.AppOrderInfo;
import com.jalrarex.brinenex.model.app_order_info.Section;
import com.jalrarex.brinenex.model.getCharge.GetCharge;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.model.orderDetail.OrderDetail;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.order.views.NotifyTextView;
import com.jalrarex.brinenex.moudles.order.views.OrderSuccessDialog;
import com.jalrarex.brinenex.moudles.product.CustomerPresenter;
import com.jalrarex.brinenex.util.OrdersAcsUtil;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * 新的订单详情的形式
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Key for the Parcelable Order, used both as an intent extra and as a saved-state key;
     * IS_CREATE likewise carries the flag that skips the initial fetch.
     */
    public static final String ORDER_DETAIL = "orderDetail";
    public static final String IS_CREATE = "isCreate";

    /**
     * Task ids 4096, 4097 and 4098 (1<<12 plus 0, 1 and 2). They only label the queued tasks,
     * since onSuccess picks its branch from the result type rather than the id.
     */
    private static final int ORDER_PAY = 1 << 12;
    private static final int GET_ORDER_INFO = 1 << 12 | 1;
    private static final int CANCEL = 1 << 12 | 2;

    /**
     * Current order. It is replaced whole when an OrderDetail response arrives, and it is written
     * to saved state so it survives recreation.
     */
    private Order order;
    private boolean isCreate = false;
    /**
     * Optional note from the intent, shown in R.id.mark only while the order is still pending
     * (status 0).
     */
    private String mark = "";
    private SlideUpMenuDialog dialog;
    /**
     * Rebuilt on every initView call and dropped in onDestroy.
     */
    private OrderDetailHelper helper;

    /**
     * Minutes left in the payment window, read by OrderDetailHelper to start its countdown. The
     * value only reflects the order after initView has run its status-0 branch; before that the
     * default 30 is returned.
     */
    public int getWaitMin() {
        return waitMin;
    }

    public int getWaitSeccends() {

        return waitSeccends;
    }

    /**
     * Defaults that stay in place when the order is not pending or its creation time cannot be
     * parsed.
     */
    private int waitMin = 30;
    private int waitSeccends = 0;


    /**
     * Chosen payment channel, true by default and switched only by the two option rows in onClick.
     * When false, the charge request adds wx=1.
     */
    private boolean isZfbChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        OrdersAcsUtil.add(this);
        setTitle("订单");
        // Intent extras are read first, then saved state overrides them key by key, so a key
        // missing from the bundle keeps the intent's value.
        if (getIntent() != null) {
            order = getIntent().getParcelableExtra(ORDER_DETAIL);
            isCreate = getIntent().getBooleanExtra(IS_CREATE, false);
            mark = getIntent().getStringExtra("mark");
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ORDER_DETAIL))
                order = savedInstanceState.getParcelable(ORDER_DETAIL);
            if (savedInstanceState.containsKey(IS_CREATE))
                isCreate = savedInstanceState.getBoolean(IS_CREATE);
            if (savedInstanceState.containsKey("mark"))
                mark = savedInstanceState.getString("mark");
        }

        // A freshly created order already carries everything needed, so it is drawn directly; any
        // other order is fetched again and drawn from onSuccess.
        if (!isCreate) {
            init();
        } else {
            initView();
        }
    }

    /**
     * Needs a non-null order for its id. Queues a GET for the order with the current user's auth
     * token. The OrderDetail result lands in onSuccess, which replaces order and calls initView; a
     * failure only clears the progress bar in onFail.
     */
    public void init() {
        onShowProgressBar();
        HttpTask task = HttpTask.optTask(GET_ORDER_INFO, "httpGet", OrderDetail.class, taskListener,
                "https://api.travel-orders.example/v2/orders/" + String.valueOf(order.getId()) + "?auth_token="
                        + BrinenexApplication.getUser_2().auth_token);
        BrinenexApplication.app.addTask(task);
    }


    public void initView() {
        try {
            if (order.getStatus() == 0) {
                if (!StringUtils.isEmpty(mark)) {
                    TextView tv = (TextView) getViewById(R.id.mark);
                    tv.setText(mark);
                }
                // A pending order can be paid for 30 minutes from createdAt, parsed in the
                // device's default zone. Example: an order created 12 min 30 s ago gives sInterval
                // 750000 ms, 1800000 - 750000 = 1050000, and integer division by 60000 yields
                // waitMin 17. At 30 minutes or more, the order is instead marked expired (status
                // 2) locally.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                TimeZone tz = TimeZone.getDefault();
                simpleDateFormat.setTimeZone(tz);
                Date date = simpleDateFormat.parse(order.getCreatedAt());
                long sInterval = System.currentTimeMillis() - date.getTime();
                if (sInterval >= 1000 * 60 * 30) {
                    order.setStatus(2);
                } else {
                    // The clamps keep waitMin within 0..30. If the device clock is 5 minutes
                    // behind createdAt, sInterval is -300000, the division gives 35, and the clamp
                    // brings it back to 30. Seconds are reset to 0 in this branch.
                    waitMin = (int) (1000 * 60 * 30 - sInterval) / (1000 * 60);
                    if (waitMin > 30) {
                        waitMin = 30;
                    }
                    if (waitMin < 0) {
                        waitMin = 0;
                    }
                    waitSeccends = 0;
                    if (waitSeccends > 60) {
                        waitSeccends = 60;
                    }
                    if (waitSeccends < 0) {
                        waitSeccends = 0;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure or a missing creation time is only logged. Rendering continues with
            // the current wait values and an unchanged status.
            e.printStackTrace();
        }
        // Must come after the status and wait time are settled, because the helper reads both
        // while building the bottom section.
        helper = new OrderDetailHelper(this, order, viewCache);
        helper.init();
        // The toolbar's custom view is a right-aligned menu. Tapping it opens the customer dialog
        // for the first section in the order that has a product, and does nothing if no section
        // has one.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        View menu = getLayoutInflater().inflate(R.layout.order_write_menu, null);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOver = false;
                for (AppOrderInfo temp : order.getAppOrderInfo()) {
                    for (Section section : temp.getSections()) {
                        if (section.getProduct() != null) {
                            // isOver carries the inner break out to the outer loop, so only the
                            // first product found is used.
                            isOver = true;
                            Product product = new Product();
                            product.setProductId(section.getProduct().getProduct().getProductId());
                            product.setTitle(section.getProduct().getProduct().getTitle());
                            CustomerPresenter.showDialog(dialog, OrderDetailActivity.this, product);
                            break;
                        }
                    }
                    if (isOver) {
                        break;
                    }
                }
            }
        });
        getSupportActionBar().setCustomView(menu, lp);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation: a paid order (status 3) opens MyOrdersActivity before this screen
        // finishes; other statuses just finish.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (order.getStatus() == 3) {
                    Intent intent = new Intent(this, MyOrdersActivity.class);
                    startActivity(intent);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mark is saved only when non-empty, which matches the containsKey checks in onCreate.
        outState.putParcelable(ORDER_DETAIL, order);
        outState.putBoolean(IS_CREATE, isCreate);
        if (!StringUtils.isEmpty(mark)) {
            outState.putString("mark", mark);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        // Only dismisses the progress bar after the base handling; the order and the screen are
        // left as they were.
        super.onFail(task, e);
        onDismissProgressBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two payment rows act as a pair: each click sets isZfbChecked and swaps the
            // checked and unchecked images.
            case R.id.wx_checked:
                isZfbChecked = false;
                viewCache.setImageOrBackgroundRes(R.id.wx_check, R.drawable.destination_add_checked);
                viewCache.setImageOrBackgroundRes(R.id.zfb_check, R.drawable.destination_add_unchecked);
                break;
            case R.id.zfb_checked:
                isZfbChecked = true;
                viewCache.setImageOrBackgroundRes(R.id.zfb_check, R.drawable.destination_add_checked);
                viewCache.setImageOrBackgroundRes(R.id.wx_check, R.drawable.destination_add_unchecked);
                break;
            // Requests a charge for this order. The GetCharge reply is handled in onSuccess, which
            // opens the payment screen.
            case R.id.submit:
                onShowProgressBar();
                String chargeUrl = "https://api.travel-orders.example/v2/orders/pay?id=" + order.getId()
                        + "&live=1"
                        + (isZfbChecked ? "" : "&wx=1")
                        + "&auth_token="
                        + BrinenexApplication.getUser_2().auth_token;
                HttpTask task = HttpTask.optTask(ORDER_PAY, "httpGet", GetCharge.class, taskListener, chargeUrl);
                BrinenexApplication.app.addTask(task);
                break;
            case R.id.cancel:
                // Cancellation asks for confirmation first. The confirmed request expects an
                // OrderDetail reply, so onSuccess redraws the screen with the returned order.
                new AlertDialog.Builder(this)
                        .setTitle("是否取消该订单？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onShowProgressBar();
                                HttpTask ptask = HttpTask.optTask(CANCEL, "httpGet", OrderDetail.class, taskListener,
                                        "https://api.travel-orders.example/v2/orders/cancel?id=" + String.valueOf(order.getId()));
                                BrinenexApplication.app.addTask(ptask);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object data) {
        // Dispatches on the parsed type rather than the task id: GetCharge comes from ORDER_PAY,
        // and OrderDetail comes from either GET_ORDER_INFO or CANCEL.
        super.onSuccess(task, data);
        onDismissProgressBar();
        if (data instanceof GetCharge) {
            GetCharge getCharge = (GetCharge) data;
            Intent intent = new Intent();
            String packageName = getPackageName();
            // The payment screen is addressed by class name inside this app's own package. The
            // charge is passed to it as a JSON string made by Jackson; if serialization fails, the
            // error is only logged and nothing opens.
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            try {
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", new ObjectMapper().writeValueAsString(getCharge.getCharge()));
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        } else if (data instanceof OrderDetail) {
            OrderDetail orderDetail = (OrderDetail) data;
            order = orderDetail.getOrder();
            initView();
        }
    }

    /**
     * Request code for the payment screen. Results with any other code, or with a non-OK result,
     * are ignored.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            // The payment screen reports its outcome in the pay_result string extra, which showMsg
            // maps.
            String result = data.getExtras().getString("pay_result");
            showMsg(result);
        }
    }

    /**
     * Not cancelable, so the back key does not dismiss it.
     */
    public void showSuccessDialog(String text) {
        OrderSuccessDialog successDialog = new OrderSuccessDialog(this, order, text);
        successDialog.setCancelable(false);
        successDialog.show();

    }

    /**
     * @param msg success, fail, cancel, invalid
     */
    public void showMsg(String msg) {
        // Maps the result string to 0..3, and anything else to -1. Only success changes the
        // screen: it shows the final progress marks, hides the payment and preview areas and opens
        // the success dialog. Every other value, known or not, shows the same failure toast, and
        // order's status is not changed here.
        int type = -1;
        switch (msg) {
            case "success":
                type = 0;
                break;
            case "fail":
                type = 1;
                break;
            case "cancel":
                type = 2;
                break;
            case "invalid":
                type = 3;
                break;
        }
        switch (type) {
            case 0:
                getViewById(R.id.success_green_line2).setVisibility(View.VISIBLE);
                getViewById(R.id.success_green_bar3).setVisibility(View.VISIBLE);
                ((NotifyTextView) getViewById(R.id.order_notify_txt)).setSuccessText("预订成功！");
                viewCache.setTextColor(R.id.order_status_paid, R.color.common_green);
                findViewById(R.id.pay_item).setVisibility(View.GONE);
                findViewById(R.id.bottom_preview).setVisibility(View.GONE);
                showSuccessDialog("支付成功！");
                break;
            case 1:
                Toast.show("支付未成功！");
                break;
            case 2:
                Toast.show("支付未成功！");
                break;
            case 3:
                Toast.show("支付未成功！");
                break;
            default:
                Toast.show("支付未成功！");
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with the OrdersAcsUtil.add call in onCreate.
        OrdersAcsUtil.remove(this);
        helper = null;
        super.onDestroy();
    }
}
