/*
 * Shows the order-filling screen for one product. It takes the product and, optionally, a ready
 * OrderWriteInfo from the launching intent, and fetches the form from the server when none is
 * given. OrderWriteHelper renders the form, receives contact and voucher choices and submits; this
 * activity routes clicks, picker results and network callbacks to it. A successful creation stores
 * the returned Order, bumps a saved order counter and opens OrderDetailActivity. The helper is
 * built in onCreate before init and is nulled in finish and onDestroy, so later callbacks check it
 * before use.
 */
package com.jalrarex.brinenex.moudles.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.contactList.Contact;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.model.orderDetail.OrderDetail;
import com.jalrarex.brinenex.model.orderWriteInfo.OrderWriteInfo;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.contact.ContactActivity;
import com.jalrarex.brinenex.moudles.fund.VoucherActivity;
import com.jalrarex.brinenex.moudles.product.CustomerPresenter;
import com.jalrarex.brinenex.util.OrdersAcsUtil;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.wiget.ObScrollView;

/**
 * 填写订单时的订单详情界面<br/>
 */
public class OrderWriteActivity extends BaseActivity {

    /**
     * Extra and saved-state keys; ORDER is used only for saved state here, holding the order
     * returned by a successful creation.
     */
    public static final String PRODUCT = "product";
    public static final String ORDER_WRITE_INFO = "order_write_info";
    public static final String ORDER = "order";

    /**
     * Task ids for the form fetch and for order creation; onFail tells them apart by id.
     */
    private static final int GET_FORM = 4096;
    private static final int CREATE_ORDER = 4097;
    /**
     * Request code for the contact picker, passed on to the helper together with the chosen
     * contact.
     */
    public static final int GET_CONTACT = 1;

    private Product product;
    private OrderWriteInfo info;
    private OrderWriteHelper helper;
    private Order order;
    private SlideUpMenuDialog dialog;

    /**
     * Id of the last contact picked, -1 until onActivityResult receives one.
     */
    private int contact_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with OrdersAcsUtil; finish and onDestroy remove it again.
        OrdersAcsUtil.add(this);
        setContentView(R.layout.order_write_new);
        if (getIntent().hasExtra(PRODUCT)) {
            product = getIntent().getParcelableExtra(PRODUCT);
        }
        if (getIntent().hasExtra(ORDER_WRITE_INFO)) {
            info = getIntent().getParcelableExtra(ORDER_WRITE_INFO);
        }

