/*
 * Screen for adding or editing one transport leg of a plan as a flight, a train or another kind of
 * transport, chosen with three tabs. It keeps one LocationTransport draft per type, seeds the
 * matching draft from the entity passed in the intent, and each tab switch runs updateViewShow,
 * which refills the shared form fields from that type's draft and shows only the rows that type
 * uses. The add button checks the fields for the current type. A flight number goes to a remote
 * lookup before saving, a train number fetches the route whose stops feed the station pickers, and
 * other transport is copied straight from the form. saveData then either hands the entity to
 * LocationAddManager (add mode) or returns it to the caller and finishes (edit mode).
 */
package com.jalrarex.brinenex.moudles.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.util.DatePickerWidget;
import com.jalrarex.brinenex.common.view.util.TimePickerWidget;
import com.jalrarex.brinenex.common.view.util.TrainStationPickerWidget;
import com.jalrarex.brinenex.connection.TransportConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.location.TrainRouteVO;
import com.jalrarex.brinenex.model.VO.location.TrainStationVO;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.model.impl.FlightBean;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.List;

public class LocationTransportEditActivity extends CollectBaseActivity {

    /**
     * Extra and saved-state key for the entity being edited; concatenating the Class object uses
     * its toString, so the key is the class description plus the suffix.
     */
    public static final String TRANSPORT_ENTITY = LocationTransportEditActivity.class + "_transport_entity";
    public static final String EDIT_MODE = LocationTransportEditActivity.class + "_edit_mode";

    private FlightBean flightInfo;
    private View mFlightTabView;
    private View mTrainTabView;
    private View mOtherTabView;
    private View mFlightActiveView;
    private View mTrainActiveView;
    private View mOtherActiveView;
    private View mWayView;
    private TextView mDepartueDateText;

    private EditText mDepartureStationText;
    private EditText mArrivalStationText;
    private EditText mArrivalStation0Text;
    private TextView mWayLable;
    private EditText mWayText;
    private TextView mTransportAddView;
    private TimePickerWidget mTimePickerWidget;

    private DatePickerWidget mDatePickerWidget;
    private TextView mArrailvalDateText;
    private TextView mArrivalTimeText;
    private View mArrivalStationView;

    /**
     * Entity received for editing; null means the screen is adding a new leg, which decides both
     * the button label and what saveData does.
     */
    private LocationTransport mLocationTransport;
    /**
     * Starts as FLIGHT so an empty add screen opens on the flight tab; setData replaces it with
     * the type of an edited entity.
     */
    private TransportType mTransportType = TransportType.FLIGHT;
    private View mDepartureDateView;
    private TextView mArrivalStationLable;
    private TextView mDepartureTimeText;
    private RelativeLayout mDepartureTimeLayout;
    private View mTransportDepartureDivideView;
    private View mArrivalDateView;
    private View mDepatureStationView;
    private RelativeLayout mDepatureStationLayout;
    private RelativeLayout mArrivalStationLayout;
    private RelativeLayout mArrivalStation0Layout;
    private View mArrivalStation0DividerView;
    private RelativeLayout mDepartureDateLayout;
    private TrainStationPickerWidget mStationPickerWidget;
    /**
     * Route returned by the last successful train lookup; the station pickers offer only its
     * stops, and it stays set until another lookup succeeds.
     */
    private TrainRouteVO mTrainRouteVO;
    /**
     * Stops matching the chosen departure and arrival names; their times and day numbers are
     * copied into the train draft when it is saved.
     */
    private TrainStationVO mTrainFromStation;
    private TrainStationVO mTrainToStation;

    /**
     * Guards that drop a new lookup while one is still pending; each callback clears its flag on
     * both success and failure.
     */
    private boolean mLoadingTrain = false;
    private boolean mLoadingFlight = false;

    /**
     * One draft per type so that switching tabs back and forth shows what that type held, instead
     * of one shared object being overwritten.
     */
    private LocationTransport mLocationFlight;
    private LocationTransport mLocationTrain;
    private LocationTransport mLocationBus;
    private CommonDialog mCommonDialog;
    /**
     * Plan loaded from mPlanId; only its departure date is used, to preset the date picker.
     */
    private Plan mPlan;
    private int mPlanId;

    // Keeps the transport number upper-case while typing
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The listener is removed before setText and added back afterwards, because setText
            // would otherwise fire afterTextChanged again and loop forever.
            mWayText.removeTextChangedListener(this);
            mWayText.setText(s.toString().toUpperCase());
            // setText moves the cursor to the start, so it is put back at the end using the length
            // of the text before upper-casing.
            mWayText.setSelection(s.toString().length());
            mWayText.addTextChangedListener(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An entity in the intent puts the screen in edit mode.
        mLocationTransport = getIntent().getParcelableExtra(TRANSPORT_ENTITY);
        // Bundle.getInt returns 0 when the key is absent, so a missing plan id is looked up as id
        // 0.
        mPlanId = getIntent().getExtras().getInt("plan_id");
        mPlan = new PlanService().getPlan(mPlanId);
        // After the activity is recreated the saved entity is used only if the intent carried
        // none; onSaveInstanceState stores the original entity, not the drafts, so add or edit
        // mode survives but unsaved typing does not.
        if (mLocationTransport == null && savedInstanceState != null && savedInstanceState.containsKey(TRANSPORT_ENTITY)) {
            mLocationTransport = savedInstanceState.getParcelable(TRANSPORT_ENTITY);
        }

        // The layout must be set before initView looks up views, and initView must run before
        // initData writes into them.
        setContentView(R.layout.location_transport_add_activity);
        initView();
        initData();
    }

