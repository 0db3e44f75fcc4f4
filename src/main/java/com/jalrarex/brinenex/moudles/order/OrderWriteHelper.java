/*
 * Builds an order-entry form from a server description and keeps the price summary up to date as
 * the user edits it. initOrderWrite turns each data entry into a section view and then wires
 * listeners. Quantity and date-range changes update per-quantity subtotals. Discount, fund and
 * coupon items adjust the total, and counted quantities grow or shrink groups of cloned traveler
 * forms. Contact pickers return through onActivityResult to fill fields. submit collects every
 * section and traveler form into nested maps, serializes them to JSON under one key and queues a
 * POST or PUT. Call initOrderWrite first, and call setProduct before quantity callbacks fire or
 * submit runs, because both read the product.
 */
package com.jalrarex.brinenex.moudles.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Voucher.Quan;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.calendarInfo.Specification;
import com.jalrarex.brinenex.model.contactList.Contact;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.model.orderDetail.OrderDetail;
import com.jalrarex.brinenex.model.orderWriteInfo.Datum;
import com.jalrarex.brinenex.model.orderWriteInfo.Depends;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.model.orderWriteInfo.OrderWriteInfo;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.chat.applib.controller.HXSDKHelper;
import com.jalrarex.brinenex.moudles.contact.ContactActivity;
import com.jalrarex.brinenex.moudles.fund.VoucherActivity;
import com.jalrarex.brinenex.moudles.order.views.BaseOptionObserver;
import com.jalrarex.brinenex.moudles.order.views.BaseOrderItemView;
import com.jalrarex.brinenex.moudles.order.views.CalendarDialog;
import com.jalrarex.brinenex.moudles.order.views.FundItem;
import com.jalrarex.brinenex.moudles.order.views.ItemStruct;
import com.jalrarex.brinenex.moudles.order.views.NumberItem;
import com.jalrarex.brinenex.moudles.order.views.QuanItem;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseActivityHelper;
import com.jalrarex.common.base.HttpTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds all form state shared by the listener callbacks, so methods here read and write fields
 * rather than pass values between each other.
 */
public class OrderWriteHelper<T extends BaseActivity> extends BaseActivityHelper<T> {

    /**
     * Key of the discount section; it selects the discount branch in registAllObserver, and submit
     * sends only that section's non-empty values.
     */
    private static final String DISCOUNT = "discount";

    /**
     * Set in initOrderWrite; each section's line view is appended to it in the order the server
     * sent them.
     */
    private LinearLayout container;
    /**
     * Task id passed to HttpTask so the activity's task listener can recognise the create or
     * update order response.
     */
    private static final int CREATE_ORDER = 4097;

    /**
     * Section names as sent by the server, used both as switch keys and as the top-level keys of
     * the submitted JSON.
     */
    private static final String TRAVELERS = "travelers";
    private static final String CONTACT_INFO = "contact_info";
    private static final String SHIPPING_INFO = "shipping_info";
    private static final String PRODUCT_INFO = "product_info";

    /**
     * Request codes for the contact picker; onActivityResult(int, Contact) maps each one back to
     * the section or single traveler form to fill.
     */
    private static final int GET_CONTACT = 1;
    private static final int GET_TRAVELERS_CONTACT = 2;
    private static final int GET_TRAVELERS = 3;
    private static final int GET_SHPPING = 4;

    /**
     * Whole amounts print with formatInt and others with format, so 12.0 shows as "12" and 12.5 as
     * "12.50".
     */
    private static final DecimalFormat format = new DecimalFormat("#.00");
    private static final DecimalFormat formatInt = new DecimalFormat("#");

    /**
     * Stays -1 until a contact comes back; once positive it is passed to the picker on every later
     * open.
     */
    private int contact_id = -1;

    /**
     * Shared instance whose specification list is set from the calendar item and later read by
     * addContactParams to attach a unit price to each traveler.
     */
    private CalendarDialog.PriceDate priceDate = CalendarDialog.PriceDate.getInstance();

    public OrderWriteHelper(T context) {
        super(context);
    }