        // Saved state is read after the intent, so a restored product replaces the intent's one,
        // and the order from an earlier successful creation comes back.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PRODUCT)) {
                product = savedInstanceState.getParcelable(PRODUCT);
            }
            if (savedInstanceState.containsKey(ORDER)) {
                order = savedInstanceState.getParcelable(ORDER);
            }
        }
        // The helper needs the product before init, because init may render the form at once.
        helper = new OrderWriteHelper(this);
        helper.setProduct(product);
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (product != null) {
            outState.putParcelable(PRODUCT, product);
        }
        if (order != null) {
            outState.putParcelable(ORDER, order);
        }
        super.onSaveInstanceState(outState);
    }

    private void init() {
        ObScrollView obScrollView = getViewById(R.id.scroll);
        obScrollView.setListener(new ObScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Scrolling hides the keyboard only while the window's soft input mode is
                // SOFT_INPUT_STATE_UNSPECIFIED; helper is checked because finish and onDestroy
                // null it.
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    if (helper != null) {
                        helper.hideSoftInput();
                    }
                }
            }
        });
        setTitle("订单详情");
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        // Custom action-bar view; its clicks reach onClick below because this activity is its
        // listener.
        View menuView = getLayoutInflater().inflate(R.layout.order_write_menu, null);
        menuView.setOnClickListener(this);
        getSupportActionBar().setCustomView(menuView, lp);
        /**
         * 是否需要加载数据？
         */
        if (info != null) {
            // A form passed in the intent is rendered directly and no request is made.
            initOrderWrite(info);
        } else {
            loadData();//加载数据
        }

    }

    private void loadData() {
        onShowProgressBar();
        // The form request names the product's vendor and product id with discount=1; the GET_FORM
        // id lets onFail treat a failure as retryable.
        String url = "https://api.travelapp.example/v2/products/form?vendor=" + product.getVendor()
                + "&product_id=" + product.getProductId() + "&discount=1";
        HttpTask task = HttpTask.optTask(GET_FORM, "httpGet", OrderWriteInfo.class, taskListener, url);
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        onDismissProgressBar();
        if (task.id == CREATE_ORDER) {
            Toast.show("创建订单失败！");
        } else {
            Toast.show("网络似乎出了点小问题，请点击屏幕重新加载界面！");
            // Any failure other than order creation, such as the form fetch, reveals the retry
            // button, which onSuccess hides again.
            findViewById(R.id.retry_btn).setVisibility(View.VISIBLE);
        }
    }

    private void initOrderWrite(OrderWriteInfo info) {
        // Rendering errors are printed and swallowed, leaving the screen partly filled rather than
        // crashing the activity.
        try {
            helper.initOrderWrite(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        onDismissProgressBar();
        findViewById(R.id.retry_btn).setVisibility(View.GONE);
        // Results are told apart by type: an OrderWriteInfo is the form, an OrderDetail is the
        // reply to creating an order.
        if (result != null && (result instanceof OrderWriteInfo)) {
            initOrderWrite((OrderWriteInfo) result);
        } else if (result != null && (result instanceof OrderDetail)) {
            OrderDetail orderDetail = (OrderDetail) result;
            if (orderDetail.getStatus().equals("ok")) {
                // A persisted count under "orders" grows by one per successful creation, starting
                // from 0 when nothing is saved yet.
                int order_num = BrinenexApplication.getInt("orders", 0);
                BrinenexApplication.save("orders", ++order_num);

                // Kept so onSaveInstanceState can store it and later submits hand it to the
                // helper.
                order = orderDetail.getOrder();

                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderDetail", order);
                intent.putExtra("isCreate", true);
                // The current text of the mark view travels to the detail screen as the "mark"
                // extra.
                intent.putExtra("mark", ((TextView) getViewById(R.id.mark)).getText().toString());
                startActivity(intent);
            } else {
                String toast = "创建订单失败！请重试";
                // The server's error text, when present, replaces the default failure message.
                if (orderDetail.getError() != null) {
                    toast = orderDetail.getError();
                }
                Toast.show(toast);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact:
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("ContactActivity_choose_contact", true);
                startActivityForResult(intent, GET_CONTACT);
                break;
            case R.id.submit:
                CheckBox check = getViewById(R.id.check_xieyi);
                // Submitting needs the agreement checkbox ticked and a total price above zero; a
                // total of 0, for example, stops here with a toast and nothing is sent.
                if (check.isChecked()) {
                    if (helper.getTotal_price() <= 0) {
                        Toast.show("订单价格必须大于0");
                        return;
                    }
                    // order is null unless an earlier creation succeeded or it was restored from
                    // saved state.
                    helper.submit(order);
                } else {
                    Toast.show("请先同意旅行家购买协议");
                }
                break;
            case R.id.contact_service:
                CustomerPresenter.showDialog(dialog, this, product);
                break;
            case R.id.protocol:
                Intent protocolIntent = new Intent(this, ProtocolWebActivity.class);
                protocolIntent.putExtra("url", "http://travelapp.example//products/protocol");
                startActivity(protocolIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The result is recognised by its extras, not by resultCode: a contact extra takes
            // precedence over a voucher extra, and a result with no data changes nothing.
            if (data != null && data.hasExtra("contact")) {
                Contact contact = data.getParcelableExtra("contact");
                contact_id = contact.getId();
                helper.onActivityResult(requestCode, contact);
            } else if (data != null && data.hasExtra(VoucherActivity.VOUCHER_QUAN_RESULT)) {
                // The voucher id is read as an int and handed to the helper along with the request
                // code.
                int quanid = data.getIntExtra(VoucherActivity.VOUCHER_QUAN_RESULT, 0);
                helper.onActivityResult(requestCode, quanid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void finish() {
        // finish and onDestroy both unregister and drop the helper, so whichever runs first does
        // the cleanup; the scroll listener above copes with the nulled helper.
        OrdersAcsUtil.remove(this);
        helper = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        OrdersAcsUtil.remove(this);
        helper = null;
        super.onDestroy();
    }
}
