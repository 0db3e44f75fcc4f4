/*
 * Shows one transport entry of a plan, lets the user change its note and reminder, and offers edit
 * and delete through an overflow menu. The transport comes from the intent, or from the saved
 * state after recreation, and fillViews copies it into the views. alarmText is the working copy of
 * the reminder, updated by the alarm setting view and by onActivityResult. finish() does the
 * saving: it schedules or cancels the alarm when alarmText differs from the stored alarm time,
 * writes the entity through TransportService and copies its fields into the matching item of the
 * in-memory day lists. A read-only transport gets no menu and has its note and alarm controls
 * disabled.
 */
package com.jalrarex.brinenex.activity.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.alarm.AlarmUtils;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.dialog.ListDialog;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.service.TransportService;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.location.LocationAlarmSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 交通列表详情Activity
 */
public class LocationTransportDetailActivity extends BaseActivity {

    /**
     * String.valueOf on a Class gives "class " plus the full class name, so the key is that text
     * plus "_transport_entity"; it also keys the saved state.
     */
    public static final String EXTRA_TRANSPORT = String.valueOf(LocationTransportDetailActivity.class) + "_transport_entity";
    LocationTransport transport;
    private TextView numberText;
    private TextView fromStopText;
    private TextView fromSubStopText;
    private TextView toStopText;
    private TextView toSubStopText;
    private TextView fromDateText;
    private TextView fromTimeText;
    private TextView toDateText;
    private TextView toTimeText;
    TextView alarmText;
    private ImageView alarmIcon;
    private EditText noteEdit;
    LocationAlarmSettingView alarmSettingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transport = getIntent().getParcelableExtra(EXTRA_TRANSPORT);
        // The saved bundle takes precedence over the intent extra, so edits survive recreation.
        // fillViews tolerates a null transport.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TRANSPORT)) {
            transport = savedInstanceState.getParcelable(EXTRA_TRANSPORT);
        }
        setContentView(R.layout.location_transport_detail_activity);
        setTitle(R.string.common_transport);
        bindViews();
        fillViews();
    }

    private void bindViews() {
        numberText = (TextView) findViewById(R.id.transport_number);
        fromStopText = (TextView) findViewById(R.id.transport_from_stop);
        fromSubStopText = (TextView) findViewById(R.id.transport_from_sub_stop);
        toStopText = (TextView) findViewById(R.id.transport_to_stop);
        toSubStopText = (TextView) findViewById(R.id.transport_to_sub_stop);
        fromDateText = (TextView) findViewById(R.id.transport_from_date);
        fromTimeText = (TextView) findViewById(R.id.transport_from_time);
        toDateText = (TextView) findViewById(R.id.transport_to_date);
        toTimeText = (TextView) findViewById(R.id.transport_to_time);
        alarmText = (TextView) findViewById(R.id.transport_alarm_text);
        alarmIcon = (ImageView) findViewById(R.id.transport_remind);
        // The alarm icon only shows or hides the alarm setting view; the chosen time comes back
        // through alarmSettingListener.
        alarmIcon.setOnClickListener(reminderClickListener);
        noteEdit = (EditText) findViewById(R.id.transport_note);
        alarmSettingView = (LocationAlarmSettingView) findViewById(R.id.location_alarm_setting_view);
        alarmSettingView.setAlarmSettingCallback(alarmSettingListener);
    }

    private void fillViews() {
        // With a null transport every view keeps its layout defaults.
        if (transport != null) {
            numberText.setText(transport.getNumberText());
            if (!StringUtils.isEmpty((CharSequence) transport.fromStop)) {
                fromStopText.setText(transport.fromStop);
            } else {
                fromStopText.setText("");
            }
            // Empty sub-stops are hidden and cleared, while empty main stops stay visible with
            // blank text.
            if (!StringUtils.isEmpty((CharSequence) transport.fromSubStop)) {
                fromSubStopText.setText(transport.fromSubStop);
                fromSubStopText.setVisibility(View.VISIBLE);
            } else {
                fromSubStopText.setVisibility(View.GONE);
                fromSubStopText.setText("");
            }
            fromDateText.setText(transport.getFromDate());
            fromTimeText.setText(transport.getFromTime());
            if (!StringUtils.isEmpty((CharSequence) transport.toStop)) {
                toStopText.setText(transport.toStop);
            } else {
                toStopText.setText("");
            }
            if (!StringUtils.isEmpty((CharSequence) transport.toSubStop)) {
                toSubStopText.setText(transport.toSubStop);
                toSubStopText.setVisibility(View.VISIBLE);
            } else {
                toSubStopText.setVisibility(View.GONE);
                toSubStopText.setText("");
            }
            toDateText.setText(transport.getToDate());
            toTimeText.setText(transport.getToTime());
            // alarmText is made visible only when an alarm exists; without one it is just cleared,
            // keeping its layout visibility.
            if (!StringUtils.isEmpty((CharSequence) transport.alarmTime)) {
                alarmText.setVisibility(View.VISIBLE);
                alarmText.setText(transport.alarmTime);
                alarmIcon.setImageResource(R.drawable.transport_clock_detail_active);
            } else {
                alarmText.setText("");
                alarmIcon.setImageResource(R.drawable.transport_clock_detail);
            }
            // The setting view receives the stored alarm, not the possibly edited text in
            // alarmText.
            alarmSettingView.setAlarmtime(transport.alarmTime);
            if (!StringUtils.isEmpty((CharSequence) transport.note)) {
                noteEdit.setText(transport.note);
            } else {
                noteEdit.setText("");
            }
            // Read-only disables the note and stops the alarm icon from opening the setting view;
            // onCreateOptionsMenu also hides the menu.
            if (transport.isReadOnly()) {
                noteEdit.setClickable(false);
                noteEdit.setEnabled(false);
                alarmIcon.setClickable(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an editable transport gets the overflow menu.
        if (transport != null && !transport.isReadOnly()) {
            getMenuInflater().inflate(R.menu.more_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.more_menu:
                showMoreMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showMoreMenu() {
        // The order here must match the indices in MenuSelectListener: 0 edits, 1 deletes.
        List<String> menuList = new ArrayList<String>(2);
        menuList.add(getString(R.string.common_edit));
        menuList.add(getString(R.string.common_delete));
        ListDialog.show(this, menuList,
                null, new MenuSelectListener(this));
    }

    private View.OnClickListener reminderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alarmSettingView.getVisibility() == View.VISIBLE) {
                alarmSettingView.setVisibility(View.GONE);
            } else {
                alarmSettingView.setVisibility(View.VISIBLE);
            }
        }
    };


    private LocationAlarmSettingView.AlarmSettingCallback alarmSettingListener = new LocationAlarmSettingView.AlarmSettingCallback() {
        @Override
        public void onAlarmTimeSet(String result) {
            // A null result only hides the panel and keeps the current text; an empty one clears
            // the alarm text and shows the inactive icon.
            if (result != null) {
                if (!StringUtils.isEmpty((CharSequence) result)) {
                    alarmText.setVisibility(View.VISIBLE);
                    alarmText.setText(result);
                    alarmIcon.setImageResource(R.drawable.transport_clock_detail_active);
                } else {
                    alarmText.setText("");
                    alarmIcon.setImageResource(R.drawable.transport_clock_detail);
                }
            }
            alarmSettingView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current entity so onCreate prefers it over the intent extra after recreation.
        outState.putParcelable(EXTRA_TRANSPORT, transport);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 105 that carries the edited entity is applied.
        if (resultCode == RESULT_OK && requestCode == 105 && data.hasExtra(LocationTransportEditActivity.EXTRA_TRANSPORT_ENTITY)) {
            LocationTransport editedTransport = data.getParcelableExtra(LocationTransportEditActivity.EXTRA_TRANSPORT_ENTITY);
            if (editedTransport != null) {
                // The editor's entity keeps the note typed here rather than its own.
                editedTransport.note = noteEdit.getText().toString();
                // alarmText is read before fillViews overwrites it with the stored alarm time, and
                // onAlarmTimeSet replays it afterwards, so an alarm chosen but not yet saved
                // survives the edit.
                final String pendingAlarm = alarmText.getText().toString();
                editedTransport.alarmTime = transport.alarmTime;
                // Identity and ordering fields come from the old entity, so update and the
                // day-list lookup in saveTransport find the same record.
                editedTransport.planId = transport.planId;
                editedTransport.uuid = transport.uuid;
                editedTransport.id = transport.id;
                editedTransport.revision = transport.revision;
                editedTransport.setWhichDay(transport.getWhichDay());
                editedTransport.setSeqOfDay(transport.getSeqofDay());
                transport = editedTransport;
                fillViews();
                alarmSettingListener.onAlarmTimeSet(pendingAlarm);
            }
        }
    }

    private class MenuSelectListener implements ListDialog.ListDialogCallback {
        public MenuSelectListener(Context currentContext) {
        }

        @Override
        public void onItemClick(int index, String value) {
            switch (index) {
                case 0:
                    LocationEditActivity.startForUpdate(LocationTransportDetailActivity.this, transport);
                    break;
                case 1:
                    // Delete cancels the alarm and sets alarmText to the stored time so finish()
                    // sees no change for a set alarm; finish() runs its save before deleteByUuid
                    // removes the record.
                    AlarmUtils.cancelAlarm(LocationTransportDetailActivity.this, transport);
                    alarmText.setText(transport.alarmTime);
                    LocationTransportDetailActivity.this.finish();
                    TransportService transportService = new TransportService();
                    transportService.deleteByUuid(transport.uuid);
                    if (BrinenexApplication.AppState.getDayItems() != null) {
                        for (int whichday : BrinenexApplication.AppState.getDayItems().keySet()) {
                            List<IPlanDetailItem> items = BrinenexApplication.AppState.getDayItems().get(whichday);
                            // remove uses equals and the loop stops at the first day that held the
                            // transport.
                            if (items != null && items.remove(transport)) {
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Only a changed alarm touches AlarmUtils; a non-empty time is scheduled, an empty one
        // cancels the alarm and clears alarmTime.
        if (hasAlarmChanged()) {
            final String alarm = alarmText.getText().toString();
            if (!StringUtils.isEmpty((CharSequence) alarm)) {
                boolean scheduled = AlarmUtils.setAlarm(LocationTransportDetailActivity.this, transport, alarm);
                // When setAlarm reports failure, a toast is shown and the activity stays open, so
                // nothing is saved until the user picks a valid time.
                if (!scheduled) {
                    ToastUtil.show("提醒不能设置为过去时间哦");
                    return;
                } else {
                    transport.alarmTime = alarm;
                }
            } else {
                AlarmUtils.cancelAlarm(LocationTransportDetailActivity.this, transport);
                transport.alarmTime = null;
            }
        }
        // RESULT_OK is set only when saveTransport found the transport in the in-memory day lists.
        if (saveTransport()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private boolean hasAlarmChanged() {
        // Empty text with a null stored alarm counts as a change, since "".equals(null) is false;
        // finish() then cancels and leaves alarmTime null.
        return alarmText != null && alarmText.getText() != null && !alarmText.getText().toString().equals(transport.alarmTime);
    }

    private boolean saveTransport() {
        // The note is always written, even when the alarm did not change.
        transport.note = noteEdit.getText().toString();
        TransportService transportService = new TransportService();
        transportService.update(transport);
        if (BrinenexApplication.AppState.getDayItems() != null) {
            for (int whichday : BrinenexApplication.AppState.getDayItems().keySet()) {
                // The lookup uses equals, and the matching item gets each field copied in, so code
                // holding that item sees the edits; the first match returns true.
                if (BrinenexApplication.AppState.getDayItems().get(whichday).contains(transport)) {
                    int i = BrinenexApplication.AppState.getDayItems().get(whichday).indexOf(transport);
                    IPlanDetailItem item = BrinenexApplication.AppState.getDayItems().get(whichday).get(i);
                    if (item instanceof LocationTransport) {
                        LocationTransport transport1= (LocationTransport) item;
                        transport1.type = transport.type;
                        transport1.note = transport.note;
                        transport1.extra = transport.extra;
                        transport1.planId = transport.planId;
                        transport1.whichday = transport.whichday;
                        transport1.seqofday = transport.seqofday;
                        transport1.uuid = transport.uuid;

                        transport1.number = transport.number;
                        transport1.fromStop = transport.fromStop;
                        transport1.toStop = transport.toStop;
                        transport1.fromSubStop = transport.fromSubStop;
                        transport1.toSubStop = transport.toSubStop;
                        transport1.fromDateTime = transport.fromDateTime;
                        transport1.toDateTime = transport.toDateTime;
                        transport1.alarmTime = transport.alarmTime;
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