    /**
     * Insertion order follows the server's data, so views and submitted sections keep that order.
     * Sections that get count-driven traveler groups are removed after registration, and their
     * clones are sent from structMap instead.
     */
    private LinkedHashMap<String, ItemStruct> itemStructMap = new LinkedHashMap<String, ItemStruct>();

    public void initOrderWrite(OrderWriteInfo orderWriteInfo) throws Exception {

        // Needs the activity layout to contain R.id.container; it is looked up on every call.
        container = (LinearLayout) context.getViewById(R.id.container);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtils.getPixels(16);

        if(orderWriteInfo.getStatus().equals("ok")){


            for(Datum datum :
                    orderWriteInfo.getData()){
                ItemStruct itemStruct = new ItemStruct();

                Datum datum1 = datum.clone();

                itemStruct.init(context, datum1);
                // Keyed by name, so a repeated name replaces the earlier entry in the map, while
                // both line views stay in the container.
                itemStructMap.put(datum.getName(), itemStruct);
                container.addView(itemStruct.getLine(), params);
            }

            // Observers are wired only after every section exists, because registUpdates looks up
            // the PRODUCT_INFO section by key. The explicit iterator lets a section be dropped
            // mid-loop without a ConcurrentModificationException.
            Iterator<String> iterator = itemStructMap.keySet().iterator();

            while (iterator.hasNext()){
                String key = iterator.next();
                registAllObserver(key, itemStructMap.get(key));

                // registUpdates sets needRemoved; the flag is consumed here and reset, so only the
                // section just registered is removed.
                if(needRemoved){
                    iterator.remove();
                    needRemoved = false;
                }
            }


            // First price pass, with every quantity at its initial value.
            showPrice();

        }else {
            // On a non-ok status nothing is built; the retry button becomes visible instead.
            Toast.show("获取订单数据失败！");
            context.findViewById(R.id.retry_btn).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Dispatches by section key. The updates check below runs for any key, so any kind of section
     * can also be expanded into traveler groups.
     */
    private void registAllObserver(String key, ItemStruct itemStruct) {

        switch (key){
            case PRODUCT_INFO:
                registProductObserver(itemStruct);
                break;
            case TRAVELERS:
            case CONTACT_INFO:
            case SHIPPING_INFO:
                // Contact-like sections share one picker opener; registContactObserver chooses the
                // request code from the name.
                registContactObserver(itemStruct, itemStruct.getDatum().getName());
                break;
            case DISCOUNT:
                // Kept so showPrice can walk the discount items on every recomputation.
                discount = itemStruct;
                for(BaseOrderItemView itemView : discount.getItems()){
                    if(itemView instanceof FundItem){
                        // A fund item only triggers a price recomputation; showPrice reads its
                        // used amount directly.
                        itemView.registObserverToOption(new BaseOrderItemView.OptionObserver<Float>() {
                            @Override
                            public void onValueChange(Float value) {
                                showPrice();
                            }

                            @Override
                            public int getOption() {
                                return 0;
                            }
                        });
                    }
                    if(itemView instanceof QuanItem){
                        // If the section holds several coupon items, the last one seen is the one
                        // showPrice and onActivityResult use.
                        quanItem = (QuanItem) itemView;
                        itemView.registObserverToOption(new BaseOptionObserver() {
                            @Override
                            public void onValueChange(Object value) {
                                // The vouchers are copied into an ArrayList so they can go into
                                // the Intent extra; a null list sends an empty one.
                                ArrayList<Quan> quanList = new ArrayList<Quan>();
                                List<Quan> quans = itemView.getItem().getQuans();
                                if(quans != null)
                                    quanList.addAll(quans);

                                Intent intent = new Intent(OrderWriteHelper.this.context, VoucherActivity.class);
                                intent.putExtra(VoucherActivity.VOUCHER_QUAN, quanList);
                                // The picker is limited by the price without deposit, as computed
                                // by the most recent showPrice.
                                intent.putExtra(VoucherActivity.VOUCHER_QUAN_LIMIT, price0-total_repost);
                                ((BaseActivity)OrderWriteHelper.this.context).startActivityForResult(intent, 5);
                            }
                        });
                    }
                }
                break;
        }

        // A non-empty updates list means this section is a template for count-driven forms rather
        // than a form of its own.
        if(itemStruct.getDatum().getUpdates() != null && itemStruct.getDatum().getUpdates().size() > 0){

            registUpdates(itemStruct);
        }

    }

    /**
     * Handshake flag between registUpdates and the removal loop in initOrderWrite.
     */
    boolean needRemoved = false;

    private QuanItem quanItem = null;

    /**
     * 添加联动控件
     * @param itemStruct
     */
    public void registUpdates(final ItemStruct itemStruct) {

        // Requires a PRODUCT_INFO section in itemStructMap; each of its items whose name matches
        // an update name drives one group of cloned forms.
        List<BaseOrderItemView> items = itemStructMap.get(PRODUCT_INFO).getItems();

        List<Depends> updates = itemStruct.getDatum().getUpdates();

        // One vertical sub-layout per update, in update order, so index i pairs lineMap.get(i)
        // with structMap.get(i).
        final List<LinearLayout> lineMap = new ArrayList<>();

        LinearLayout itemLine = (LinearLayout) itemStruct.getLine();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The template's own fields are removed from view; only the clone groups appear inside its
        // line.
        itemLine.removeAllViews();

        int size = updates.size();
        for (int i=0; i<size; i++){
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(params);
            lineMap.add(linearLayout);

            itemLine.addView(linearLayout);

            // structMap gains one list per update; submit iterates these lists to send the
            // traveler forms.
            structMap.add(new LinkedList<ItemStruct>());
        }

        // Marks this template section for removal from itemStructMap, so submit does not also send
        // its untouched fields.
        needRemoved = true;
        for(final BaseOrderItemView item : items){

            for(final Depends update : updates){
                if(item.getItem().getName().equals(update.getName())){

                    // Strips a parenthesised part written with ASCII or full-width brackets. The
                    // pattern is greedy, so "Adult (12+)" becomes "Adult ", running from the first
                    // opening bracket to the last closing one.
                    final String name = item.getItem().getTitle().replaceAll("[\\(（][\\s\\S]*[\\)）]", "");
                    final int i = updates.indexOf(update);
                    LinearLayout lines = lineMap.get(i);
                    final LinkedList<ItemStruct> pending = structMap.get(i);

                    // The default count is read as a string and parsed, so a non-numeric default
                    // throws out of registUpdates and initOrderWrite. One form is created per
                    // default unit.
                    final int defaultValue = Integer.parseInt(""+item.getItem().getDefaultValue());
                    for(int j=0; j < defaultValue; j++){
                        ItemStruct clone = addContact(itemStruct);
                        clone.setSubtitle(name);
                        clone.setName(update.getName());
                        // New forms go to the front, and removals also take from the front, so the
                        // newest form is always the one dropped.
                        pending.addFirst(clone);
                    }

                    // 旅客序号从前面各组已有的旅客数之后开始
                    int index = 1;
                    for(int j=0; j<i; j++){
                        index += structMap.get(j).size();
                    }
                    // Numbering example: if group 0 holds 2 forms, group 1's first form is titled
                    // number 3.
                    for(ItemStruct itemStruct2 : pending){
                        itemStruct2.getDatum().setTitle("旅客 "+index+"（"+name+"）");
                        itemStruct2.showTitleValue();
                        lines.addView(itemStruct2.getLine(), lines.getChildCount());
                        index ++;
                    }

                    item.registObserverToOption(new BaseOrderItemView.OptionObserver<Integer>() {
                        // last holds the previous count. A negative last - value means the count
                        // went up, so one form is added. Otherwise one is removed. Each change is
                        // treated as a single step, except coming back down to the default (or the
                        // same default again), which trims the list to defaultValue.
                        int last = defaultValue;
                        @Override
                        public void onValueChange(Integer value) {
                            try {

                                // When the booked total passes maxNum and the count is reset, the
                                // forms are left alone and last is not updated.
                                if(countNum > maxNum || (item instanceof NumberItem && ((NumberItem) item).getNum() != value.intValue()))
                                    return;

                                // Examples: last 2 and value 3 give -1, so one form is added; last
                                // 2 and value 1 (default 0) give 1, so one is removed; last 3 and
                                // value 1 with default 1 trim the list to one form.
                                int number = last - value;

                                if(value == defaultValue && defaultValue >=0 && number >= 0){

                                    while (pending.size() > defaultValue){
                                        pending.removeFirst();
                                    }

                                }else if(number < 0){

                                    ItemStruct clone = addContact(itemStruct);
                                    clone.setSubtitle(name);
                                    clone.setName(update.getName());
                                    pending.addFirst(clone);

                                }else {
                                    if(pending.size() > 0)
                                        pending.removeFirst();
                                }

                                // Every group is rebuilt, not only the changed one, because a size
                                // change in one group shifts the numbering of all later groups.
                                int j = 0;
                                for(LinearLayout linearLayout : lineMap){
                                    linearLayout.removeAllViews();

                                    LinkedList<ItemStruct> list = structMap.get(j);

                                    int index = 1;
                                    for(int k=0; k < j; k++){
                                        index += structMap.get(k).size();
                                    }

                                    for(ItemStruct itemStruct2 : list){
                                        itemStruct2.getDatum().setTitle("旅客 "+index+"（"+itemStruct2.getSubtitle()+"）");
                                        itemStruct2.showTitleValue();
                                        linearLayout.addView(itemStruct2.getLine(), linearLayout.getChildCount());
                                        index ++;
                                    }

                                    j++;
                                }

                                // Reached only after a successful rebuild; if anything above
                                // throws, last keeps its previous value.
                                last = value;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public int getOption() {
                            return 0;
                        }
                    });
                }
            }
        }

    }

    /**
     * countNum is the sum of all quantity items and is checked against maxNum. useDates is the day
     * count that multiplies item prices.
     */
    int countNum = 0;
    int useDates = 1;

    /**
     * Per quantity key, prices holds the subtotal including deposit and reposts holds the deposit
     * part; showPrice sums both maps.
     */
    Map<String, Double> prices = new HashMap<>();
    Map<String, Double> reposts = new HashMap<>();
    List<NumberItem> countItems = new ArrayList<>();
    private Product product;

    /**
     * Handles each product item by type: quantities, a date range, a calendar, or the booking
     * limit.
     */
    private void registProductObserver(final ItemStruct itemstruct) {

        for(final BaseOrderItemView item : itemstruct.getItems()){
            if(item.getItem().getType().equals("num")){
                final String key = item.getItem().getName();
                // Zero entries are seeded so every quantity key is present in the sums before its
                // first change.
                prices.put(key, 0d);
                reposts.put(key, 0d);

                countItems.add((NumberItem) item);
                item.registObserverToOption(new BaseOrderItemView.OptionObserver<Integer>() {

                    int num = 0;
                    @Override
                    public void onValueChange(Integer value) {

                        double f = 0;

                        double deposit = 0;
                        // tag is the change since this item's last accepted value; it is used to
                        // restore countNum on rejection.
                        int tag = value - num;
                        countNum = 0;
                        for(NumberItem item : countItems){

                            // The total is read through getNum on every counted item, including
                            // this one.
                            countNum += item.getNum();
                        }

                        // Example: maxNum 5, other items 3, this one going 2 to 3 gives countNum
                        // 6. The item is reset to 2, and countNum becomes 6 - 1 = 5.
                        if(countNum > maxNum){
                            Toast.show("最多只能预订"+maxNum+"份");
                            ((NumberItem)item).setNum(num);

                            countNum -= tag;

                            return;
                        }

                        // Example: item price 100, count 2, useDates 3, product deposit 50 gives f
                        // = 600 + 100 = 700 and a deposit of 100. The deposit is not multiplied by
                        // the day count, and the product price is used only when the item has
                        // none.
                        num = value;

                        if(item.getItem().getPrice() != null){
                            f = item.getItem().getPrice() * value.intValue();
                        }else{
                            if(product.getPrice() != null)
                                f = product.getPrice() * value.intValue();
                        }

                        if(product.getDeposit() != null)
                            deposit = product.getDeposit() * value.intValue();

                        if(useDates > 1){
                            f = f * useDates;
                        }
                        f = f + deposit;

                        prices.put(key, f);
                        reposts.put(key, deposit);

                        total_price = 0;
                        showPrice();
                    }

                    @Override
                    public int getOption() {
                        return 0;
                    }
                });

                item.showValue();
            }
            else if(item.getItem().getType().equals("date_double")){
                // This local formatter shadows the price format field and parses the two selected
                // dates.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                // A limit on the date item sets the starting day multiplier before any range is
                // picked.
                if(item.getItem().getLimit() != null)
                    useDates = item.getItem().getLimit();
                item.registObserverToOption(new BaseOrderItemView.OptionObserver<List<String>>() {

                    @Override
                    public void onValueChange(List<String> list) {

                        try {
                            // The day count is inclusive: a start and end two days apart give (2
                            // days of milliseconds / one day) + 1 = 3.
                            long before = format.parse(list.get(0)).getTime();
                            long after = format.parse(list.get(1)).getTime();

                            long days = after - before;

                            useDates = Integer.valueOf((int) (days / (1000 * 60 * 60 * 24)) + 1);

                            // Re-feeds each quantity item its current count so its subtotal is
                            // recomputed with the new useDates.
                            for(NumberItem countItem : countItems){
                                countItem.onNumberChange(countItem.getNum());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public int getOption() {
                        return 0;
                    }
                });

                // Applies the starting useDates to quantities registered so far; quantity items
                // later in the section are not yet in countItems.
                for(NumberItem countItem : countItems){
                    countItem.onNumberChange(countItem.getNum());
                }
            }else if(item.getItem().getType().equals("calendar")){
                // Calendar specifications are stored for addContactParams, which matches them to
                // traveler groups by specification id.
                priceDate.specification = item.getItem().getSpecifications();
            }else if(item.getItem().getName().equals("max_book_amount")){
                // Checked only for items that are not num, date_double or calendar. A zero or
                // negative default means 999, and an unparsable one keeps the previous maxNum.
                try {
                    int t = Integer.parseInt(""+item.getItem().getDefaultValue());
                    maxNum = t > 0 ? t : 999;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * Booking cap used until a max_book_amount item overrides it.
     */
    int maxNum = 99;

    /**
     * total_repost is the deposit sum, price0 the gross total including deposits, and total_price
     * the amount left after discounts and the coupon.
     */
    double total_repost = 0.0;
    //最终总价
    double total_price = 0;
    double price0 = 0;



    /**
     * Recomputes everything from the prices and reposts maps on each call. It then applies
     * discount items and the coupon and writes the summary and total views.
     */
    private void showPrice(){
        total_price = 0;

        for(String key : prices.keySet()){
            total_price += prices.get(key);
        }
        Iterator<String> iterator = reposts.keySet().iterator();
        total_repost = 0;
        while (iterator.hasNext()){
            String key = iterator.next();
            total_repost += reposts.get(key);
        }

        price0 = total_price;
        // Discount thresholds and the coupon work on the price without deposit, so a deposit never
        // unlocks a discount.
        double priceWithoutDeposit = price0 - total_repost;

        String mark = "总计¥"+ (price0 == (int) price0 ? formatInt.format(price0) : format.format(price0));

        // Only items with a price limit take part, and they apply only when the price is strictly
        // above that limit.
        if(discount != null && discount.getDatum().getItems() != null && discount.getItems().size() > 0){
            for(BaseOrderItemView item : discount.getItems()){
                Item item1 = item.getItem();
                if(item1.getPriceLimit() != null){
                    if(priceWithoutDeposit > item1.getPriceLimit()){

                        // Fund items manage their own display; only a positive used amount is
                        // subtracted.
                        if(item instanceof FundItem){
                            FundItem fundItem = (FundItem) item;
                            fundItem.showValue(true);
                            if(fundItem.getUseValue() > 0)
                                total_price -= fundItem.getUseValue();

                            continue;
                        }
                        int usable = 0;
                        // Multiplying discount: one amount per full multiple of the limit, capped
                        // by max when max is non-zero. With limit 100, amount 10, max 25 and price
                        // 350, a is 3 and usable is 30, capped to 25.
                        if(item1.getMultiply() != null && item1.getMultiply() == 1){

                            int a = (int) (priceWithoutDeposit/item1.getPriceLimit());
                            usable = a * item1.getAmount();
                            if(item1.getMax() != null && item1.getMax() != 0){
                                if(usable > item1.getMax())
                                    usable = item1.getMax();
                            }
                            total_price -= usable;

                            item.getItem().setPrice(usable + 0d);
                            item.setValue("-¥"+usable);

                        }else{

                            // Non-multiplying discount: the flat amount is taken once the
                            // threshold is passed.
                            total_price -= item1.getAmount();
                            usable = item1.getAmount();

                            item.setValue("-¥"+item1.getAmount());
                            item.getItem().setPrice(usable + 0d);
                        }
                    }else{
                        if(item instanceof FundItem){
                            FundItem fundItem = (FundItem) item;
                            fundItem.showValue(false);
                            continue;
                        }
                        // Below threshold the value is cleared and the price zeroed, so submit
                        // skips this item, since the discount branch sends only non-empty values.
                        item.setValue("");
                        item.getItem().setPrice(0d);
                    }
                }
            }
        }
        // The coupon item gets the price without deposit, and whatever getPrice then reports is
        // subtracted.
        if(quanItem != null){
            quanItem.setPrice(price0 - total_repost);
            total_price -= quanItem.getPrice();
        }

        if(total_repost > 0){
            mark += "，押金¥"+(total_repost == (int) total_repost ? formatInt.format(total_repost) : format.format(total_repost));
        }

        // A savings line is added only when discounts or the coupon lowered the total.
        if(price0 > total_price){
            double d = price0 - total_price;
            mark += "，优惠¥"+(d == (int) d ? formatInt.format(d) : format.format(d));
        }

        viewCache.setText(R.id.mark, mark);
        viewCache.setText(R.id.total_price, ""+(total_price == (int) total_price ? formatInt.format(total_price) : format.format(total_price)));
    }

    private ItemStruct discount;


    /**
     * Opens the contact picker when the section's subtitle is tapped, with a request code that
     * routes the result back to this section.
     */
    private void registContactObserver(ItemStruct itemStruct, final String name) {

        itemStruct.registSubtitleClickObserver(new BaseOrderItemView.OptionObserver<Integer>() {
            @Override
            public void onValueChange(Integer value) {

                Intent intent = new Intent(context, ContactActivity.class);
                intent.putExtra("ContactActivity_choose_contact", true);
                if(contact_id > 0)
                    intent.putExtra("ContactActivity_choose_contact_id", contact_id);
                if(TRAVELERS.equals(name)){
                    context.startActivityForResult(intent, GET_TRAVELERS);
                }else if(SHIPPING_INFO.equals(name)){
                    context.startActivityForResult(intent, GET_SHPPING);
                }else {
                    context.startActivityForResult(intent, GET_CONTACT);
                }
            }

            @Override
            public int getOption() {
                return 0;
            }
        });
    }

    /**
     * The single cloned traveler form whose picker is open; it is filled and cleared when
     * GET_TRAVELERS_CONTACT returns.
     */
    private ItemStruct contactStruct;


    //添加旅客需要动态设置style
    private ItemStruct addContact(ItemStruct itemStruct){

        // Each traveler form is built from a clone of the template datum, with a top margin. If
        // init throws, the exception is printed and the partially initialised struct is still
        // returned.
        final ItemStruct struct = new ItemStruct();

        try {
            Datum datum = itemStruct.getDatum().clone();

            struct.init(context, datum);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtils.getPixels(16);
            struct.getLine().setLayoutParams(params);

            struct.registSubtitleClickObserver(new BaseOrderItemView.OptionObserver() {
                @Override
                public void onValueChange(Object value) {
                    // Remembers which clone opened the picker, because all clones share one
                    // request code.
                    contactStruct = struct;
                    Intent intent = new Intent(context, ContactActivity.class);
                    intent.putExtra("ContactActivity_choose_contact", true);
                    if(contact_id > 0)
                        intent.putExtra("ContactActivity_choose_contact_id", contact_id);
                    context.startActivityForResult(intent, GET_TRAVELERS_CONTACT);
                }

                @Override
                public int getOption() {
                    return 0;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return struct;
    }


    /**
     * 跳转到官方聊天界面
     */
    public void breackToContactService(){
        // Any exception from the login check is only logged; the chat screen opens either way.
        checkOfficialConversations();
        //进入聊天页面
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("tn", "客服小助手");
        intent.putExtra("to_user_id", "kefu1");
        intent.putExtra("ta", "http://assets.example/share/logo.png");
        intent.putExtra(ChatActivity.SHOW_OPERATION_MENU, false);
        intent.putExtra("SERVICE", true);
        // Needs setProduct to have been called.
        intent.putExtra("product_id", product.getProductId());
        intent.putExtra("product_name", product.getTitle());
        context.startActivity(intent);


    }

    private void checkOfficialConversations(){

        try {
            HXSDKHelper.getInstance().isLogined();
        } catch (Exception e) {
            Logger.e("checkOfficialConversations", e.toString());
        }


    }


    /**
     * An unknown section name is ignored.
     */
    private void updateContact(String name, Contact contact){
        ItemStruct itemstruct = itemStructMap.get(name);
        if(itemstruct != null)
            updateContactItems(contact, itemstruct);
    }

    /**
     * Maps field names from several section kinds onto contact fields; items with other names keep
     * their values.
     */
    private void updateContactItems(Contact contact, ItemStruct itemstruct){
        for(BaseOrderItemView item : itemstruct.getItems()){

            switch (item.getItem().getName()){
                case "contact_name":
                case "shipping_name":
                case "name":
                    item.setValue(contact.getName());
                    break;
                case "contact_phone":
                case "shipping_phone":
                case "phone":
                    item.setValue(contact.getPhone());
                    break;
                case "en_firstname":
                    item.setValue(contact.getEnFirstName());
                    break;
                case "en_surname":
                    item.setValue(contact.getEnSurname());
                    break;
                case "passport":
                case "contact_passport":
                case "shipping_passport":
                    item.setValue(contact.getPassport());
                    break;
                case "birthday":
                    item.setValue(contact.getBirthday());
                    break;
                case "contact_email":
                case "shipping_email":
                case "email":
                    item.setValue(contact.getEmail());
                    break;
            }
        }
    }

    protected void onActivityResult(int requestCode, Contact contact) {

        // Stored so the next picker opened can preselect this contact.
        contact_id = contact.getId();
        switch (requestCode){
            case GET_CONTACT:
                updateContact("contact_info", contact);
                break;
            case GET_SHPPING:
                updateContact("shipping_info", contact);
                break;
            case GET_TRAVELERS_CONTACT:

                if(contactStruct != null){
                    updateContactItems(contact, contactStruct);
                    contactStruct = null;
                }

                break;
            case GET_TRAVELERS:
                updateContact("travelers", contact);
                break;
        }

    }

    protected void onActivityResult(int requestCode, int position) {

        // Requires a coupon item to have been registered from the discount section. The picker
        // returns an index into the item's whole voucher list; QuanItem counts only the usable ones.
        quanItem.setPosition(quanItem.indexOf(quanItem.getItem().getQuans().get(position)));

        showPrice();
    }

    /**
     * Holds the value from the most recent showPrice.
     */
    public double getTotal_price() {
        return total_price;
    }
    
    public void setProduct(Product product) {
		this.product = product;
	}

   /**
    * An order with an id is updated with PUT; otherwise a new order is created with POST.
    * Submission stops before sending, without a message, if any required field is empty.
    */
   public void submit(Order order) {

        HttpTask task = null;
        if(order != null && order.getId() != null){
            task = HttpTask.optTask(CREATE_ORDER, "httpPut", OrderDetail.class, context.getTaskListener(),  "https://api.example/v2/orders/" + String.valueOf(order.getId()));
        }
        else
            task = HttpTask.optTask(CREATE_ORDER, "httpPost", OrderDetail.class, context.getTaskListener(),  "https://api.example/v2/orders");

        for(String s : itemStructMap.keySet()){
            ItemStruct struct = itemStructMap.get(s);

            Map<Object, Object> miniMap = new HashMap<>();

            // The discount section sends only items that carry a value.
            if(DISCOUNT.equals(s)){
                for(BaseOrderItemView item : struct.getItems()){
                    if(item.getValue() != null && !"".equals(item.getValue()))
                        miniMap.put(item.getItem().getName(), item.getValue());
                }
            }else{
                for(BaseOrderItemView item : struct.getItems()){
                    // Hidden items send their default value whatever their visibility.
                    if(item.getItem().getType().equals("hidden")){
                        miniMap.put(item.getItem().getName(), item.getItem().getDefaultValue());
                    }

                    // Any visible field other than the product item that is null or empty ends
                    // submit before the task is queued.
                    if(item.getVisibility() == View.VISIBLE && !"product".equals(item.getItem().getName())) {
                        if (item.getValue() == null || "".equals(item.getValue()))
                            return;
                        else
                            miniMap.put(item.getItem().getName(), item.getValue());
                    }
                    // A product item with a second title sends its subtitle as sale and that title
                    // as calendar.
                    if("product".equals(item.getItem().getName())
                            && !StringUtils.isEmpty(item.getItem().getTitle2())){
                        miniMap.put("sale", item.getItem().getSubtitle());
                        miniMap.put("calendar", item.getItem().getTitle2());
                    }
                }
                if(PRODUCT_INFO.equals(s)){
                    miniMap.put("vendor", product.getVendor());
                    miniMap.put("product_id", product.getProductId());
                    // The total is rounded through the two-decimal format and sent as a Float.
                    miniMap.put("total_price", Float.valueOf(format.format(total_price)));
                }
            }

            task.params.put(s, miniMap);

        }

        // Traveler groups are added after all sections; one empty field in any form ends the
        // submit.
        for(LinkedList<ItemStruct> list : structMap){
            if(!addContactParams(task.params, list))
                return;
        }

        try {
            context.onShowProgressBar();

            ObjectMapper objectMapper = new ObjectMapper();
            String param = objectMapper.writeValueAsString(task.params);

            // The nested params are replaced by a single JSON string under json_object.
            task.params.clear();

            task.params.put("json_object", param);

            Logger.w("json>", param);

            BrinenexApplication.app.addTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on the first empty field so submit can stop. Keys look like
     * travelers_<name>_<i>, with i restarting at 0 for each group.
     */
    private boolean addContactParams(Map<Object, Object> map, List<ItemStruct> itemStructs){

        if(itemStructs.size() > 0){
            int i = 0;
            for(ItemStruct struct : itemStructs){
                Map<Object, Object> miniMap = new HashMap<>();

                for(BaseOrderItemView item : struct.getItems()){
                    if(item.getValue() == null || "".equals(item.getValue()))
                        return false;
                    else
                        miniMap.put(item.getItem().getName(), item.getValue());
                }

                // A specification matches when its id equals the group name that registUpdates set
                // on the clone; the match adds its id and unit price.
                for(Specification specification : priceDate.specification){
                    if(specification.getSpecificationId().equals(struct.getName())){
                        miniMap.put("specification_id", specification.getSpecificationId());
                        miniMap.put("unit_price", specification.getPrice());
                    }
                }
                miniMap.put("specification_name", struct.getSubtitle());

                map.put("travelers_"+struct.getName()+"_"+i, miniMap);
                i++;
            }
        }
        return true;
    }

    /**
     * One list of cloned traveler forms per update entry, in update order; filled by registUpdates
     * and read by submit.
     */
    List<LinkedList<ItemStruct>> structMap = new ArrayList<>();


    public void hideSoftInput(){
        // 隐藏软键盘
        View view = context.getWindow().peekDecorView();
        // Without a decor view there is no window token, so there is nothing to hide.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
