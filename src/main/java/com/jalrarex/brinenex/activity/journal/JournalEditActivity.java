/*
 * Lets the user edit the travel journal tied to one plan, shown as a list of day sections, each
 * followed by that day's location rows with their comments. onCreate reads the plan, then loadData
 * fetches the journal and location comments and builds the list on a worker thread, handing it to
 * ListLoadHandler on the UI thread. Clicks go through login checks, dialogs and callbacks to
 * editor activities started for a result, and onActivityResult picks the branch by request code,
 * saves the edit and refreshes the matching view. The items list, the journal and the changed flag
 * are shared by all these paths, and finish returns the plan to the caller only when changed is
 * set.
 */
package com.jalrarex.brinenex.activity.journal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.common.PhotoPickActivity;
import com.jalrarex.brinenex.activity.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.adapter.journal.JournalAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.cache.ImageCacheManager;
import com.jalrarex.brinenex.dialog.FindItemService;
import com.jalrarex.brinenex.logic.ListItem;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.service.DailyService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JournalEditActivity extends BaseActivity {

    private final String tag = JournalEditActivity.class.getSimpleName();

    /**
     * Boolean intent extra; when true, onCreateOptionsMenu inflates no preview menu and
     * onOptionsItemSelected ignores the preview item.
     */
    public static final String DISABLE_PREVIEW_EXTRA = JournalEditActivity.class.getName() + "_disable_preview";
    /**
     * Key used in three places: as an incoming intent extra, as a saved-state key, and as a result
     * extra. A true value in the preview result makes this activity return it to its caller and
     * close.
     */
    public static final String PUBLISHED_CHANGED_EXTRA = JournalDetailActivity.class.getName() + "_journal_published_changed_need_finish";

    /**
     * Comes from the "plan_entity" intent extra or from saved state, and is replaced by a plan
     * returned from an edit result; most actions do nothing or cannot run without it.
     */
    Plan plan;
    /**
     * 是否隐藏"预览发布"菜单项, true -- 隐藏;
     */
    private boolean previewDisabled;

    BaseSimpleDraweeView coverImage;

    private BaseSimpleDraweeView headerAvatar;
    private TextView headerName;
    private TextView headerDesc;
    private View headerView;
    private View introHeader;
    private TextView introText;
    private View footerView;
    private TextView summaryText;
    private TextView summaryEmptyView;
    private ProgressBar progressBar;

    ListView listView;
    private JournalAdapter adapter;

    /**
     * Holds the same element objects as the adapter list, in list order without the header, so an
     * index here is a list position minus getHeaderViewsCount. Editing an element in place and
     * calling notifyDataSetChanged is enough to update the row.
     */
    List<ListItem> items = new ArrayList<ListItem>();
    private Journal journal;
    /**
     * Loaded once in loadData and reused when the list is rebuilt after the plan changes.
     */
    List<PoiComment> poiComments;
    /**
     * Keyed by location_uuid, so when two comments share a location the later one wins. It is
     * filled on the worker thread before buildListItems reads it.
     */
    private Map<String, PoiComment> commentsByLocation = new HashMap<String, PoiComment>();

    /**
     * The Handler is built while the activity is being instantiated, so it binds to that thread's
     * Looper, and handleMessage runs on the UI thread where views may be touched.
     */
    ListLoadHandler handler = new ListLoadHandler();
    private JournalService journalService = new JournalService();

    /**
    * 是否发布状态有变化;
    */
    private boolean publishedChanged = false;
    /**
     * 内容是否有变化;
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first; saved state below only fills in what the intent did not
        // give.
        previewDisabled = getIntent().getBooleanExtra(DISABLE_PREVIEW_EXTRA, false);
        plan = (Plan) getIntent().getParcelableExtra("plan_entity");
        publishedChanged = getIntent().getBooleanExtra(PUBLISHED_CHANGED_EXTRA, false);

        // After recreation the saved plan is used only when the intent carried none.
        if (plan == null && savedInstanceState != null && savedInstanceState.containsKey("plan_entity")) {
            Parcelable plan = savedInstanceState.getParcelable("plan_entity");
            if (plan != null)
                this.plan = (Plan) plan;
        }
        // The saved flag is applied only when the intent gave false, so a true from either source
        // is kept.
        if (!publishedChanged && savedInstanceState != null && savedInstanceState.containsKey(PUBLISHED_CHANGED_EXTRA)) {
            publishedChanged = savedInstanceState.getBoolean(PUBLISHED_CHANGED_EXTRA);
        }

        // The layout must be set before initViews looks up progressBar and listView in it.
        setContentView(R.layout.journal_edit_activity_layout);
        setTitle(R.string.journal_edit_title);

        // The order matters: loadData shows progressBar, and the handler fills the adapter and
        // views that initViews created.
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews() {
        // Inflated with no parent; of the three inflated views, only introHeader and footerView
        // are attached to listView below, while headerView supplies coverImage and its click
        // handling.
        headerView = LayoutInflater.from(this).inflate(R.layout.journal_edit_pull_header_layout, null);
        coverImage = (BaseSimpleDraweeView) headerView.findViewById(R.id.pull_zoom_image);
        coverImage.setOnClickListener(viewClickListener);
        headerName = (TextView) headerView.findViewById(R.id.journal_header_name);
        headerAvatar = (BaseSimpleDraweeView) headerView.findViewById(R.id.journal_header_avatar);
        headerDesc = (TextView) headerView.findViewById(R.id.journal_header_desc);
        introHeader = LayoutInflater.from(this).inflate(R.layout.journal_edit_activity_intro_header, null);
        introText = (TextView) introHeader.findViewById(R.id.journal_edit_intro_text);
        footerView = LayoutInflater.from(this).inflate(R.layout.journal_edit_activity_footer, null);
        summaryText = (TextView) footerView.findViewById(R.id.journal_edit_summary_text);
        summaryEmptyView = (TextView) footerView.findViewById(R.id.journal_edit_summary_no_data);
        progressBar = (ProgressBar) findViewById(R.id.journal_edit_progressbar);

        listView = (ListView) findViewById(R.id.journal_edit_list_view);
        adapter = new JournalAdapter(this);
        adapter.setAdapterListener(adapterListener);

        // One header is added here, so getHeaderViewsCount returns 1 and itemClickListener
        // subtracts it to get an index into items.
        listView.addHeaderView(introHeader);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        summaryText.setOnClickListener(viewClickListener);
        introText.setOnClickListener(viewClickListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The journal and the comments are read on the calling thread; only building the list runs on
     * the worker thread.
     */
    private void loadData() {
        if (plan != null) {
            progressBar.setVisibility(View.VISIBLE);
            journal = new JournalService().findByPlanUuid(plan.uuid);
            poiComments = new PoiCommentService().findByPlanUuid(plan.uuid);
            // build the list off the UI thread and hand the result to the handler
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // cacheComments must run first, because buildLocationItem looks up each
                    // location's comment in commentsByLocation.
                    cacheComments(poiComments);
                    List<ListItem> list = buildListItems(poiComments);
                    // Message 201 carries the built list as obj and is the only message the
                    // handler acts on.
                    handler.sendMessage(handler.obtainMessage(201, list));
                }
            }).start();
        }

        // Runs right after the thread starts, without waiting for the list.
        cacheJournal();
    }

    private void cacheJournal() {
        // Records the plan uuid on the application only when it is non-empty.
        if (plan != null && !StringUtils.isEmpty(plan.uuid)) {
            BrinenexApplication.setCurrentPlanUuid(plan.uuid, false);
        }
    }

    private void onPlanUpdated() { }

    final void onDataReady() {
    }

    /**
     * Shows the list built by the loading thread.
     */
    class ListLoadHandler extends Handler {

        public ListLoadHandler() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // items gets a copy of the references while the adapter gets the list itself, so
                // both point to the same Daily and JournalItemVO objects.
                case 201: {
                    List<ListItem> comments = (List<ListItem>) msg.obj;
                    items.clear();
                    items.addAll(comments);
                    adapter.setItems(comments);
                    // The summary text is set only when it is non-empty; refreshSummaryView then
                    // chooses between the text and the empty placeholder.
                    if (journal != null && !StringUtils.isEmpty(journal.summary)) {
                        summaryText.setText(journal.summary);
                    }
                    refreshSummaryView();
                    refreshIntroView();
                    onPlanUpdated();

                    // load cover image
                    ImageHelper.ImageLoader.load(plan.cover_name, coverImage, imageLoadListener, plan.cover_name);

                    // Hidden only after the list, summary, intro and cover have been handed to
                    // their views.
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With preview disabled, no menu is added and the result comes from the superclass.
        if (previewDisabled) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.journal_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // When logged in, the preview opens at once; otherwise requestLogin gets previewCallback,
        // which opens it only if a user exists afterwards. When preview is disabled the case falls
        // through to default and then to the superclass.
        case R.id.journal_edit_preview_menu:
            if (!previewDisabled) {
                if (BrinenexApplication.getCurrentUser() != null) {
                    openPreview();
                } else {
                    requestLogin(previewCallback);
                }

                return true;
            }
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until a plan is loaded and the list has at least one item. The preview opens
     * with editing disabled, and its result comes back under request code 106.
     */
    final void openPreview() {
        if (plan != null && items != null && items.size() > 0) {
            final Intent intent = new Intent(this, JournalDetailActivity.class);
            intent.putExtra("plan_entity", plan);
            intent.putExtra("journal_entity", journal);
            intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, true);
            intent.putExtra(JournalDetailActivity.EXTRA_JOURNAL_PUBLISHED_CHANGED, publishedChanged);

            startActivityForResult(intent, 106);
        }
    }

    /**
     * section is an index into items. dailyCallback opens the tip editor only when the dialog
     * reports an Integer value.
     */
    private void showDailyDialog(int section) {
        // A new dialog bound to this call's listener is created whenever none is showing.
        if (findDialog == null || !findDialog.isShowing()) {
            findDialog = new FindItemService(this, dailyCallback);
        }

        // If a dialog is already showing, it is neither replaced nor shown again, so it keeps its
        // earlier listener.
        if (!findDialog.isShowing()) {
            findDialog.show(Integer.valueOf(section));
        }
    }

    private void showDialog(int section, FindItemService.FollowResultListener listener) {
        // Shares findDialog with showDailyDialog; a new one bound to the given listener is created
        // whenever none is showing.
        if (findDialog == null || !findDialog.isShowing()) {
            findDialog = new FindItemService(this, listener);
        }

        if (!findDialog.isShowing()) {
            findDialog.show(Integer.valueOf(section));
        }

    }

    /**
     * For each day key, in plan-item order, adds a Daily section followed by one JournalItemVO per
     * Location of that day; other plan items are skipped. Example: day 0 with [locA in Rome, a
     * non-location, locB in Rome] and day 1 with [locC in Milan] gives [Daily0, A, B, Daily1, C],
     * with Daily0.destinations "Rome" and Daily1.destinations "Milan".
     */
    private List<ListItem> buildListItems(List<PoiComment> comments) {
        List<ListItem> list = new ArrayList<ListItem>();

        if (plan == null) return list;

        // Loads the plan items into application state when they are absent or empty, so
        // getPlanItems below has data to read.
        if (BrinenexApplication.appState.getPlanItems() == null ||
                BrinenexApplication.appState.getPlanItems().size() == 0) {
            BrinenexApplication.appState.loadPlanItems(plan.id);
        }

        // 设置日记列表
        DailyService daService = new DailyService();
        // Stored Daily rows keyed by their day; if two rows share a day, the last one is kept.
        List<Daily> dailies = daService.findByPlanId(plan.id);
        Map<Integer, Daily> daMap = new HashMap<Integer, Daily>();
        if (dailies != null) {
            for (Daily da : dailies) {
                daMap.put(da.day, da);
            }
        }

        LinkedHashMap<Integer, List<IPlanDetailItem>> saveList = BrinenexApplication.appState.getPlanItems();
        if (plan == null || saveList == null) return list;
        list.clear();
        Set<Integer> keys = saveList.keySet();
        Daily da;
        Date planStart;
        Date currentDate;
        // 将目的地分类
        Map<String, String> cities = new LinkedHashMap<String, String>();
        for (int i : keys) {
            // A day with no stored row gets a new Daily with only day set and no uuid; the daily
            // tip result inserts it later instead of updating it.
            if (daMap.get(i) != null) {
                da = daMap.get(i);
            } else {
                da = new Daily();
                da.day = i;
            }

            list.add(da);

            // Reset for each day. The LinkedHashMap drops repeated cities and keeps the order in
            // which they were first seen.
            cities.clear();
            for (int h = 0; h < saveList.get(i).size(); h++) {
                IPlanDetailItem li = saveList.get(i).get(h);
                if (li instanceof Location) {
                    Location loc = (Location) li;

                    list.add(buildLocationItem(loc));

                    if (!StringUtils.isEmpty(loc.city)) {
                        cities.put(loc.city, loc.city);
                    }
                }
            }

            // The date for day key i is the departure date, parsed as yyyy/MM/dd, passed to
            // ListUtils.addDays with i. When the date is missing or does not parse, currentDate is
            // null and the weekday and date are not set.
            if (!StringUtils.isEmpty(plan.departure_date)
                    && (planStart = ListUtils.parseDate(plan.departure_date, "yyyy/MM/dd")) != null) {
                currentDate = ListUtils.addDays(planStart, i);
            } else {
                currentDate = null;
            }

            // split city by dash '-'
            StringBuilder cityName = new StringBuilder();
            Iterator<String> iterator = cities.keySet().iterator();
            while (iterator.hasNext()) {
                // Joins cities with a trailing '-', which the step below removes: Rome then Milan
                // gives "Rome-" "Milan-" and then "Rome-Milan". With no cities the result is an
                // empty string.
                cityName.append(iterator.next() + "-");
            }
            if (cityName.length() > 0) {
                cityName.deleteCharAt(cityName.length() - 1);
            }
            // get city name
            da.destinations = cityName.toString();
            // When currentDate is null, a Daily loaded from storage keeps whatever weekday and
            // departureDate it already had.
            if (currentDate != null) {
                da.weekday = ListUtils.formatWeekday(currentDate);
                da.departureDate = ListUtils.formatDate(currentDate);
            }
        }

        return list;
    }

    /**
     * Acts only on Daily sections. The index is sent as summary_tag, so the 105 result writes the
     * text back to the same item.
     */
    private void openDailyTipEditor(int index) {
        if (index < 0 || index >= items.size()) return;

        ListItem item = items.get(index);
        if (item.isSection()) {
            if (item instanceof Daily) {
                Daily da = (Daily) item;

                final Intent intent = new Intent(this, JournalEditTipActivity.class);
                intent.putExtra("summary_text", da.desc);
                intent.putExtra("summary_tag", index);
                intent.putExtra("tip_title", getString(R.string.journal_daily_title));

                startActivityForResult(intent, 105);
            }
        }
    }

    /**
     * The picker is limited to one photo, and result 103 uses only the first path it returns.
     */
    final void openPhotoPicker() {
        final Intent intent = new Intent(this, PhotoPickActivity.class);
        intent.putExtra(PhotoPickActivity.MAX_NUMBER_EXTRA, 1);
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is dropped before the request code
        // is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Result carrying an edited Plan. If the duration is unchanged, the plan is stored in
        // application state and the list is rebuilt here on the UI thread from poiComments. If the
        // duration changed, only the plan field is replaced and the shown list stays as it was.
        if (requestCode == 100 && data != null && data.hasExtra("plan_entity")) {    // 修改行程相关属性
            Plan p = (Plan) data.getParcelableExtra("plan_entity");
            if (p != null) {
                changed = true;
                // 是否要更新封面图片
                if (p.cover_name != null && !p.cover_name.equals(plan.cover_name)) {
                    ImageHelper.ImageLoader.load(p.cover_name, coverImage, imageLoadListener, p.cover_name);
                }

                // 判断是否日期有更改
                if (p.duration == plan.duration) {
                    BrinenexApplication.appState.setPlan(p);
                    plan = p;
                    onPlanUpdated();
                    List<ListItem> list = buildListItems(poiComments);
                    items.clear();
                    items.addAll(list);
                    adapter.setItems(list);
                } else {
                    plan = p;
                    onPlanUpdated();
                }
            }
        } else if (requestCode == 101 && data != null && data.hasExtra(PoiCommentEditActivity.EXTRA_POI_CMT_VO)) {    // 对印象的相关更新
            PoiComment pc = (PoiComment) data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_CMT_VO);
            Integer region = (Integer) data.getSerializableExtra(PoiCommentEditActivity.EXTRA_USER_DATA);
            // region is the items index that openCommentEditor sent as EXTRA_USER_DATA; the row is
            // updated only when 0 < region < items.size().
            if (region != null && region > 0 && region < items.size()) {
                ListItem item = items.get(region);
                if (item != null && item instanceof JournalItemVO) {
                    JournalItemVO jii = (JournalItemVO) item;
                    if (jii != null) {
                        // A returned comment with text replaces or adds the row's comment, and a
                        // null one removes it. A non-null comment for which hasComment() is false
                        // leaves the row unchanged.
                        if (jii.comment != null && pc != null && pc.hasComment()) {
                            jii.comment = pc;
                            adapter.notifyDataSetChanged();
                        } else if (jii.comment == null && pc != null && pc.hasComment()) {
                            // Journal item add comment
                            jii.comment = pc;
                            adapter.notifyDataSetChanged();
                        } else if (jii.comment != null && pc == null) {
                            // Remove comments for poi item
                            jii.comment = null;
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        } else if (requestCode == 102 && data != null && data.hasExtra("summary_text")) {
            // Summary result: an existing journal is updated only when the text differs. A new
            // journal is inserted only for non-empty text with a plan and a logged-in user. The
            // view is refreshed whenever the text is non-null.
            String text = data.getStringExtra("summary_text");
            // Save text to local
            if (text != null) {
                if (journal != null && !text.equals(journal.summary)) {
                    journal.summary = text;
                    journalService.update(journal);
                    summaryText.setText(journal.summary);

                    changed = true;
                } else if (journal == null && !StringUtils.isEmpty(text) && plan != null && BrinenexApplication.getCurrentUser() != null) {
                    journal = new Journal();
                    journal.summary = text;
                    journal.plan_uuid = plan.uuid;
                    journal.user_id = BrinenexApplication.getCurrentUser().main_account;
                    journalService.insert(journal);
                    summaryText.setText(journal.summary);

                    changed = true;
                }

                refreshSummaryView();
            }
        } else if (requestCode == 104 && data != null && data.hasExtra("summary_text")) {
            // Intro result, following the same update-or-insert rules as the summary branch above.
            String text = data.getStringExtra("summary_text");
            // Save text to local
            if (text != null) {
                if (journal != null && !text.equals(journal.intro)) {
                    journal.intro = text;
                    journalService.update(journal);
                    introText.setText(journal.intro);
                    changed = true;
                } else if (journal == null && !StringUtils.isEmpty(text) && plan != null && BrinenexApplication.getCurrentUser() != null) {
                    journal = new Journal();
                    journal.intro = text;
                    journal.plan_uuid = plan.uuid;
                    journal.user_id = BrinenexApplication.getCurrentUser().main_account;
                    journalService.insert(journal);
                    introText.setText(journal.intro);

                    changed = true;
                }

                refreshIntroView();
            }
        } else if (requestCode == 105 && data != null && data.hasExtra("summary_text")) {
            String text = data.getStringExtra("summary_text");
            // Save text to local
            if (text != null && data.hasExtra("summary_tag")) {
                // Read back through its string form, so an Integer tag of 3 becomes index 3.
                int index = Integer.valueOf(data.getSerializableExtra("summary_tag").toString());
                if (index >= 0 && index < items.size()) {
                    ListItem item = items.get(index);
                    if (item != null && item.isSection()) {
                        if (item instanceof Daily) {
                            Daily da = (Daily) item;
                            da.desc = text;

                            // A Daily without a uuid has never been stored, so it gets the plan
                            // uuid and is inserted; otherwise the stored row is updated.
                            if (StringUtils.isEmpty(da.uuid)) {
                                da.plan_uuid = plan.uuid;
                                DailyService service = new DailyService();
                                service.insert(da);
                            } else {
                                DailyService service = new DailyService();
                                service.update(da);
                            }

                            changed = true;

                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                refreshIntroView();
            }
        } else if (data != null && requestCode == 103) {
            // A missing or empty picked list is treated as a cancel, and only the first path is
            // used.
            List<String> picked = data.getStringArrayListExtra(PhotoPickActivity.PICKED_EXTRA);
            boolean takePicture = data.getBooleanExtra(PhotoPickActivity.RESULT_NEW_PHOTO_EXTRA, false);

            // cancel
            if (ListUtils.isEmpty(picked)) return;

            setUserCover(picked.get(0), takePicture);
        } else if (data != null && requestCode == 106) {
            // This local shadows the changed field. When true, the flag and plan go back to the
            // caller and closeActivity skips the finish() override, so the plan-only result is not
            // written over.
            boolean changed = data.getBooleanExtra(PUBLISHED_CHANGED_EXTRA, false);
            if (changed) {
                Intent i = new Intent();
                i.putExtra(PUBLISHED_CHANGED_EXTRA, true);
                i.putExtra("plan_entity", plan);
                setResult(Activity.RESULT_OK, i);
                closeActivity();
            } else if (data.hasExtra("journal_status") && plan != null && !StringUtils.isEmpty(plan.uuid)) {
                // refresh
                journal = new JournalService().findByPlanUuid(plan.uuid);
            }

        }
    }

    /**
     * Saves a copy named "usercover_" plus FileUtil's key for the source. Only when the save
     * succeeds is it recorded in ImageCacheManager under the plan uuid and shown as the cover.
     */
    private void setUserCover(String coverName, boolean takePicture) {
        if (coverName != null) {
            String saveName = "usercover_" + FileUtil.getFileKey(coverName);
            if (ImageHelper.ImageLoader.ImageSaver.save(coverName, saveName, takePicture))
            {
                ImageCacheManager.getInstance().record(3, plan.uuid, saveName);

                ImageHelper.ImageLoader.load(saveName, coverImage, imageLoadListener, saveName);
            }
        }
    }

    /**
     * Acts only on location rows and uses the row's comment if it has one. Nothing starts when
     * there is no comment and either there is no location or no user is logged in. The index goes
     * out as EXTRA_USER_DATA so result 101 finds the row again.
     */
    final void openCommentEditor(int index) {
        if (index >= 0 && index < items.size()) {
            final Intent intent;
            ListItem item = items.get(index);
            if (!item.isSection()) {
                // Relies on every non-section item being a JournalItemVO, which holds for lists
                // made by buildListItems.
                JournalItemVO jiv = (JournalItemVO) item;
                if (jiv != null) {
                    PoiComment pc = null;
                    Location loc = null;

                    if (jiv.comment != null && jiv.comment instanceof PoiComment) {
                        pc = (PoiComment) jiv.comment;
                    }
                    if (jiv.location != null && jiv.location instanceof Location) {
                        loc = (Location) jiv.location;
                    }

                    // With no comment yet, a new one is filled from the location. This reads the
                    // current user's main_account, so it happens only when a user is logged in.
                    if (pc == null && loc != null && BrinenexApplication.getCurrentUser() != null) {
                        pc = new PoiComment();
                        pc.poi_id = loc.poi_id;
                        pc.poi_name = loc.getName();
                        pc.setPoiCategory(loc.category, loc.images);
                        pc.user_id = BrinenexApplication.getCurrentUser().main_account;
                        pc.location_uuid = loc.uuid;
                        pc.plan_uuid = plan.uuid;
                    }

                    if (pc != null) {
                        intent = new Intent(this, PoiCommentEditActivity.class);
                        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_CMT_VO, pc);
                        intent.putExtra(PoiCommentEditActivity.EXTRA_USER_DATA, index);
                        startActivityForResult(intent, 101);
                    }
                }
            }
        }
    }

    /**
     * Opens the daily tip editor for the list position stored in the clicked view's tag.
     */
    public View.OnClickListener dailyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object position = v.getTag();
            if (position instanceof Integer) {
                showDailyDialog((Integer) position);
            }
        }
    };

    /**
     * Each login callback checks the current user again, since the login prompt may end with no
     * user, and opens its editor only if a user is now logged in.
     */
    FindItemService.FollowResultListener photoCallback = new FindItemService.FollowResultListener() {
        @Override
        public void onResultListener(int eventType, Object value) {
            if (BrinenexApplication.getCurrentUser() != null) {
                openPhotoPicker();
            }
        }
    };

    private FindItemService.FollowResultListener previewCallback = new FindItemService.FollowResultListener() {
        @Override
        public void onResultListener(int eventType, Object value) {
            if (BrinenexApplication.getCurrentUser() != null) {
                openPreview();
            }
        }
    };

    FindItemService.FollowResultListener summaryCallback = new FindItemService.FollowResultListener() {
        @Override
        public void onResultListener(int eventType, Object value) {
            if (BrinenexApplication.getCurrentUser() != null) {
                openSummaryEditor();
            }
        }
    };

    FindItemService.FollowResultListener introCallback = new FindItemService.FollowResultListener() {
        @Override
        public void onResultListener(int eventType, Object value) {
            if (BrinenexApplication.getCurrentUser() != null) {
                openIntroEditor();
            }
        }
    };

    /**
     * Opens the comment editor for the Integer index the dialog reports; other values are ignored.
     */
    FindItemService.FollowResultListener commentCallback = new FindItemService.FollowResultListener() {
        @Override
        public void onResultListener(int eventType, Object value) {
            if (value instanceof Integer) {
                openCommentEditor((Integer) value);
            }
        }
    };

    private FindItemService.FollowResultListener dailyCallback = new FindItemService.FollowResultListener() {
        @Override
        public void onResultListener(int eventType, Object value) {
            if (value instanceof Integer) {
                openDailyTipEditor((Integer) value);
            }
        }
    };

    /**
     * The view tag is an items index. A location row with no comment goes through the dialog
     * first, and one with a comment opens the editor directly.
     */
    private JournalAdapter.AdapterListener adapterListener = new JournalAdapter.AdapterListener() {
        @Override
        public void onCommentListener(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                if (position >= 0 && position < items.size()) {
                    ListItem item = items.get(position);
                    if (item != null && !item.isSection() && item instanceof JournalItemVO) {
                        if (((JournalItemVO) item).comment == null) {
                            showDialog(position, commentCallback);
                        } else {
                            openCommentEditor(position);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows the resolved path on the cover; the key and extra are not used, and a null path leaves
     * the cover as it was.
     */
    private ImageHelper.ImageLoader.ImageCallback imageLoadListener = new ImageHelper.ImageLoader.ImageCallback() {
        @Override
        public void getImgPath(String key, String path, Object extra) {
            if (coverImage != null && path != null) {
                coverImage.setImageURI(Uri.parse(path));
            }
        }
    };

    /**
     * Maps the clicked row to an item: section rows open the daily dialog, and location rows open
     * the comment dialog.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // list positions include the intro header
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index < items.size()) {
                ListItem item = items.get(index);
                if (item.isSection()) {
                    showDailyDialog(index);
                } else {
                    showDialog(index, commentCallback);
                }
            }
        }
    };

    /**
     * Only the summary, cover and intro ids are handled; clicks from other views do nothing.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Summary, cover and intro changes pass through requestLogin and proceed only if
                // a user is then logged in.
                case R.id.journal_edit_summary_text:
                    requestLogin(JournalEditActivity.this.summaryCallback);
                    break;
                case R.id.pull_zoom_image:
                    requestLogin(JournalEditActivity.this.photoCallback);
                    break;
                case R.id.journal_edit_intro_text:
                    requestLogin(JournalEditActivity.this.introCallback);
                    break;
            }
        }
    };

    /**
     * Sends the current summary, or "" when there is no journal yet; the edited text comes back as
     * result 102.
     */
    final void openSummaryEditor() {
        final Intent intent = new Intent(this, JournalEditTipActivity.class);
        if (journal != null)
            intent.putExtra("summary_text", journal.summary);
        else
            intent.putExtra("summary_text", "");
        intent.putExtra("tip_content", getString(R.string.journal_summary_tip));
        intent.putExtra("tip_title", getString(R.string.journal_summary_title));
        startActivityForResult(intent, 102);
    }

    /**
     * Same as the summary editor but without tip_content; the edited text comes back as result
     * 104.
     */
    final void openIntroEditor() {
        final Intent intent = new Intent(this, JournalEditTipActivity.class);
        if (journal != null)
            intent.putExtra("summary_text", journal.intro);
        else
            intent.putExtra("summary_text", "");
        intent.putExtra("tip_title", getString(R.string.journal_intro_title));
        startActivityForResult(intent, 104);
    }

    /**
     * With no summary, the placeholder shows and the text is cleared and vertically centered.
     * Otherwise the text is top-aligned and its content is left as set elsewhere.
     */
    private void refreshSummaryView() {
        if (journal == null || StringUtils.isEmpty(journal.summary)) {
            summaryEmptyView.setVisibility(View.VISIBLE);
            summaryText.setText("");
            summaryText.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            summaryText.setGravity(Gravity.TOP);
            summaryEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the intro text equal to journal.intro, or empty when there is no journal or intro.
     */
    private void refreshIntroView() {
        if (journal == null || StringUtils.isEmpty(journal.intro)) {
            introText.setText("");
        } else {
            introText.setText(journal.intro);
        }
    }

    /**
     * Runs on the worker thread, before buildListItems builds the location rows.
     */
    private void cacheComments(List<PoiComment> comments) {
        if (comments != null) {
            for (PoiComment comment : comments) {
                commentsByLocation.put(comment.location_uuid, comment);
            }
        }
    }

    /**
     * A null location gives an item with neither location nor comment; otherwise the comment is
     * the one stored under loc.uuid, if any.
     */
    private JournalItemVO buildLocationItem(Location loc) {
        JournalItemVO jiv = new JournalItemVO();
        if (loc != null) {
            jiv.location = loc;
        }
        jiv.comment = commentsByLocation != null && loc != null &&
                commentsByLocation.containsKey(loc.uuid) ? commentsByLocation.get(loc.uuid) : null;

        return jiv;
    }

    /**
     * When something changed, the plan is put into application state and returned with RESULT_OK;
     * otherwise no result is set here.
     */
    @Override
    public void finish() {
        if (changed) {
            BrinenexApplication.appState.setPlan(plan);
            Intent i = new Intent();
            i.putExtra("plan_entity", plan);
            setResult(Activity.RESULT_OK, i);
        }
        super.finish();
    }

    /**
     * Ends the activity without the override above, so the result already set by the caller of
     * this method is kept.
     */
    private void closeActivity() {
        super.finish();
    }

    /**
     * Stores the two values that onCreate reads back when the intent does not supply them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("plan_entity", plan);
        outState.putBoolean(PUBLISHED_CHANGED_EXTRA, publishedChanged);
        super.onSaveInstanceState(outState);
    }
}
