/*
 * Lets the user add a new transport leg or edit an existing one as a flight, a train or another
 * kind of transport. onCreate takes the entity to edit from the intent or from saved state, binds
 * the views and listeners, and then calls initData. initData copies the edited entity into one of
 * three per-type LocationTransport drafts, draws the form for transportType and labels the save
 * button. updateFormForType always reads from the draft that matches transportType, so each type
 * keeps its own values. A known train number starts a route query, and the result fills in the
 * first and last stations. On confirm, add mode replaces AppDataManager's contents, while edit
 * mode returns the current draft as the activity result.
 */
package com.jalrarex.brinenex.activity.location;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.base.CollectBaseActivity;
import com.jalrarex.brinenex.application.AppDataManager;
import com.jalrarex.brinenex.connection.RouteConnection;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.model.VO.location.TrainRouteVO;
import com.jalrarex.brinenex.model.VO.location.TrainStationVO;
import com.jalrarex.brinenex.model.enums.TransportType;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.view.util.DialogHelper;
import com.jalrarex.brinenex.view.util.KeyboardHelper;
import com.jalrarex.brinenex.view.util.ToastHelper;

import java.util.List;

public class LocationTransportEditActivity extends CollectBaseActivity {

    /**
     * Class.toString adds a "class " prefix, so this key is "class ", then the fully qualified
     * class name, then "_edit_mode".
     */
    public static final String EXTRA_EDIT_MODE = LocationTransportEditActivity.class + "_edit_mode";

    /**
     * One key serves three uses: the incoming intent extra, the saved instance state and the
     * result intent. Each time it holds a Parcelable LocationTransport.
     */
    public static final String EXTRA_TRANSPORT_ENTITY =
            LocationTransportEditActivity.class + "_transport_entity";

    private View departureDateView;

    private View arrivalStationView;

    private View wayLayout;

    private View departureStationView;

    private TextView wayLabel;

    private TextView arrivalStationLabel;

    private RelativeLayout departureStationLayout;

    private EditText departureStationText;

    private View arrivalStationDivider;

    private RelativeLayout arrivalStation0Layout;

    private RelativeLayout departureDateLayout;

    private RelativeLayout departureTimeLayout;

    private View departureDateDivider;

    private RelativeLayout arrivalStationLayout;

    private View arrivalDateLayout;

    private TextView saveButton;

    ToastHelper toastHelper;
    DialogHelper dialogHelper;
    KeyboardHelper keyboardHelper;

    /**
     * A null value means add mode. This field decides the save button text and which branch
     * onTransportConfirmed takes.
     */
    private LocationTransport editingTransport;

    ConfirmDialog orderManager;

    EditText wayText;
    TextView departureDateText;
    TextView departureTimeText;
    EditText arrivalStation0Text;
    EditText arrivalStationText;
    TextView arrivalDateText;
    TextView arrivalTimeText;

    /**
     * Defaults to FLIGHT for a new entry. initTransports replaces it with the edited entity's
     * type.
     */
    TransportType transportType = TransportType.FLIGHT;

    /**
     * These three drafts, one per type, are created fresh in initTransports. The form reads only
     * from the one that matches transportType.
     */
    LocationTransport flightTransport;
    LocationTransport trainTransport;
    LocationTransport otherTransport;

