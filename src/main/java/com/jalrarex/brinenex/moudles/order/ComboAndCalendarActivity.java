/*
 * Lets the user pick a sale option and then a day from a price calendar before opening the order
 * form. onCreate gets the product, and loadData requests the form. onSuccess takes the "sale" item
 * out of the form items, builds one chip per non-empty option and auto-clicks the first chip. Each
 * chip click requests that option's price calendar, which resets the adapter and disables submit.
 * Picking a day writes the date, titles, limits and prices into the items held in info, and submit
 * passes info to OrderWriteActivity. onSuccess tells the two responses apart by result type, not
 * by task id.
 */
package com.jalrarex.brinenex.moudles.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.calendarInfo.CalendarInfo;
import com.jalrarex.brinenex.model.calendarInfo.Datum;
import com.jalrarex.brinenex.model.calendarInfo.Specification;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.model.orderWriteInfo.OrderWriteInfo;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.order.adapter.ComboAdapter;
import com.jalrarex.brinenex.moudles.order.adapter.ComboMonthAdapter;
import com.jalrarex.brinenex.moudles.product.CustomerPresenter;
import com.jalrarex.brinenex.util.OrdersAcsUtil;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apmem.tools.layouts.FlowLayout;

public class ComboAndCalendarActivity extends BaseActivity {