    private void initView() {
        mFlightTabView = findViewById(R.id.transport_add_flight);
        mTrainTabView = findViewById(R.id.transport_add_train);
        mOtherTabView = findViewById(R.id.transport_add_other);
        mFlightActiveView = findViewById(R.id.transport_flight_active);
        mTrainActiveView = findViewById(R.id.transport_train_active);
        mOtherActiveView = findViewById(R.id.transport_more_active);

        // The listener fields are set by their initializers while the object is constructed,
        // before onCreate runs, so they are not null here.
        mFlightTabView.setOnClickListener(mOnClickListener);
        mTrainTabView.setOnClickListener(mOnClickListener);
        mOtherTabView.setOnClickListener(mOnClickListener);

        mWayView = findViewById(R.id.transport_way_layout);
        mWayLable = (TextView) findViewById(R.id.transport_way_lable);
        mWayText = (EditText) findViewById(R.id.transport_way_text);
        // Losing focus on the number field starts a train route lookup; see
        // mTransPortNumberFocusChangeListener.
        mWayText.setOnFocusChangeListener(mTransPortNumberFocusChangeListener);
        mWayText.addTextChangedListener(mTextWatcher);

        mTransportAddView = (TextView) findViewById(R.id.transport_add_layout);
        mTransportAddView.setOnClickListener(mAddTransportCliclListener);

        mDepatureStationView = findViewById(R.id.transport_departure_station_view);
        mDepatureStationLayout = (RelativeLayout) findViewById(R.id.transport_departure_station_layout);
        mDepartureStationText = (EditText) findViewById(R.id.transport_departure_station_text);
        // mOnClickListener has no case for this id, so a tap falls to its default branch; the
        // field is edited by typing, which only the other-transport tab shows.
        mDepartureStationText.setOnClickListener(mOnClickListener);

        mArrivalStationLable = (TextView) findViewById(R.id.transport_arrival_station_lable);
        mArrivalStation0DividerView = findViewById(R.id.transport_arrival_station_divider);
        mArrivalStation0Layout = (RelativeLayout) findViewById(R.id.transport_arrival_station0_layout);
        mArrivalStation0Text = (EditText) findViewById(R.id.transport_arrival_station0_text);
        // This field holds the train's departure stop (saved as fromStop), and a tap opens a
        // picker of route stops.
        mArrivalStation0Text.setOnClickListener(mArrivalStation0OnClickListener);
        // Removing the key listener stops typing, so the departure stop can only come from the
        // picker or the route defaults.
        mArrivalStation0Text.setKeyListener(null);

        mDepartureDateView = findViewById(R.id.transport_departure_date_view);
        mDepartureDateLayout = (RelativeLayout) findViewById(R.id.transport_departure_date_layout);
        mDepartueDateText = (TextView) findViewById(R.id.transport_depature_date_text);
        mDepartueDateText.setOnClickListener(mOnClickListener);

        mDepartureTimeLayout = (RelativeLayout) findViewById(R.id.transport_departure_time_layout);
        mDepartureTimeText = (TextView) findViewById(R.id.transport_depature_time_text);
        mDepartureTimeText.setOnClickListener(mOnClickListener);

        mTransportDepartureDivideView = findViewById(R.id.transport_departure_date_divider);

        mArrivalStationView = findViewById(R.id.transport_arrival_station_view);
        mArrivalStationLayout = (RelativeLayout) findViewById(R.id.transport_arrival_station_layout);
        mArrivalStationText = (EditText) findViewById(R.id.transport_arrival_station_text);
        // In train mode this opens the arrival stop picker; in other-transport mode it is a typed
        // field, because updateViewShow swaps its key listener.
        mArrivalStationText.setOnClickListener(mArrivalStationOnClickListener);

        mArrivalDateView = findViewById(R.id.transport_arrival_date_layout);
        mArrailvalDateText = (TextView) findViewById(R.id.transport_arrival_date_text);
        mArrailvalDateText.setOnClickListener(mOnClickListener);
        mArrivalTimeText = (TextView) findViewById(R.id.transport_arrival_time_text);
        mArrivalTimeText.setOnClickListener(mOnClickListener);
    }

