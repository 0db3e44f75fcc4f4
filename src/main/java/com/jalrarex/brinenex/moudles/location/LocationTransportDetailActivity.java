/*
 * Shows one saved transport entry of a plan and lets the user edit its note and reminder, open a
 * separate edit screen, or delete it. The entry arrives as a parcelable extra or from saved state,
 * and initData writes its fields into the single-leg layout. For a flight with stop nodes,
 * initTransport splits the route into legs for a list instead. The reminder chosen in the alarm
 * view is only held as text in mAlarmTv. finish() compares that text with the stored alarm,
 * schedules or cancels it, then writes the entry to the database and to the shared plan cache.
 */
package com.jalrarex.brinenex.moudles.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.location.adapter.LocationDetailAdapter;
import com.jalrarex.brinenex.moudles.location.view.LocationAlarmSettingView;
import com.jalrarex.brinenex.task.AlarmTimeTask;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationTransportDetailActivity extends BaseActivity {

    public static final int REQUEST_CODE_EDIT = 105;
    /**
     * Serves as the key for both the launch extra and the saved-state bundle. Concatenating a
     * Class uses its toString, so the key text starts with "class " followed by the full class
     * name.
     */
    public static final String TRANSPORT_ENTITY = LocationTransportDetailActivity.class + "_transport_entity";

    /**
     * The entry being shown and edited. It is replaced wholesale after a successful edit, and it
     * is the object that finish() saves.
     */
    private LocationTransport mLocationTransport;

    private LinearLayout linGroup;
    private ListView listFlight;
    private TextView mNumberTv;
    private TextView mFromStopTv;
    private TextView mFromSubStopTv;
    private TextView mToStopTv;
    private TextView mToSubStopTv;
    private TextView mFromDateTv;
    private TextView mFromTimeTv;
    private TextView mToDateTv;
    private TextView mToTimeTv;
    private ImageView mAlarmIv;
    private TextView mAlarmTv;
    private EditText mNoteEv;
    private LocationAlarmSettingView mLocationAlarmSettingView;
    /**
     * Legs that back the flight list adapter. They are rebuilt from scratch on each initTransport
     * call for a flight.
     */
    private List<LocationTransport> mTransports = new ArrayList<>();

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the reminder icon is wired to this listener. Toggling the layout just opens
                // or closes the picker, and any choice made there comes back through
                // mAlarmSettingCallback.
                case R.id.transport_remind: {
                    mLocationAlarmSettingView.toggleRemindLayout();
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent extra, so an edit survives recreation.
        mLocationTransport = getIntent().getParcelableExtra(TRANSPORT_ENTITY);
        if (savedInstanceState != null && savedInstanceState.containsKey(TRANSPORT_ENTITY)) {
            mLocationTransport = savedInstanceState.getParcelable(TRANSPORT_ENTITY);
        }
        setContentView(R.layout.location_transport_detail_activity);
        setTitle(R.string.common_transport);
        // Views must be bound before initData and initTransport write into them. initTransport
        // runs last so a flight with nodes can hide the single-leg layout that initData has just
        // filled.
        initView();
        initData();
        initTransport();
    }

    /**
     * Does nothing unless the entry is a flight. A flight with N stop nodes becomes N+1 legs. For
     * example, origin A with nodes X and Y and destination B gives A→X, X→Y and Y→B.
     */
    private void initTransport() {
        if (mLocationTransport != null && mLocationTransport.transportType == TransportType.FLIGHT) {
            mTransports.clear();
            final List<LocationTransport.StationNodes> stationNodes = mLocationTransport.nodes;
            if (stationNodes != null && stationNodes.size() > 0) {
                // 航班
                linGroup.setVisibility(View.GONE);
                listFlight.setVisibility(View.VISIBLE);

                LocationTransport transport = new LocationTransport();
                transport.fromStop = mLocationTransport.fromStop;
                transport.fromSubStop = mLocationTransport.fromSubStop;
                transport.fromTime = mLocationTransport.fromTime;
                transport.toStop = stationNodes.get(0).city;
                transport.toSubStop = stationNodes.get(0).station;
                transport.toTime = stationNodes.get(0).arrival_time;
                transport.setStopTime(stationNodes.get(0).arrival_time, stationNodes.get(0).departure_time);
                mTransports.add(transport);

                // Leg i+1 starts where leg i ended and leaves at node i's departure time. It ends
                // at node i+1, or at the entry's own destination after the last node.
                for (int i = 0; i < stationNodes.size(); i++) {
                    transport = new LocationTransport();
                    transport.fromStop = mTransports.get(i).toStop;
                    transport.fromSubStop = mTransports.get(i).toSubStop;
                    transport.fromTime = stationNodes.get(i).departure_time;

                    if (i + 1 < stationNodes.size()) {
                        transport.toStop = stationNodes.get(i + 1).city;
                        transport.toSubStop = stationNodes.get(i + 1).station;
                        transport.toTime = stationNodes.get(i + 1).arrival_time;
                    } else {
                        transport.toStop = mLocationTransport.toStop;
                        transport.toSubStop = mLocationTransport.toSubStop;
                        transport.toTime = mLocationTransport.toTime;
                    }

                    // Leg i ends at node i-1 for i ≥ 1, so this stamps leg i with the stop time of
                    // node i. Leg 0 was already stamped before the loop.
                    if (i != 0) {
                        mTransports.get(i).setStopTime(stationNodes.get(i).arrival_time, stationNodes.get(i).departure_time);
                    }
                    mTransports.add(transport);
                }
                final LocationDetailAdapter adapter = new LocationDetailAdapter(this, R.layout.adapter_location_detail, mTransports);
                listFlight.setAdapter(adapter);
            } else {
                mTransports.add(mLocationTransport);
                listFlight.setVisibility(View.GONE);
                linGroup.setVisibility(View.VISIBLE);
                initData();
            }
        }
    }

    private void initView() {
        linGroup = (LinearLayout) this.findViewById(R.id.location_transport_group);
        listFlight = (ListView) this.findViewById(R.id.location_flight);
        mNumberTv = (TextView) this.findViewById(R.id.transport_number);
        mFromStopTv = (TextView) this.findViewById(R.id.transport_from_stop);
        mFromSubStopTv = (TextView) this.findViewById(R.id.transport_from_sub_stop);
        mToStopTv = (TextView) this.findViewById(R.id.transport_to_stop);
        mToSubStopTv = (TextView) this.findViewById(R.id.transport_to_sub_stop);
        mFromDateTv = (TextView) this.findViewById(R.id.transport_from_date);
        mFromTimeTv = (TextView) this.findViewById(R.id.transport_from_time);
        mToDateTv = (TextView) this.findViewById(R.id.transport_to_date);
        mToTimeTv = (TextView) this.findViewById(R.id.transport_to_time);
        mAlarmTv = (TextView) this.findViewById(R.id.transport_alarm_text);
        mAlarmIv = (ImageView) this.findViewById(R.id.transport_remind);
        mAlarmIv.setOnClickListener(mOnClickListener);
        mNoteEv = (EditText) this.findViewById(R.id.transport_note);
        mLocationAlarmSettingView = (LocationAlarmSettingView) this.findViewById(R.id.location_alarm_setting_view);
        mLocationAlarmSettingView.setAlarmSettingCallback(mAlarmSettingCallback);
    }

    /**
     * Copies every display field from mLocationTransport. Empty stop and sub-stop values are
     * written as "" rather than left as they were, because this method also runs again after an
     * edit. Empty sub-stops are hidden.
     */
    private void initData() {
        if (mLocationTransport != null) {
            mNumberTv.setText(mLocationTransport.getTitle());
            if (!StrUtils.isEmpty(mLocationTransport.fromStop)) {
                mFromStopTv.setText(mLocationTransport.fromStop);
            } else {
                mFromStopTv.setText("");
            }
            if (!StrUtils.isEmpty(mLocationTransport.fromSubStop)) {
                mFromSubStopTv.setText(mLocationTransport.fromSubStop);
                mFromSubStopTv.setVisibility(View.VISIBLE);
            } else {
                mFromSubStopTv.setVisibility(View.GONE);
                mFromSubStopTv.setText("");
            }
            mFromDateTv.setText(mLocationTransport.getFromDate());
            mFromTimeTv.setText(mLocationTransport.getFromTime());
            if (!StrUtils.isEmpty(mLocationTransport.toStop)) {
                mToStopTv.setText(mLocationTransport.toStop);
            } else {
                mToStopTv.setText("");
            }
            if (!StrUtils.isEmpty(mLocationTransport.toSubStop)) {
                mToSubStopTv.setText(mLocationTransport.toSubStop);
                mToSubStopTv.setVisibility(View.VISIBLE);
            } else {
                mToSubStopTv.setVisibility(View.GONE);
                mToSubStopTv.setText("");
            }
            mToDateTv.setText(mLocationTransport.getToDate());
            mToTimeTv.setText(mLocationTransport.getToTime());
            // The alarm text view is reset here to the stored alarm. Any caller that has a
            // pending, unsaved choice must restore it afterwards, as onActivityResult does.
            if (!StrUtils.isEmpty(mLocationTransport.alarmTime)) {
                mAlarmTv.setVisibility(View.VISIBLE);
                mAlarmTv.setText(mLocationTransport.alarmTime);
                mAlarmIv.setImageResource(R.drawable.transport_clock_detail_active);
            } else {
                mAlarmTv.setText("");
                mAlarmIv.setImageResource(R.drawable.transport_clock_detail);
            }
            // Presets the picker with the stored time so it opens showing the current reminder.
            mLocationAlarmSettingView.setAlarmtime(mLocationTransport.alarmTime);

            if (!StrUtils.isEmpty(mLocationTransport.note)) {
                mNoteEv.setText(mLocationTransport.note);
            } else {
                mNoteEv.setText("");
            }

            // Read-only entries lock the note and the reminder icon. These controls are never
            // unlocked again in this class.
            if (mLocationTransport.isReadOnly()) {
                mNoteEv.setClickable(false);
                mNoteEv.setEnabled(false);
                mAlarmIv.setClickable(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only entries get no overflow menu, so edit and delete can't be reached for them.
        if (mLocationTransport != null && !mLocationTransport.isReadOnly()) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.more_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.more_menu) {
            showSlideUpMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSlideUpMenu() {
        // The list order fixes the meaning of the positions handled below: 0 is edit and 1 is
        // delete.
        List<String> ops = new ArrayList<>(2);
        ops.add(getString(R.string.common_edit));
        ops.add(getString(R.string.common_delete));
        SlideUpMenuDialog.show(this, ops, null, new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0: {
                        // 修改
                        final Intent intent = new Intent(LocationTransportDetailActivity.this, LocationTransportEditActivity.class);
                        // The edited copy comes back in onActivityResult under the same request
                        // code.
                        intent.putExtra(LocationTransportEditActivity.TRANSPORT_ENTITY, mLocationTransport);
                        startActivityForResult(intent, REQUEST_CODE_EDIT);
                    }
                    break;

                    case 1: {
                        // 删除
                        mAlarmTv.setText(mLocationTransport.alarmTime);
                        // Removes the entry from storage and rebuilds the cached location map, so
                        // other screens stop listing it.
                        LocationService service = new LocationService();
                        service.delete(mLocationTransport);
                        BrinenexApplication.mPlanCache.refreshLocationMap();
                        final Intent intent = new Intent();
                        // mPlanID is inherited from the base activity. It tells the caller which
                        // plan changed.
                        intent.putExtra("plan_id", mPlanID);
                        setResult(RESULT_OK, intent);
                        // Calls the base finish directly and skips this class's finish(). This
                        // means no alarm is set and no update is written for an entry that was
                        // just deleted.
                        LocationTransportDetailActivity.super.finish();
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits leave the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT: {
                    if (data.hasExtra(LocationTransportEditActivity.TRANSPORT_ENTITY)) {
                        final LocationTransport transport = data.getParcelableExtra(LocationTransportEditActivity.TRANSPORT_ENTITY);
                        if (transport != null) {
                            // The edit result supplies the route fields. The typed note, the shown
                            // alarm, identity, revision and day position are carried over from the
                            // current entry, so the later update targets the same record.
                            transport.note = mNoteEv.getText().toString();
                            // Keeps the reminder the user picked but has not saved yet. initData
                            // below would otherwise overwrite it with the stored value, and
                            // finish() would then not see it as a change.
                            final String alarm = mAlarmTv.getText().toString();
                            // The stored alarm stays the old one so that isAlarmChanged still
                            // compares against what was really scheduled.
                            transport.alarmTime = mLocationTransport.alarmTime;
                            transport.planId = mLocationTransport.planId;
                            transport.uuid = mLocationTransport.uuid;
                            transport.id = mLocationTransport.id;
                            transport.revision = mLocationTransport.revision;
                            transport.setWhichDay(mLocationTransport.getWhichDay());
                            transport.setSeqOfDay(mLocationTransport.getSeqofDay());
                            mLocationTransport = transport;

                            // A flight is rebuilt into legs. Other types switch back to the
                            // single-leg layout in case the entry was a flight before the edit.
                            if (mLocationTransport.transportType == TransportType.FLIGHT) {
                                initData();
                                initTransport();
                            } else {
                                listFlight.setVisibility(View.GONE);
                                linGroup.setVisibility(View.VISIBLE);
                                initData();
                            }
                            mAlarmTv.setText(alarm);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Steps run in a fixed order. The reminder is applied first so its final time is part of the
     * save. A reminder in the past aborts the whole finish, keeping the screen open with nothing
     * saved.
     */
    @Override
    public void finish() {
        // 将地点修改保存到数据库
        if (isAlarmChanged()) {
            final String alarmTime = mAlarmTv.getText().toString();
            if (!StrUtils.isEmpty(alarmTime)) {
                // The alarm time is stored only when scheduling succeeds, so a failed attempt
                // leaves the old value in place.
                final boolean success = AlarmTimeTask.setAlarm(this, mLocationTransport, alarmTime);
                if (success) {
                    mLocationTransport.alarmTime = alarmTime;
                } else {
                    // Warns that a reminder can't be set to a past time. Returning here keeps the
                    // activity open.
                    com.jalrarex.brinenex.util.Toast.show("提醒不能设置为过去时间哦");
                    return;
                }
            } else {
                // Cleared text means the reminder was removed. It is cancelled and the field is
                // set to null.
                AlarmTimeTask.cancelAlarm(this, mLocationTransport);
                mLocationTransport.alarmTime = null;
            }
        }

        // RESULT_OK is reported only when the cached copy was found and updated. The database
        // update inside saveData runs either way.
        if (saveData())
            setResult(RESULT_OK);

        super.finish();
    }

    /**
     * Compares the shown text with the stored alarm. With no alarm stored (null) and empty text,
     * "".equals(null) is false, so the result is "changed" and finish() takes the cancel path,
     * leaving alarmTime null.
     */
    private boolean isAlarmChanged() {
        return mAlarmTv != null && mAlarmTv.getText() != null && !mAlarmTv.getText().toString().equals(mLocationTransport.alarmTime);
    }

    private boolean saveData() {
        // The note is always taken from the edit box, whether or not it changed.
        mLocationTransport.note = mNoteEv.getText().toString();
        LocationService service = new LocationService();
        service.update(mLocationTransport);

        if (BrinenexApplication.mPlanCache.getLocationMap() != null) {
            // Searches each key of the shared cache for an item equal to this entry. Matching
            // depends on the entry's equals, since the cached item and mLocationTransport are
            // separate objects after parcelling.
            for (int key : BrinenexApplication.mPlanCache.getLocationMap().keySet()) {
                if (BrinenexApplication.mPlanCache.getLocationMap().get(key).contains(mLocationTransport)) {
                    int p = BrinenexApplication.mPlanCache.getLocationMap().get(key).indexOf(mLocationTransport);
                    IPlanDetailItem item = BrinenexApplication.mPlanCache.getLocationMap().get(key).get(p);
                    // Copies fields into the cached item in place, so lists that hold it see the
                    // change without a reload. It returns after the first match.
                    if (item instanceof LocationTransport) {
                        LocationTransport transport = (LocationTransport) item;
                        transport.transportNumber = mLocationTransport.transportNumber;
                        transport.note = mLocationTransport.note;
                        transport.nodes = mLocationTransport.nodes;
                        transport.transportType = mLocationTransport.transportType;
                        transport.planId = mLocationTransport.planId;
                        transport.whichday = mLocationTransport.whichday;
                        transport.seqofday = mLocationTransport.seqofday;
                        transport.uuid = mLocationTransport.uuid;
                        transport.company = mLocationTransport.company;
                        transport.fromStop = mLocationTransport.fromStop;
                        transport.toStop = mLocationTransport.toStop;
                        transport.fromSubStop = mLocationTransport.fromSubStop;
                        transport.toSubStop = mLocationTransport.toSubStop;
                        transport.fromTime = mLocationTransport.fromTime;
                        transport.toTime = mLocationTransport.toTime;
                        transport.alarmTime = mLocationTransport.alarmTime;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current entry, including any edit result, under the same key that onCreate
        // checks first.
        outState.putParcelable(TRANSPORT_ENTITY, mLocationTransport);
    }

    /**
     * The picker only updates the shown text. Scheduling or cancelling waits until finish() sees
     * that the text differs from the stored alarm.
     */
    private LocationAlarmSettingView.AlarmSettingCallback mAlarmSettingCallback = new LocationAlarmSettingView.AlarmSettingCallback() {
        @Override
        public void save(String alarm) {
            mAlarmTv.setText(alarm);
        }

        @Override
        public void delete() {
            mAlarmTv.setText("");
        }
    };

}