    /**
     * Task id of the form request (1 << 12 = 4096); the calendar request in onClick uses id 0.
     */
    private static final int GET_FORM = 1 << 12;
    private FlowLayout header;
    private String selectStr;
    private ListView listView;
    private Product product;
    private Item sale;
    private OrderWriteInfo info;
    private ComboAdapter adapter;
    private String selectSale;
    private SlideUpMenuDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered here and removed again in finish().
        OrdersAcsUtil.add(this);
        setContentView(R.layout.combo_calender_activity);
        if (getIntent() != null && getIntent().hasExtra("product")) {
            product = getIntent().getParcelableExtra("product");
        }
        // Checked after the intent, so a saved product replaces the one from the intent when both
        // are present.
        if (savedInstanceState != null && savedInstanceState.containsKey("product")) {
            product = savedInstanceState.getParcelable("product");
        }
        // init() must run after product is set, because loadData builds its URL from product's
        // vendor and id.
        init();
    }

    void init() {

        setTitle("选择套餐&日期");

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        LayoutInflater inflater = getLayoutInflater();
        View menuView = inflater.inflate(R.layout.order_write_menu, null);
        menuView.setOnClickListener(this);
        getSupportActionBar().setCustomView(menuView, layoutParams);

        listView = getViewById(R.id.listview);
        View view = getLayoutInflater().inflate(R.layout.combo_header, null);
        header = getViewById(view, R.id.combo);
        // The chips live in a list header, so they scroll together with the calendar rows.
        listView.addHeaderView(view);
        View bottom = new View(this);
        bottom.setMinimumHeight(ViewUtils.getPixels(72));
        listView.addFooterView(bottom);
        adapter = new ComboAdapter(new ArrayList(), this);
        // Receives the chosen day's key and its Datum; a null Datum changes nothing and leaves
        // submit as it was.
        adapter.setClickCallBack(new ComboMonthAdapter.ClickCallBack() {
            @Override
            public void click(String key, Datum partDay) {

                if (partDay != null) {
                    Button submit = getViewById(R.id.submit);
                    submit.setBackgroundResource(R.drawable.common_e6_green_selector);
                    submit.setEnabled(true);
                    // info is always set by now, because the calendar is only requested after the
                    // form response has built the chips.
                    if (info.getData() != null && info.getData().size() > 0) {
                        for (Item item : info.getData().get(0).getItems()) {
                            // Form items are matched by name. "calendar" gets the date key and
                            // specifications, and "product" gets the combo titles. Any other name
                            // is taken as a specification id and gets that day's max count and
                            // price. A null price is taken as 0; parseDouble throws on a
                            // non-numeric price.
                            if (item.getName().equals("calendar")) { //日历
                                item.setDefaultValue(key);
                                item.setSpecifications(partDay.getSpecifications());
                            } else if (item.getName().equals("product")){
                                item.setTitle2(key);
                                item.setTitle1(selectStr);
                                item.setSubtitle(selectSale);
                            } else { //人群
                                for (Specification specification : partDay.getSpecifications()) {
                                    if (specification.getSpecificationId().equals(item.getName())) {
                                        item.setMaxValue(specification.getMaxNum());
                                        item.setPrice(specification.getPrice() != null ? Double.parseDouble(specification.getPrice()) : 0);
                                    }
                                }
                            }
                        }
                    }

                    // Shows the price of the day's default specification, or "0" when that price
                    // is null; if no id matches, the old text stays.
                    for (Specification specification: partDay.getSpecifications()) {
                        if (specification.getSpecificationId().equals(partDay.getDefaultSpecificationId())) {
                            viewCache.setText(R.id.item_price, specification.getPrice() != null ? specification.getPrice() : "0");
                            break;
                        }
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        onShowProgressBar();
        Class<OrderWriteInfo> clazz = OrderWriteInfo.class;
        String urlForMore = "https://api.tripapp.example/v2/products/form" + "?" + "vendor=" + product.getVendor() + "&" + "product_id=" + product.getProductId() + "&discount=1";
        HttpTask task = HttpTask.optTask(GET_FORM, "httpGet", clazz, taskListener, urlForMore);
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {

        onDismissProgressBar();
        // Both the form and the calendar responses arrive here, dispatched by type.
        if(result instanceof OrderWriteInfo) {
            info = (OrderWriteInfo) result;
            if (info.getData() != null && info.getData().size() > 0) {
                List<Item> items = info.getData().get(0).getItems();
                for (Item item : items) {
                    if (item.getName().equals("sale")) {
                        sale = item;
                        setComboTextView(item.getOptions());
                        // Removing "sale" keeps it out of the item loop run when a day is picked.
                        // The break is needed because the list is changed during a for-each, and
                        // continuing the iteration would fail.
                        items.remove(item);
                        break;
                    }
                }
            }
        } else if (result instanceof CalendarInfo) {
            // A new calendar invalidates any day picked for the previous option, so submit is
            // disabled until the next day click.
            adapter.setCalendarInfo((CalendarInfo) result);
            Button submit = getViewById(R.id.submit);
            submit.setBackgroundResource(R.drawable.black_10);
            submit.setEnabled(false);
        }
    }

    /**
     * Rebuilds the chips from the options, skipping empty strings. The index i counts every
     * option, shown or not, and is later used to look up sale.getValues().
     */
    public void setComboTextView(List<String> strings) {
        header.removeAllViews();
        // With options ["A", "", "B"], chip A gets tag 0 and chip B gets tag 2, so B maps to
        // sale.getValues().get(2).
        int i = 0;
        for (String s : strings) {
            if (!StringUtils.isEmpty(s)) {
                TextView topic = new TextView(this);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = ViewUtils.getPixels(8);
                layoutParams.rightMargin = ViewUtils.getPixels(8);
                topic.setPadding(ViewUtils.getPixels(10), ViewUtils.getPixels(10), ViewUtils.getPixels(10), ViewUtils.getPixels(10));
                topic.setTextColor(getResources().getColor(R.color.common_black));
                topic.setTextSize(14);
                topic.setBackgroundResource(R.drawable.combo_bg);
                topic.setLayoutParams(layoutParams);
                topic.setText(s);
                topic.setId(R.id.topic);
                topic.setTag(s);
                topic.setOnClickListener(this);
                topic.setId(R.id.title);
                header.addView(topic);
                // The last tag set is the option index i, which onClick parses back into pos.
                topic.setTag(i);
                // Selecting the first chip at once starts the first calendar load without a user
                // tap.
                if (header.getChildCount() == 1) {
                    onClick(topic);
                }
            }
            i++;
        }
    }
    /**
     * The selected chip; tapping it again is ignored, so the same calendar isn't reloaded.
     */
    View last;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.contact_service) {
            CustomerPresenter.showDialog(dialog, this, product);
        } else if (v.getId() == R.id.title) {
            if (v != last) {
                v.setBackgroundResource(R.drawable.combo_select_bg);
                // The tag is an Integer; concatenation turns it into a string that parseInt reads
                // back.
                int pos = Integer.parseInt("" + v.getTag());
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.common_white));
                    selectStr = ((TextView) v).getText().toString();
                    // selectStr and selectSale are later written into the "product" form item when
                    // a day is picked.
                    selectSale = sale.getValues().get(pos);
                }

                // Restores the previous chip's unselected background and text color so that only
                // one chip looks selected.
                if (last != null) {
                    last.setBackgroundResource(R.drawable.combo_bg);
                    if (last instanceof TextView) {
                        ((TextView) last).setTextColor(getResources().getColor(R.color.common_black));
                    }
                }
                last = v;
                onShowProgressBar();
                String url = String.format("https://api.tripapp.example/v2/products/prices?sale=%s", sale.getValues().get(pos));
                Class<CalendarInfo> clazz = CalendarInfo.class;
                // The URL carries the sale value first, then the vendor and product id.
                String urlForMore = url + "&" + "vendor=" + product.getVendor() + "&" + "product_id=" + product.getProductId();
                HttpTask task = HttpTask.optTask(0, "httpGet", clazz, taskListener, urlForMore);
                BrinenexApplication.app.addTask(task);
            }
        } else if (v.getId() == R.id.submit) {
            Intent intent = new Intent(v.getContext(), OrderWriteActivity.class);
            // info carries the items updated by the day callback, so the order form starts with
            // the chosen date, titles and prices.
            intent.putExtra("order_write_info", info);
            intent.putExtra("product", product);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        OrdersAcsUtil.remove(this);
        super.finish();
    }
}