    private void initData() {
        // setData must run first: updateViewShow reads the three drafts it creates and would fail
        // on null drafts.
        setData();
        updateViewShow();
        updateAddTransportView();
    }

    /**
     * Builds three empty drafts and copies the incoming entity's fields into the one matching its
     * type only, so the other tabs start blank when editing.
     */
    private void setData() {
        mLocationFlight = new LocationTransport();
        mLocationFlight.transportType = TransportType.FLIGHT;
        mLocationTrain = new LocationTransport();
        mLocationTrain.transportType = TransportType.TRAIN;
        mLocationBus = new LocationTransport();
        mLocationBus.transportType = TransportType.BUS;
        if (mLocationTransport != null) {
            mTransportType = mLocationTransport.transportType;
            // Only the flight branch copies company; train and other-transport drafts never
            // receive it.
            if (mTransportType == TransportType.FLIGHT) {
                mLocationFlight.company = mLocationTransport.company;
                mLocationFlight.transportNumber = mLocationTransport.transportNumber;
                mLocationFlight.fromTime = mLocationTransport.fromTime;
                mLocationFlight.toTime = mLocationTransport.toTime;
                mLocationFlight.whichday = mLocationTransport.whichday;
                mLocationFlight.uuid = mLocationTransport.uuid;
                mLocationFlight.seqofday = mLocationTransport.seqofday;
                mLocationFlight.id = mLocationTransport.id;
                mLocationFlight.alarmTime = mLocationTransport.alarmTime;
                mLocationFlight.fromStop = mLocationTransport.fromStop;
                mLocationFlight.fromSubStop = mLocationTransport.fromSubStop;
                mLocationFlight.toStop = mLocationTransport.toStop;
                mLocationFlight.toSubStop = mLocationTransport.toSubStop;
                mLocationFlight.planId = mLocationTransport.planId;
                mLocationFlight.note = mLocationTransport.note;
            } else if (mTransportType == TransportType.TRAIN) {
                mLocationTrain.transportNumber = mLocationTransport.transportNumber;
                mLocationTrain.fromTime = mLocationTransport.fromTime;
                mLocationTrain.toTime = mLocationTransport.toTime;
                mLocationTrain.whichday = mLocationTransport.whichday;
                mLocationTrain.uuid = mLocationTransport.uuid;
                mLocationTrain.seqofday = mLocationTransport.seqofday;
                mLocationTrain.id = mLocationTransport.id;
                mLocationTrain.alarmTime = mLocationTransport.alarmTime;
                mLocationTrain.fromStop = mLocationTransport.fromStop;
                mLocationTrain.fromSubStop = mLocationTransport.fromSubStop;
                mLocationTrain.toStop = mLocationTransport.toStop;
                mLocationTrain.toSubStop = mLocationTransport.toSubStop;
                mLocationTrain.planId = mLocationTransport.planId;
                mLocationTrain.note = mLocationTransport.note;
            } else if (mTransportType == TransportType.BUS) {
                mLocationBus.transportNumber = mLocationTransport.transportNumber;
                mLocationBus.fromTime = mLocationTransport.fromTime;
                mLocationBus.toTime = mLocationTransport.toTime;
                mLocationBus.whichday = mLocationTransport.whichday;
                mLocationBus.uuid = mLocationTransport.uuid;
                mLocationBus.seqofday = mLocationTransport.seqofday;
                mLocationBus.id = mLocationTransport.id;
                mLocationBus.alarmTime = mLocationTransport.alarmTime;
                mLocationBus.fromStop = mLocationTransport.fromStop;
                mLocationBus.fromSubStop = mLocationTransport.fromSubStop;
                mLocationBus.toStop = mLocationTransport.toStop;
                mLocationBus.toSubStop = mLocationTransport.toSubStop;
                mLocationBus.planId = mLocationTransport.planId;
                mLocationBus.note = mLocationTransport.note;
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.transport_add_flight:
                    // A tab refreshes the form only when the type actually changes; switching
                    // reloads every field from the new type's draft, so text typed but not saved
                    // on the old tab is not kept.
                    if (mTransportType != TransportType.FLIGHT) {
                        mTransportType = TransportType.FLIGHT;
                        updateViewShow();
                    }
                    break;
                case R.id.transport_add_train:
                    if (mTransportType != TransportType.TRAIN) {
                        mTransportType = TransportType.TRAIN;
                        updateViewShow();
                    }
                    break;
                case R.id.transport_add_other:
                    if (mTransportType != TransportType.BUS) {
                        mTransportType = TransportType.BUS;
                        updateViewShow();
                    }
                    break;
                case R.id.transport_depature_date_text:
                    // Departure and arrival dates share one picker; the plan's departure date is
                    // applied only when this branch creates it, so if the arrival date was picked
                    // first the preset never happens.
                    if (mDatePickerWidget == null) {
                        mDatePickerWidget = new DatePickerWidget(LocationTransportEditActivity.this);
                        if (mPlan != null && !StrUtils.isEmpty(mPlan.departure_date)) {
                            mDatePickerWidget.setPickValue(mPlan.departure_date);
                        }
                    }
                    // The finish listener is reassigned on every show so the shared picker writes
                    // its result into whichever field opened it.
                    mDatePickerWidget.setOnFinishClickListener(mDepatureDateFinishOnClickListener);
                    mDatePickerWidget.show();
                    break;
                case R.id.transport_depature_time_text:
                    // The time picker is shared in the same way, with its finish listener swapped
                    // per field.
                    if (mTimePickerWidget == null) {
                        mTimePickerWidget = new TimePickerWidget(LocationTransportEditActivity.this);
                    }
                    mTimePickerWidget.setOnFinishClickListener(mDepatureTimeFinishOnClickListener);
                    mTimePickerWidget.show();
                    break;
                case R.id.transport_arrival_date_text:
                    if (mDatePickerWidget == null) {
                        mDatePickerWidget = new DatePickerWidget(LocationTransportEditActivity.this);
                    }
                    mDatePickerWidget.setOnFinishClickListener(mArrivalDateFinishOnClickListener);
                    mDatePickerWidget.show();
                    break;
                case R.id.transport_arrival_time_text:
                    if (mTimePickerWidget == null) {
                        mTimePickerWidget = new TimePickerWidget(LocationTransportEditActivity.this);
                    }
                    mTimePickerWidget.setOnFinishClickListener(mArrivalTimeFinishOnClickListener);
                    mTimePickerWidget.show();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnFocusChangeListener mTransPortNumberFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the train tab reacts: leaving a non-empty number field looks up the route,
            // while focusing the field or leaving it empty clears both station fields so they
            // cannot describe a different train.
            if (mTransportType == TransportType.TRAIN) {
                if (!hasFocus && mWayText.getText() != null && !StrUtils.isEmpty(mWayText.getText())) {
                    searchTrain(mWayText.getText().toString());
                } else {
                    mArrivalStation0Text.setText("");
                    mArrivalStationText.setText("");
                }
            }
        }
    };

    private View.OnClickListener mDepatureDateFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Black text marks a value picked in this session; clearTextState resets the fields to
            // dark gray.
            mDepartueDateText.setTextColor(getResources().getColor(R.color.common_black));
            // The picker yields yyyy-MM-dd and the field shows yyyy.MM.dd; the add handler
            // converts back before the flight lookup.
            mDepartueDateText.setText(Utils.getDateStr(mDatePickerWidget.getCurrentValue(), "yyyy-MM-dd", "yyyy.MM.dd"));
        }
    };

    private View.OnClickListener mDepatureTimeFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDepartureTimeText.setTextColor(getResources().getColor(R.color.common_black));
            // The time string from the picker is shown as it is and later passed to the draft's
            // time setters unchanged.
            mDepartureTimeText.setText(mTimePickerWidget.getCurrentValue());
        }
    };

    private View.OnClickListener mArrivalDateFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mArrailvalDateText.setTextColor(getResources().getColor(R.color.common_black));
            mArrailvalDateText.setText(Utils.getDateStr(mDatePickerWidget.getCurrentValue(),
                    "yyyy-MM-dd", "yyyy.MM.dd"));
        }
    };

    private View.OnClickListener mArrivalTimeFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mArrivalTimeText.setTextColor(getResources().getColor(R.color.common_black));
            mArrivalTimeText.setText(mTimePickerWidget.getCurrentValue());
        }
    };

    private View.OnClickListener mArrivalStation0OnFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name is shown even if it is not matched to a route stop below.
            mArrivalStation0Text.setText(mStationPickerWidget.getCurrentValue());
            if (mTrainRouteVO != null && mTrainRouteVO.stops != null && mTrainRouteVO.stops.size() > 0) {
                TrainStationVO vo = new TrainStationVO(mStationPickerWidget.getCurrentValue());
                // indexOf compares with equals, so a stop is found only if TrainStationVO equality
                // matches a name-only instance; on -1 the previous mTrainFromStation stays.
                int index = mTrainRouteVO.stops.indexOf(vo);
                if (index > -1) {
                    mTrainFromStation = mTrainRouteVO.stops.get(index);
                }
            }
        }
    };

    private View.OnClickListener mArrivalStationOnFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mArrivalStationText.setText(mStationPickerWidget.getCurrentValue());
            if (mTrainRouteVO != null && mTrainRouteVO.stops != null && mTrainRouteVO.stops.size() > 0) {
                TrainStationVO vo = new TrainStationVO(mStationPickerWidget.getCurrentValue());
                int index = mTrainRouteVO.stops.indexOf(vo);
                if (index > -1) {
                    // Same matching as the departure picker; the matched stop supplies the arrival
                    // time and day number used when saving.
                    mTrainToStation = mTrainRouteVO.stops.get(index);
                }
            }
        }
    };

    private View.OnClickListener mArrivalStation0OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens only on the train tab with a loaded route, and not while the hint
            // shows the no-result text that searchTrain's failure path sets.
            if (mTransportType == TransportType.TRAIN && mTrainRouteVO != null &&
                    !"无结果".equals(mArrivalStation0Text.getHint().toString())) {
                List<TrainStationVO> stops = mTrainRouteVO.stops;
                // With two stops or fewer there is nothing to choose: setTranStopsData has already
                // filled the first and last stop.
                if (stops.size() <= 2) {
                    return;
                }
                int index;
                // 最后一个站点
                index = stops.size() - 1;

                if (mArrivalStationText.getText() != null &&
                        !StrUtils.isEmpty(mArrivalStationText.getText().toString())) {
                    // With an arrival chosen, only stops before it are offered; with 5 stops and
                    // arrival at index 3, subList(0, 3) gives indexes 0, 1 and 2.
                    index = stops.indexOf(new TrainStationVO(mArrivalStationText.getText().toString()));
                }
                // An arrival name not found on the route falls back to excluding only the last
                // stop.
                if (index == -1) {
                    index = stops.size() - 1;
                }
                mStationPickerWidget = new TrainStationPickerWidget(LocationTransportEditActivity.this,
                        stops.subList(0, index));
                mStationPickerWidget.setOnFinishClickListener(mArrivalStation0OnFinishClickListener);
                mStationPickerWidget.show();
            }
        }
    };

    private View.OnClickListener mArrivalStationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTransportType == TransportType.TRAIN && mTrainRouteVO != null &&
                    !"无结果".equals(mArrivalStationText.getHint().toString())) {
                List<TrainStationVO> stops = mTrainRouteVO.stops;
                if (stops.size() <= 2) {
                    return;
                }
                // With no departure chosen the first stop is treated as the departure, so the
                // choices start at index 1.
                int index = 0;
                if (mArrivalStation0Text.getText() != null &&
                        !StrUtils.isEmpty(mArrivalStation0Text.getText().toString())) {
                    index = stops.indexOf(new TrainStationVO(mArrivalStation0Text.getText().toString()));
                }
                if (index == -1) {
                    index = 0;
                }
                mStationPickerWidget = new TrainStationPickerWidget(LocationTransportEditActivity.this,
                        stops.subList(index+1, stops.size()));
                mStationPickerWidget.setOnFinishClickListener(mArrivalStationOnFinishClickListener);
                mStationPickerWidget.show();
            }
        }
    };

    private View.OnClickListener mAddTransportCliclListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch returns early on the first missing required field and focuses it, so
            // nothing is saved until that field is filled.
            if (mTransportType == TransportType.FLIGHT) {
                if (mWayText.getText() == null || StrUtils.isEmpty(mWayText.getText())) {
                    mWayText.requestFocus();
                    return;
                }
                // The date field may still show LocationTransport.DATE_EMPTY_HINT from the draft,
                // which counts as no date.
                if (mDepartueDateText.getText() == null ||
                        StrUtils.isEmpty(mDepartueDateText.getText()) ||
                        LocationTransport.DATE_EMPTY_HINT.equals(mDepartueDateText.getText().toString())) {
                    mDepartueDateText.requestFocus();
                    return;
                }

                // A flight is not saved here: searchFlight fills the draft from the lookup result
                // and saves it only on success.
                searchFlight(mWayText.getText().toString(),
                        Utils.getDateStr(mDepartueDateText.getText().toString(), "yyyy.MM.dd", "yyyy-MM-dd"));

            } else if (mTransportType == TransportType.TRAIN) {
                if (mWayText.getText() == null || StrUtils.isEmpty(mWayText.getText())) {
                    mWayText.requestFocus();
                    return;
                }
                // Starts a route lookup if none has been loaded yet; the lookup is asynchronous,
                // so the checks below run on the fields as they are now.
                if (mTrainRouteVO == null) {
                    searchTrain(mWayText.getText().toString());
                }
                if (mDepartueDateText.getText() == null ||
                        StrUtils.isEmpty(mDepartueDateText.getText()) ||
                        LocationTransport.DATE_EMPTY_HINT.equals(mDepartueDateText.getText().toString())) {
                    mDepartueDateText.requestFocus();
                    return;
                }
                if (mArrivalStation0Text.getText() == null || StrUtils.isEmpty(mArrivalStation0Text.getText())) {
                    mArrivalStation0Text.requestFocus();
                    return;
                }
                if (mArrivalStationText.getText() == null || StrUtils.isEmpty(mArrivalStationText.getText())) {
                    mArrivalStationText.requestFocus();
                    return;
                }

                // The draft is overwritten from the form each time the button is pressed, so
                // repeated presses store the latest values.
                mLocationTrain.transportNumber = mWayText.getText().toString();
                mLocationTrain.setFromDate(mDepartueDateText.getText().toString());
                // The arrival is first set to the departure value so it carries the same date
                // before the stop times are applied.
                mLocationTrain.toTime = mLocationTrain.fromTime;

                int day = 0;
                if (mTrainFromStation != null && !StrUtils.isEmpty(mTrainFromStation.departureTime)) {
                    mLocationTrain.setFromTime(mTrainFromStation.departureTime);
                }
                if (mTrainToStation != null) {
                    // The arrival's day offset is the difference of the two stops' day numbers; a
                    // train leaving on day 1 and arriving on day 2 gives 1, which toTimeAddDay
                    // adds to the arrival.
                    day = mTrainToStation.day - mTrainFromStation.day;
                    if (!StrUtils.isEmpty(mTrainToStation.arrivalTime)) {
                        mLocationTrain.setToTime(mTrainToStation.arrivalTime);
                    }
                }
                mLocationTrain.toTimeAddDay(day);
                // The departure stop comes from the field named Station0, and the arrival stop
                // from the arrival station field.
                mLocationTrain.fromStop = mArrivalStation0Text.getText().toString();
                mLocationTrain.toStop = mArrivalStationText.getText().toString();

                saveData(mLocationTrain);
            } else if (mTransportType == TransportType.BUS) {
                if (mWayText.getText() == null || StrUtils.isEmpty(mWayText.getText())) {
                    mWayText.requestFocus();
                    return;
                }

                // Only the transport name is required for other transport; every other field is
                // optional.
                mLocationBus.transportNumber = mWayText.getText().toString();

                // Empty fields leave the draft's previous value in place rather than clearing it.
                if (mDepartueDateText.getText() != null && !StrUtils.isEmpty(mDepartueDateText.getText().toString())) {
                    mLocationBus.setFromDate(mDepartueDateText.getText().toString());
                }
                if (mDepartureTimeText.getText() != null && !StrUtils.isEmpty(mDepartureTimeText.getText().toString())) {
                    mLocationBus.setFromTime(mDepartureTimeText.getText().toString());
                }

                if (mArrailvalDateText.getText() != null && !StrUtils.isEmpty(mArrailvalDateText.getText().toString())) {
                    mLocationBus.setToDate(mArrailvalDateText.getText().toString());
                }
                if (mArrivalTimeText.getText() != null && !StrUtils.isEmpty(mArrivalTimeText.getText().toString())) {
                    mLocationBus.setToTime(mArrivalTimeText.getText().toString());
                }

                if (mDepartureStationText.getText() != null && !StrUtils.isEmpty(mDepartureStationText.getText().toString())) {
                    mLocationBus.fromStop = mDepartureStationText.getText().toString();
                }
                if (mArrivalStationText.getText() != null && !StrUtils.isEmpty(mArrivalStationText.getText().toString())) {
                    mLocationBus.toStop = mArrivalStationText.getText().toString();
                }

                // Unlike the flight, train and other transport are saved straight away without a
                // remote check.
                saveData(mLocationBus);
            }
        }
    };

    /**
     * Confirm button of the lookup-failure dialog: it moves the user to the other-transport tab to
     * enter the leg by hand.
     */
    private CommonDialog.OnClickListener mConfirmOnClickListerner = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object obj) {
            // 手动添加
            mTransportType = TransportType.BUS;
            updateViewShow();
        }
    };

    /**
     * Shows the indicator under the selected tab; any type other than FLIGHT or TRAIN lights the
     * other tab.
     */
    private void updateTransportActiveShow() {
        if (mTransportType == TransportType.FLIGHT) {
            mFlightActiveView.setVisibility(View.VISIBLE);
            mOtherActiveView.setVisibility(View.GONE);
            mTrainActiveView.setVisibility(View.GONE);
        } else if (mTransportType == TransportType.TRAIN) {
            mFlightActiveView.setVisibility(View.GONE);
            mOtherActiveView.setVisibility(View.GONE);
            mTrainActiveView.setVisibility(View.VISIBLE);
        } else {
            mFlightActiveView.setVisibility(View.GONE);
            mOtherActiveView.setVisibility(View.VISIBLE);
            mTrainActiveView.setVisibility(View.GONE);
        }
    }

    /**
     * The button reads save when editing an existing entity and add when creating a new one.
     */
    private void updateAddTransportView() {
        if (mLocationTransport != null) {
            mTransportAddView.setText(R.string.common_save);
        } else {
            mTransportAddView.setText(R.string.common_add);
        }
    }

    /**
     * Refills the shared fields from the current type's draft and sets which rows are visible,
     * then updates the tab indicator and resets text colors.
     */
    private void updateViewShow() {
        if (mTransportType == TransportType.FLIGHT) {
            mWayView.setVisibility(View.VISIBLE);
            mWayLable.setText("航班号");
            mWayText.setHint("");
            // An empty draft number blanks the field so a value typed on another tab does not
            // carry over.
            if (!StrUtils.isEmpty(mLocationFlight.transportNumber)) {
                mWayText.setText(mLocationFlight.transportNumber);
            } else {
                mWayText.setText("");
            }

            mDepartueDateText.setText(mLocationFlight.getFromDate());
            mDepartureDateView.setVisibility(View.VISIBLE);
            mDepatureStationView.setVisibility(View.GONE);
            mArrivalStationView.setVisibility(View.GONE);
            mDepartureTimeLayout.setVisibility(View.GONE);
            mArrivalDateView.setVisibility(View.GONE);
        } else if (mTransportType == TransportType.TRAIN) {
            // On the train tab the arrival station can only be chosen from the picker, so typing
            // is turned off.
            mArrivalStationText.setKeyListener(null);
            mWayView.setVisibility(View.VISIBLE);
            mWayLable.setText("车次");
            mWayText.setHint("");
            if (!StrUtils.isEmpty(mLocationTrain.transportNumber)) {
                mWayText.setText(mLocationTrain.transportNumber);
                // Showing a train draft that already has a number re-fetches its route; on success
                // setTranStopsData replaces the stops set just below with the route's first and
                // last stops.
                searchTrain(mLocationTrain.transportNumber);
            } else {
                mWayText.setText("");
            }

            mDepartueDateText.setText(mLocationTrain.getFromDate());
            if (!StrUtils.isEmpty(mLocationTrain.fromStop)) {
                mArrivalStation0Text.setText(mLocationTrain.fromStop);
            } else {
                mArrivalStation0Text.setText("");
            }

            if (!StrUtils.isEmpty(mLocationTrain.toStop)) {
                mArrivalStationText.setText(mLocationTrain.toStop);
            } else {
                mArrivalStationText.setText("");
            }

            mDepartureDateView.setVisibility(View.VISIBLE);
            mDepartureDateLayout.setVisibility(View.VISIBLE);

            mArrivalStationLable.setText("到达站");
            mTransportDepartureDivideView.setVisibility(View.GONE);
            mDepartureTimeLayout.setVisibility(View.GONE);
            mArrivalStationView.setVisibility(View.VISIBLE);

            mArrivalStation0DividerView.setVisibility(View.VISIBLE);
            mArrivalStation0Layout.setVisibility(View.VISIBLE);
            mArrivalStation0Text.setVisibility(View.VISIBLE);
            mArrivalStationLayout.setVisibility(View.VISIBLE);

            // The departure station row used by other transport is hidden; the train's departure
            // stop sits in the Station0 row instead.
            mDepatureStationView.setVisibility(View.GONE);
            mDepatureStationLayout.setVisibility(View.VISIBLE);

            mArrivalStation0DividerView.setVisibility(View.VISIBLE);
            mArrivalStation0Layout.setVisibility(View.VISIBLE);

            mArrivalDateView.setVisibility(View.GONE);
        } else {
            // Other transport uses a free-text name instead of a number.
            mWayLable.setText("交通工具");
            mWayText.setHint("客车、轮渡、UFO...");
            mWayText.setText("");
            // Copies the departure field's key listener so the arrival station becomes typable
            // again after the train tab removed it.
            mArrivalStationText.setKeyListener(mDepartureStationText.getKeyListener());

            if (!StrUtils.isEmpty(mLocationBus.transportNumber)) {
                mWayText.setText(mLocationBus.transportNumber);
            } else {
                mWayText.setText("");
            }

            mDepartueDateText.setText(mLocationBus.getFromDate());
            mDepartureTimeText.setText(mLocationBus.getFromTime());
            mArrailvalDateText.setText(mLocationBus.getToDate());
            mArrivalTimeText.setText(mLocationBus.getToTime());

            if (!StrUtils.isEmpty(mLocationBus.fromStop)) {
                mDepartureStationText.setText(mLocationBus.fromStop);
            } else {
                mDepartureStationText.setText("");
            }

            if (!StrUtils.isEmpty(mLocationBus.toStop)) {
                mArrivalStationText.setText(mLocationBus.toStop);
            } else {
                mArrivalStationText.setText("");
            }

            // The train-only departure stop row is hidden and the arrival date row shown, since
            // other transport has no route to derive the arrival from.
            mArrivalStationView.setVisibility(View.VISIBLE);
            mArrivalStation0DividerView.setVisibility(View.GONE);
            mArrivalStation0Layout.setVisibility(View.GONE);
            mArrivalStation0Text.setVisibility(View.GONE);

            mArrivalStationLable.setText("到达地");
            mDepartureDateView.setVisibility(View.VISIBLE);
            mDepartureTimeLayout.setVisibility(View.VISIBLE);

            mDepatureStationView.setVisibility(View.VISIBLE);
            mArrivalDateView.setVisibility(View.VISIBLE);
        }
        // Runs for every type, after the fields are filled.
        updateTransportActiveShow();
        clearTextState();
    }

    /**
     * Every date and time field goes back to dark gray after a refill, because the text shown came
     * from a draft rather than from a pick.
     */
    private void clearTextState() {
        mDepartureTimeText.setTextColor(getResources().getColor(R.color.common_dark_gray));
        mDepartueDateText.setTextColor(getResources().getColor(R.color.common_dark_gray));
        mArrailvalDateText.setTextColor(getResources().getColor(R.color.common_dark_gray));
        mArrivalTimeText.setTextColor(getResources().getColor(R.color.common_dark_gray));
    }

    private void showAddDialog(String tip) {
        // Showing a dialog on a finishing activity can throw, so a late lookup failure does
        // nothing at that point.
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and then reused; its tip and confirm listener are set again on
        // every call.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.setHasTitleBar(false);
        mCommonDialog.setTip(tip);
        mCommonDialog.setConfirmButtonText("手动添加");
        mCommonDialog.setConfirmButtonClickListener(mConfirmOnClickListerner);
        mCommonDialog.show();
    }

    private void searchFlight(String flightNumber, String date) {
        // A second tap while a flight lookup is pending is ignored.
        if (mLoadingFlight) {
            return;
        }
        mLoadingFlight = true;
        showLoadingBar();
        TransportConnectionManager.searchFlightByZnm(this, flightNumber, date, new HttpResponseHandler<FlightBean>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                mLoadingFlight = false;
                hideLoadingBar();
                if (LocationTransportEditActivity.this == null) {
                    return;
                }
                showAddDialog("暂未获取到该航班信息!");
            }

            @Override
            public void onSuccess(int statusCode, final FlightBean flightInfo) {
                mLoadingFlight = false;
                hideLoadingBar();
                if (LocationTransportEditActivity.this == null) {
                    return;
                }
                // The flight number is taken from the field as it is when the response arrives,
                // not from the lookup result.
                flightInfo.flightNo = mWayText.getText().toString();
                // The lookup result is merged into the flight draft, which is then saved like the
                // other types.
                mLocationFlight.updateData(flightInfo);
                saveData(mLocationFlight);
            }
        });
    }

    private void saveData(LocationTransport locationTransport) {
        // Add mode replaces everything held by LocationAddManager with this one entity and
        // continues with the day dialog; edit mode returns a result to the caller.
        if (mLocationTransport == null) {
            LocationAddManager.getInstance().clearAll();
            LocationAddManager.getInstance().add(locationTransport);
            showAddDayDialog();
        } else {
            Intent intent = new Intent();
            // The result is the draft of the currently selected type from getLocationTransport,
            // not the argument; the two match when the type did not change during a flight lookup.
            intent.putExtra(TRANSPORT_ENTITY, getLocationTransport());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void searchTrain(String trainNo) {
        // A lookup started while another is pending is dropped, including one started by the focus
        // listener and the add button together.
        if (mLoadingTrain) {
            return;
        }
        mLoadingTrain = true;
        // The station hints show progress; the failure path replaces them with the no-result text
        // that the station pickers check.
        mArrivalStation0Text.setHint("正在查询...");
        mArrivalStationText.setHint("正在查询...");
        TransportConnectionManager.searchTrain(this, trainNo, new HttpResponseHandler<TrainRouteVO>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                mLoadingTrain = false;
                if (LocationTransportEditActivity.this == null) {
                    return;
                }
                mArrivalStation0Text.setHint("无结果");
                mArrivalStationText.setHint("无结果");
                hideLoadingBar();
                // The failure dialog lets the user switch to manual entry as other transport.
                showAddDialog("暂未获取到该车次信息!");
            }

            @Override
            public void onSuccess(int statusCode, final TrainRouteVO trainRouteVO) {
                mLoadingTrain = false;
                // The route is stored before the check below, so a later picker tap can use it.
                mTrainRouteVO = trainRouteVO;
                if (LocationTransportEditActivity.this == null) {
                    return;
                }
                setTranStopsData();
            }
        });
    }

    /**
     * Sets the default journey to the whole route, first stop to last, in both the text fields and
     * the matched stops; an empty or missing stop list leaves both untouched.
     */
    private void setTranStopsData() {
        if (mTrainRouteVO != null && mTrainRouteVO.stops != null && mTrainRouteVO.stops.size() > 0) {
            List<TrainStationVO> stops = mTrainRouteVO.stops;
            mArrivalStation0Text.setText(stops.get(0).station);
            mTrainFromStation = stops.get(0);
            mArrivalStationText.setText(stops.get(stops.size()-1).station);
            mTrainToStation = stops.get(stops.size()-1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the incoming entity is saved, which is enough for onCreate to restore edit mode
        // after recreation.
        outState.putParcelable(TRANSPORT_ENTITY, mLocationTransport);
    }

    /**
     * Picks the draft of the selected tab; any type other than FLIGHT or BUS returns the train
     * draft.
     */
    private LocationTransport getLocationTransport() {
        if (mTransportType == TransportType.FLIGHT) {
            return mLocationFlight;
        } else if (mTransportType == TransportType.BUS) {
            return mLocationBus;
        } else {
            return mLocationTrain;
        }
    }

}