    /**
     * Holds the last route the train query returned. fillStationsFromRoute reads its station list.
     */
    TrainRouteVO trainRoute;
    TrainStationVO departureStation;
    TrainStationVO arrivalStation;
    /**
     * The code here only ever sets these flags to true. Until something resets them to false,
     * queryTrainRoute and queryFlight do nothing, so only one query of each kind can run at a
     * time.
     */
    boolean isQueryingTrain = false;
    boolean isQueryingFlight = false;
    private View flightActiveView;
    private View trainActiveView;
    private View moreActiveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is absent when a new transport is being added, and editingTransport then stays
        // null.
        editingTransport = getIntent().getParcelableExtra(EXTRA_TRANSPORT_ENTITY);
        // Restore the edited transport after a configuration change
        if (editingTransport == null && savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TRANSPORT_ENTITY)) {
            // The intent extra wins. Saved state is used only when the intent carries no entity.
            editingTransport = savedInstanceState.getParcelable(EXTRA_TRANSPORT_ENTITY);
        }
        // The order of these calls matters. The layout must be set before refreshHintText looks up
        // views by id, and the views must be bound before initData writes into them.
        setContentView(R.layout.location_transport_add_activity);
        refreshHintText();
        initData();
    }

    /**
     * Looks up every form view by id and attaches listeners. It sets no hint text.
     */
    private void refreshHintText() {
        addFlightView = findViewById(R.id.transport_add_flight);
        addTrainView = findViewById(R.id.transport_add_train);
        addOtherView = findViewById(R.id.transport_add_other);

        flightActiveView = findViewById(R.id.transport_flight_active);
        trainActiveView = findViewById(R.id.transport_train_active);
        moreActiveView = findViewById(R.id.transport_more_active);

        // The listener fields are declared further down but are initialized when the activity is
        // constructed, before onCreate runs, so they are already non-null here.
        addFlightView.setOnClickListener(transportClickListener);
        addTrainView.setOnClickListener(transportClickListener);
        addOtherView.setOnClickListener(transportClickListener);

        wayLayout = findViewById(R.id.transport_way_layout);
        wayLabel = (TextView) findViewById(R.id.transport_way_lable);
        wayText = (EditText) findViewById(R.id.transport_way_text);

        // Focus changes go to wayFocusListener, and every edit of the way text, including setText
        // calls from updateFormForType, goes to wayTextWatcher.
        wayText.setOnFocusChangeListener(wayFocusListener);
        wayText.addTextChangedListener(wayTextWatcher);

        saveButton = (TextView) findViewById(R.id.transport_add_layout);
        saveButton.setOnClickListener(saveClickListener);

        departureStationView = findViewById(R.id.transport_departure_station_view);
        departureStationLayout = (RelativeLayout) findViewById(R.id.transport_departure_station_layout);
        departureStationText = (EditText) findViewById(R.id.transport_departure_station_text);
        departureStationText.setOnClickListener(transportClickListener);

        arrivalStationLabel = (TextView) findViewById(R.id.transport_arrival_station_lable);
        arrivalStationDivider = findViewById(R.id.transport_arrival_station_divider);
        arrivalStation0Layout = (RelativeLayout) findViewById(R.id.transport_arrival_station0_layout);
        arrivalStation0Text = (EditText) findViewById(R.id.transport_arrival_station0_text);
        // In the train form, this field shows the departure station. Both updateFormForType and
        // fillStationsFromRoute write to it.
        arrivalStation0Text.setOnClickListener(arrivalStation0ClickListener);

        departureDateView = findViewById(R.id.transport_departure_date_view);
        departureDateLayout = (RelativeLayout) findViewById(R.id.transport_departure_date_layout);
        departureDateText = (TextView) findViewById(R.id.transport_depature_date_text);
        departureDateText.setOnClickListener(transportClickListener);

        departureTimeLayout = (RelativeLayout) findViewById(R.id.transport_departure_time_layout);
        departureTimeText = (TextView) findViewById(R.id.transport_depature_time_text);
        departureTimeText.setOnClickListener(transportClickListener);
        departureDateDivider = findViewById(R.id.transport_departure_date_divider);
        arrivalStationView = findViewById(R.id.transport_arrival_station_view);
        arrivalStationLayout = (RelativeLayout) findViewById(R.id.transport_arrival_station_layout);
        arrivalStationText = (EditText) findViewById(R.id.transport_arrival_station_text);
        arrivalStationText.setOnClickListener(departureStationClickListener);
        arrivalDateLayout = findViewById(R.id.transport_arrival_date_layout);
        arrivalDateText = (TextView) findViewById(R.id.transport_arrival_date_text);
        arrivalDateText.setOnClickListener(transportClickListener);
        arrivalTimeText = (TextView) findViewById(R.id.transport_arrival_time_text);
        arrivalTimeText.setOnClickListener(transportClickListener);
    }

    /**
     * initTransports must run first, because updateFormForType reads the drafts it creates.
     */
    private void initData() {
        initTransports();
        updateFormForType();
        updateSaveButton();
    }

    /**
     * Creates three empty drafts and copies the edited entity's fields into the one whose type
     * matches. The other two stay empty, so switching type shows a blank form for them.
     */
    private void initTransports() {
        flightTransport = new LocationTransport();
        flightTransport.type = TransportType.FLIGHT;

        trainTransport = new LocationTransport();
        trainTransport.type = TransportType.TRAIN;

        otherTransport = new LocationTransport();
        // The "other" draft is typed BUS. buildResultTransport maps BUS back to this draft.
        otherTransport.type = TransportType.BUS;

        if (editingTransport != null) {
            transportType = editingTransport.type;
            if(transportType == TransportType.FLIGHT){
                // Only the flight branch copies flightInfo.
                flightTransport.flightInfo = editingTransport.flightInfo;
                flightTransport.name = editingTransport.name;
                flightTransport.departureTime = editingTransport.departureTime;
                flightTransport.arrivalTime = editingTransport.arrivalTime;

                // whichday, uuid, seqofday, id and planId are copied too, so the draft returned on
                // save carries the edited entity's values for them.
                flightTransport.whichday = editingTransport.whichday;
                flightTransport.uuid = editingTransport.uuid;
                flightTransport.seqofday = editingTransport.seqofday;
                flightTransport.id = editingTransport.id;
                flightTransport.alarmTime = editingTransport.alarmTime;
                flightTransport.departure = editingTransport.departure;
                flightTransport.departureCity = editingTransport.departureCity;
                flightTransport.arrival = editingTransport.arrival;
                flightTransport.arrivalCity = editingTransport.arrivalCity;
                flightTransport.planId = editingTransport.planId;

                flightTransport.remark = editingTransport.remark;
            } else if(transportType == TransportType.TRAIN){
                trainTransport.name = editingTransport.name;
                trainTransport.departureTime = editingTransport.departureTime;
                trainTransport.arrivalTime = editingTransport.arrivalTime;

                trainTransport.whichday = editingTransport.whichday;
                trainTransport.uuid = editingTransport.uuid;
                trainTransport.seqofday = editingTransport.seqofday;
                trainTransport.id = editingTransport.id;
                trainTransport.alarmTime = editingTransport.alarmTime;
                trainTransport.departure = editingTransport.departure;
                trainTransport.departureCity = editingTransport.departureCity;
                trainTransport.arrival = editingTransport.arrival;
                trainTransport.arrivalCity = editingTransport.arrivalCity;
                trainTransport.planId = editingTransport.planId;

                trainTransport.remark = editingTransport.remark;
            } else if(transportType == TransportType.BUS){
                otherTransport.name = editingTransport.name;
                otherTransport.departureTime = editingTransport.departureTime;
                otherTransport.arrivalTime = editingTransport.arrivalTime;

                otherTransport.whichday = editingTransport.whichday;
                otherTransport.uuid = editingTransport.uuid;
                otherTransport.seqofday = editingTransport.seqofday;
                otherTransport.id = editingTransport.id;
                otherTransport.alarmTime = editingTransport.alarmTime;
                otherTransport.departure = editingTransport.departure;
                otherTransport.departureCity = editingTransport.departureCity;
                otherTransport.arrival = editingTransport.arrival;
                otherTransport.arrivalCity = editingTransport.arrivalCity;
                otherTransport.planId = editingTransport.planId;

                otherTransport.remark = editingTransport.remark;
            }
        }
    }

    /**
     * Shows exactly one active indicator: flight, train, or "more" for every other type.
     */
    private void updateTypeTabs(){
        if(transportType == TransportType.FLIGHT){
            flightActiveView.setVisibility(View.VISIBLE);
            moreActiveView.setVisibility(View.GONE);
            trainActiveView.setVisibility(View.GONE);
        } else if(transportType == TransportType.TRAIN){
            flightActiveView.setVisibility(View.GONE);
            moreActiveView.setVisibility(View.GONE);
            trainActiveView.setVisibility(View.VISIBLE);
        } else {
            flightActiveView.setVisibility(View.GONE);
            moreActiveView.setVisibility(View.VISIBLE);
            trainActiveView.setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode shows the save text, and add mode shows the add text.
     */
    private void updateSaveButton() {
        if(editingTransport != null){
            saveButton.setText(R.string.common_save);
        } else {
            saveButton.setText(R.string.common_add);
        }
    }

    /**
     * Redraws the visible rows and their values from the draft for transportType. A flight shows
     * only the way field and the departure date. A train adds two station fields. Every other type
     * shows departure and arrival places, each with a date and a time.
     */
    final void updateFormForType() {
        if (transportType == TransportType.FLIGHT) {
            wayLayout.setVisibility(View.VISIBLE);

            wayLabel.setText("航班号");
            wayText.setHint("");
            if (!StringUtils.isEmpty((CharSequence) flightTransport.name)) {
                // An empty name clears the field, so text typed under another type does not carry
                // over.
                wayText.setText(flightTransport.name);
            } else {
                wayText.setText("");
            }
            departureDateText.setText(flightTransport.getDepartureDateText());
            departureDateView.setVisibility(View.VISIBLE);
            departureStationView.setVisibility(View.GONE);
            arrivalStationView.setVisibility(View.GONE);
            departureTimeLayout.setVisibility(View.GONE);
            arrivalDateLayout.setVisibility(View.GONE);
        } else if (transportType == TransportType.TRAIN) {
            wayLayout.setVisibility(View.VISIBLE);

            wayLabel.setText("车次");
            wayText.setHint("");
            if (!StringUtils.isEmpty((CharSequence) trainTransport.name)) {
                wayText.setText(trainTransport.name);
                // setText also notifies wayTextWatcher. The route query here is skipped if a train
                // query is already running.
                queryTrainRoute(trainTransport.name);
            } else {
                wayText.setText("");
            }
            departureDateText.setText(trainTransport.getDepartureDateText());
            if (!StringUtils.isEmpty((CharSequence) trainTransport.departure)) {
                arrivalStation0Text.setText(trainTransport.departure);
            } else {
                arrivalStation0Text.setText("");
            }
            if (!StringUtils.isEmpty((CharSequence) trainTransport.arrival)) {
                arrivalStationText.setText(trainTransport.arrival);
            } else {
                arrivalStationText.setText("");
            }
            departureDateView.setVisibility(View.VISIBLE);
            departureDateLayout.setVisibility(View.VISIBLE);
            arrivalStationLabel.setText("到达站");
            // The train form collects only the departure date. The departure time and arrival date
            // rows are hidden.
            departureDateDivider.setVisibility(View.GONE);
            departureTimeLayout.setVisibility(View.GONE);
            arrivalStationView.setVisibility(View.VISIBLE);
            arrivalStationDivider.setVisibility(View.VISIBLE);
            arrivalStation0Layout.setVisibility(View.VISIBLE);
            arrivalStation0Text.setVisibility(View.VISIBLE);
            arrivalStationLayout.setVisibility(View.VISIBLE);
            departureStationView.setVisibility(View.GONE);
            // The train's departure station goes in the arrivalStation0 row, while the free-text
            // departure station view stays hidden.
            departureStationLayout.setVisibility(View.VISIBLE);
            arrivalStationDivider.setVisibility(View.VISIBLE);
            arrivalStation0Layout.setVisibility(View.VISIBLE);
            arrivalDateLayout.setVisibility(View.GONE);
        } else {
            wayLabel.setText("交通工具");
            wayText.setHint("客车、轮渡、UFO...");
            wayText.setText("");
            if (!StringUtils.isEmpty((CharSequence) otherTransport.name)) {
                wayText.setText(otherTransport.name);
            } else {
                wayText.setText("");
            }
            // Only this form fills all four date and time texts from its draft.
            departureDateText.setText(otherTransport.getDepartureDateText());
            departureTimeText.setText(otherTransport.getDepartureTimeText());
            arrivalDateText.setText(otherTransport.getArrivalDateText());
            arrivalTimeText.setText(otherTransport.getArrivalTimeText());
            if (!StringUtils.isEmpty((CharSequence) otherTransport.departure)) {
                departureStationText.setText(otherTransport.departure);
            } else {
                departureStationText.setText("");
            }
            if (!StringUtils.isEmpty((CharSequence) otherTransport.arrival)) {
                arrivalStationText.setText(otherTransport.arrival);
            } else {
                arrivalStationText.setText("");
            }
            arrivalStationView.setVisibility(View.VISIBLE);
            arrivalStationDivider.setVisibility(View.GONE);
            arrivalStation0Layout.setVisibility(View.GONE);
            arrivalStation0Text.setVisibility(View.GONE);
            arrivalStationLabel.setText("到达地");
            departureDateView.setVisibility(View.VISIBLE);
            departureTimeLayout.setVisibility(View.VISIBLE);
            departureStationView.setVisibility(View.VISIBLE);
            arrivalDateLayout.setVisibility(View.VISIBLE);
        }
        // The tabs are updated last, so the indicator matches the form that was just drawn.
        updateTypeTabs();
    }

    /**
     * Starts a flight lookup unless one is already running, and shows a loading dialog first. The
     * result goes to a FlightQueryCallback that holds this activity.
     */
    private void queryFlight(final String flightNo, final String date) {
        if (!isQueryingFlight) {
            isQueryingFlight = true;
            showLocationDialog();
            RouteConnection.queryFlight(this, flightNo, date, new FlightQueryCallback(this));
        }
    }

    /**
     * In add mode, the confirmed transport becomes the only entry in AppDataManager before
     * finishCollect runs. In edit mode, the result is the draft from buildResultTransport, not the
     * argument, returned as RESULT_OK under EXTRA_TRANSPORT_ENTITY.
     */
    private void onTransportConfirmed(LocationTransport confirmedTransport) {
        if (editingTransport == null) {
            AppDataManager.getInstance().clear();
            AppDataManager.getInstance().add(confirmedTransport);
            finishCollect();
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TRANSPORT_ENTITY, buildResultTransport());
            setResult(RESULT_OK, intent);
            this.finish();
        }

    }

    /**
     * While a lookup runs, both station fields show a querying hint. A TrainQueryCallback holding
     * this activity receives the route.
     */
    private void queryTrainRoute(String trainNo) {
        if (!isQueryingTrain) {
            isQueryingTrain = true;
            arrivalStation0Text.setHint("正在查询...");
            arrivalStationText.setHint("正在查询...");
            RouteConnection.queryTrainRoute(this, trainNo, new TrainQueryCallback(this));
        }
    }

    // Fills the first and last stations of the queried train route
    final void fillStationsFromRoute() {
        // Nothing changes when the route or its station list is null or empty. For example,
        // stations [A, B, C] give departure A and arrival C, and a single-station list puts that
        // same station in both fields.
        if (trainRoute != null && trainRoute.stations != null && trainRoute.stations.size() > 0) {
            final List<TrainStationVO> stations = trainRoute.stations;
            arrivalStation0Text.setText(stations.get(0).name);
            departureStation = stations.get(0);
            arrivalStationText.setText(stations.get(stations.size() - 1).name);
            arrivalStation = stations.get(stations.size() - 1);
        }
    }

    /**
     * Each listener is a separate object built with this activity, so it reads and changes the
     * activity's package-visible state. These fields are initialized in declaration order during
     * construction.
     */
    private TextWatcher wayTextWatcher = new WayTextWatcher(this);

    private View.OnClickListener transportClickListener = new TransportClickListener(this);

    private View.OnFocusChangeListener wayFocusListener = new WayFocusListener(this);

    View.OnClickListener addFlightClickListener = new AddFlightClickListener(this);

    View.OnClickListener addTrainClickListener = new AddTrainClickListener(this);

    View.OnClickListener addOtherClickListener = new AddOtherClickListener(this);

    View.OnClickListener transportTypeClickListener = new TransportTypeClickListener(this);

    View.OnClickListener arrivalDateClickListener = new ArrivalDateClickListener(this);

    View.OnClickListener departureTimeClickListener = new DepartureTimeClickListener(this);

    private View.OnClickListener arrivalStation0ClickListener = new ArrivalStation0ClickListener(this);

    private View.OnClickListener departureStationClickListener = new DepartureStationClickListener(this);

    private View.OnClickListener saveClickListener = new SaveClickListener(this);

    /**
     * The three type tab views, bound in refreshHintText.
     */
    private View addFlightView;

    private View addTrainView;

    private View addOtherView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only editingTransport is stored. The drafts and transportType are rebuilt from it when
        // onCreate runs again.
        outState.putParcelable(EXTRA_TRANSPORT_ENTITY, editingTransport);
    }

    // Returns the transport that belongs to the currently selected type
    private LocationTransport buildResultTransport() {
        // FLIGHT gives the flight draft and BUS gives the other draft. Any other type gives the
        // train draft.
        return transportType == TransportType.FLIGHT ? flightTransport : transportType == TransportType.BUS ? otherTransport : trainTransport;
    }

    /**
     * The dialog listener is an OrderCallback object built with this activity.
     */
    ConfirmDialog.ChatListHelperListener orderListener = new OrderCallback(this);
}
