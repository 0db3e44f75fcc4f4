/*
 * Lets the user name a place, pick its city, search for it on a web map and send the name,
 * coordinates and city back to the caller. Intent extras seed the title field, the coordinates and
 * the city. setupViews then builds a three-column city picker from the current plan's cities and
 * loads a local HTML map into a WebView. search() sends the chosen city and the title text to
 * NearbyLocationApi, and results reach the map through loadUrl JavaScript calls. The fields
 * defaultName, searchResults, searching and pendingSearches are shared by search(), its callback,
 * the listeners and the save button, which returns RESULT_OK under the same extra keys it reads.
 */
package com.jalrarex.brinenex.activity.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.application.listener.LocationChangeListener;
import com.jalrarex.brinenex.connection.NearbyLocationApi;
import com.jalrarex.brinenex.connection.callback.ResponseCallback;
import com.jalrarex.brinenex.model.LocationInfo;
import com.jalrarex.brinenex.model.service.DestinationService;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSetCoordinateActivity extends BaseActivity {

    /**
     * The same keys serve for the input extras and for the result intent, so a caller reads the
     * result back with these constants.
     */
    public static final String EXTRA_NAME = LocationSetCoordinateActivity.class.getName() + "_name";
    public static final String EXTRA_LAT = LocationSetCoordinateActivity.class.getName() + "_lat";
    public static final String EXTRA_LNG = LocationSetCoordinateActivity.class.getName() + "_lng";
    public static final String EXTRA_CITY = LocationSetCoordinateActivity.class.getName() + "_city";
    private ImageView selectDestinationIndicator;
    private View tip1View;
    private TextView clearAllView;
    private View tip2View;
    private View tip3View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a current plan there is no city list to build, so the activity closes before any
        // layout is inflated or listener registered.
        if (BrinenexApplication.AppState == null || BrinenexApplication.AppState.getCurrentPlan() == null) {
            finish();
            return;
        }
        b(false);
        initialName = getIntent().getStringExtra(EXTRA_NAME);
        // A missing name becomes "" because reset() passes initialName to escapeJs, which calls
        // replace on it.
        if (initialName == null) {
            initialName = "";
        }
        // 10000.0 is the default when the caller sends no coordinate; the fields start with it and
        // reset() writes it back, and setupViews starts a search when ListUtils.isValidCoordinate
        // rejects the pair.
        lat = getIntent().getDoubleExtra(EXTRA_LAT, 10000.0);
        lng = getIntent().getDoubleExtra(EXTRA_LNG, 10000.0);
        initialCity = getIntent().getStringExtra(EXTRA_CITY);
        // setupActionBar must run before setupViews, because setupViews wires listeners on the
        // title field and city label that only exist once the custom action bar view is inflated.
        setContentView(R.layout.location_set_coordinate_activity_layout);
        setupActionBar();
        setupViews();
    }

    private String initialName;
    private String initialCity;
    EditText titleEditText;
    TextView destinationText;

    private void setupActionBar() {
        // The title edit text, the city label and the dropdown indicator all live in this inflated
        // view, not in the content layout.
        final View actionBar = LayoutInflater.from(this).inflate(R.layout.location_set_coordinate_title_layout, null);
        titleEditText = (EditText) actionBar.findViewById(R.id.location_set_coordinate_title_edit_text);
        destinationText = (TextView) actionBar.findViewById(R.id.location_set_coordinate_destination);
        selectDestinationIndicator = (ImageView) actionBar.findViewById(R.id.location_set_coordinate_select_destination_indicator);

        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, k());
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        g().setCustomView(actionBar, lp);
    }

    View maskView;
    ScrollView destinationScrollView;

    View loadingLayout;
    WebView mapWebView;
    final ArrayList<String> destinations = new ArrayList<>();
    /**
     * myLat/myLng are the fallback coordinates for save when lat/lng are invalid, and the target
     * of panToMyPosition2, which pans only when they pass isValidCoordinate.
     */
    double myLat = 10000.0;
    double myLng = 10000.0;
    double lat = 10000.0;
    double lng = 10000.0;

    private void setupViews() {
        tip1View = findViewById(R.id.location_set_coordinate_tip_1);
        clearAllView = (TextView) findViewById(R.id.location_set_coordinate_clear_all);
        tip2View = findViewById(R.id.location_set_coordinate_tip_2);
        tip3View = findViewById(R.id.location_set_coordinate_tip_3);

        // action bar view
        destinationText.setOnClickListener(clickListener);
        selectDestinationIndicator.setOnClickListener(clickListener);
        titleEditText.setOnFocusChangeListener(focusListener);
        titleEditText.setOnEditorActionListener(editorActionListener);
        clearAllView.setOnClickListener(clickListener);

        maskView = findViewById(R.id.location_set_coordinate_mask);
        maskView.setOnClickListener(clickListener);
        destinationScrollView = (ScrollView) findViewById(R.id.location_set_coordinate_destination_scroll_view);
        LinearLayout destinationScrollViewContainer = (LinearLayout) findViewById(R.id.location_set_coordinate_destination_scroll_view_container);
        destinationScrollView.setOnClickListener(clickListener);
        findViewById(R.id.location_set_coordinate_my_position).setOnClickListener(clickListener);
        findViewById(R.id.location_set_coordinate_bottom_save).setOnClickListener(clickListener);

        loadingLayout = findViewById(R.id.location_set_coordinate_loading_layout);
        loadingLayout.setOnClickListener(clickListener);
        loadingLayout.setVisibility(View.GONE);

        mapWebView = (WebView) findViewById(R.id.location_set_coordinate_view_view);
        // JavaScript must be on because every map update in this class is a
        // loadUrl("javascript:...") call into functions of the asset page.
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.setWebChromeClient(new WebChromeClient());
        mapWebView.addJavascriptInterface(new JsInterface(), "mJavaInterface");
        mapWebView.loadUrl("file:///android_asset/location_set_coordinate_map.html");

        titleEditText.setText(initialName);
        BrinenexApplication.getLocationNotifier().addListener(destinationChangeListener);
        // Cities come from DestinationService for the current plan id; a null result leaves the
        // picker empty, and toggleDestinationList then does nothing.
        List<String> cities = new DestinationService().getCities(BrinenexApplication.AppState.getCurrentPlan().id);
        if (cities != null) {
            destinations.addAll(cities);
        }
        int size = destinations.size();
        if (size > 0) {
            // when no item matches the initial city, the first item is selected
            boolean useFirst = true;
            TextView firstTextView = null;
            LinearLayout itemLayout = (LinearLayout) View.inflate(this, R.layout.set_coordinate_destination_item, null);

            // A new row layout is inflated whenever i % 3 == 0, and i % 3 picks the row's first,
            // second or third text view; for 7 cities, indices 0-2, 3-5 and 6 fill three rows, the
            // last with one item.
            for (int i=0; i<size; i++) {
                if (i % 3== 0) {
                    itemLayout = (LinearLayout) View.inflate(this, R.layout.set_coordinate_destination_item, null);
                    destinationScrollViewContainer.addView(itemLayout);
                }
                TextView destinationTextView;
                switch (i % 3) {
                    case 0:
                        destinationTextView = (TextView) itemLayout.findViewById(R.id.set_coordinate_item_text_1);
                        break;
                    case 1:
                        destinationTextView = (TextView) itemLayout.findViewById(R.id.set_coordinate_item_text_2);
                        break;
                    case 2:
                        destinationTextView = (TextView) itemLayout.findViewById(R.id.set_coordinate_item_text_3);
                        break;
                    default:
                        destinationTextView = null;
                        break;
                }
                destinationTextView.setText(String.valueOf(destinations.get(i)));
                // The tag is the item's index in destinations at build time;
                // destinationClickListener reads the city name from the view's text.
                destinationTextView.setTag(i);
                destinationTextView.setOnClickListener(destinationClickListener);
                // Clearing useFirst after the first match means only one item is highlighted even
                // if the city name appears twice.
                if (useFirst && initialCity != null && initialCity.equals(destinations.get(i))) {
                    destinationText.setText(initialCity);
                    destinationTextView.setBackgroundResource(R.drawable.set_coordinate_selected_destination_item_bg);
                    selectedItemView = destinationTextView;
                    useFirst = false;
                }
                if (i == 0) {
                    firstTextView = destinationTextView;
                }
            }
            // When no item matches the initial city, the first item (index 0) becomes the
            // selection and fills the city label.
            if (useFirst && firstTextView != null) {
                destinationText.setText(firstTextView.getText());
                firstTextView.setBackgroundResource(R.drawable.set_coordinate_selected_destination_item_bg);
                selectedItemView = firstTextView;
            }
        }
        // A search runs at start only when the caller gave no valid coordinates, so coordinates
        // passed in are kept until the user searches or resets.
        if (!ListUtils.isValidCoordinate(lat, lng)) {
            search();
        }
    }

    View selectedItemView;
    public class JsInterface {
    }

    /**
     * Registered in setupViews and removed in onDestroy; it reacts to city changes made elsewhere
     * in the app.
     */
    private LocationChangeListener destinationChangeListener = new LocationChangeListener() {
        @Override
        public void locationChanged(LocationInfo mesgObj) {
            switch (mesgObj.getAction()) {
                case LocationInfo.ACTION_ADD:
                    // ADD and DELETE change only the destinations list, not the picker rows; the
                    // list size is what toggleDestinationList checks.
                    destinations.add(mesgObj.getCityDesplayName());
                    break;
                case LocationInfo.ACTION_CHANGE:
                    destinationText.setText(mesgObj.getCityDesplayName());

                    // The map's default destination follows the new city only when no title is
                    // typed; with results on screen the search is rerun, because searchNearby
                    // takes the city label text.
                    if (TextUtils.isEmpty(titleEditText.getText())) {
                        String destination = mesgObj.getCityDesplayName();
                        mapWebView.loadUrl("javascript:setDefaultDestination('" + escapeJs(destination) + "')");
                    }
                    if (searchResults != null && searchResults.length() > 0) {
                        search();
                    }
                    break;
                case LocationInfo.ACTION_DELETE:
                    destinations.remove(mesgObj.getCityDesplayName());
                    break;
            }
        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard, then searches unless results already exist for exactly this
                // text; returning true consumes the Done action.
                imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
                if (searchResults == null || searchResults.length() == 0 || !TextUtils.equals(defaultName, titleEditText.getText().toString())) {
                    search();
                }
                return true;
            }
            return false;
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focusing the title collapses an open city list.
                if (listExpanded) {
                    toggleDestinationList();
                }
            } else {
                // Leaving the field reruns the search when the text differs from the last searched
                // name or no results are held; toggleDestinationList clears this focus on
                // expanding, so opening the list can start a search.
                final String content = titleEditText.getText().toString();
                if (searchResults == null || searchResults.length() == 0 || !TextUtils.equals(content, defaultName)) {
                    search();
                }
            }
        }
    };

    /**
     * searching blocks save and makes back cancel, and pendingSearches counts requests not yet
     * answered; both are reset only by the callback or onBackPressed.
     */
    boolean searching = false;
    int pendingSearches = 0;
    Runnable pendingTask;

    private ResponseCallback<JSONObject, String> searchCallback = new ResponseCallback<JSONObject, String>() {

        @Override
        public void onSuccess(JSONObject response) {
            // Loading is hidden only after the last outstanding answer arrives; with two searches
            // in flight the first answer leaves the count at 1 and the overlay stays.
            pendingSearches--;
            if (pendingSearches == 0 && loadingLayout.getVisibility() == View.VISIBLE) {
                hideLoading();
            }
            // param holds the name set by the latest search(), and onBackPressed replaces it, so
            // results arriving after a cancel are not shown.
            if (this.param != null && this.param.equals(LocationSetCoordinateActivity.this.defaultName)) {
                // optJSONArray gives null when "pois" is missing or not an array, and
                // showSearchResult2 then clears the map and shows tip 3.
                searchResults = response.optJSONArray("pois");
                showSearchResult2(searchResults);
            }
            if (pendingSearches == 0) {
                searching = false;
            }
        }

        @Override
        public void onFailure(String error) {
            pendingSearches--;
            if (pendingSearches == 0 && loadingLayout.getVisibility() == View.VISIBLE) {
                hideLoading();
            }
            // Clearing results on failure makes the next Done or focus loss search again even for
            // unchanged text.
            searchResults = null;
            reset(false);
            if (this.param != null && this.param.equals(LocationSetCoordinateActivity.this.defaultName)) {
                showTip(3);
            }
            if (pendingSearches == 0) {
                searching = false;
            }
        }
    };

    String defaultName;
    JSONArray searchResults;

    final void search() {
        // An empty title sends no request: defaultName becomes "", the map and coordinates are
        // reset and tip 2 is shown.
        if (TextUtils.isEmpty(titleEditText.getText())) {
            defaultName = "";
            reset(true);
        } else {
            defaultName = titleEditText.getText().toString();
            mapWebView.loadUrl("javascript:setDefaultName('" + escapeJs(defaultName) + "')");

            // The param must be set before the request so the callback can match the answer to
            // this name.
            searchCallback.setParam(defaultName);
            showLoading();
            searching = true;
            pendingSearches++;
            NearbyLocationApi.searchNearby(LocationSetCoordinateActivity.this, destinationText.getText().toString(), defaultName, searchCallback);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // reset() restores the initial name on the map, and the next call replaces it with
                // the city label text.
                case R.id.location_set_coordinate_clear_all:
                    reset(true);
                    mapWebView.loadUrl("javascript:setDefaultName('" + escapeJs(destinationText.getText().toString()) + "')");
                    break;
                case R.id.location_set_coordinate_destination:
                case R.id.location_set_coordinate_select_destination_indicator:
                case R.id.location_set_coordinate_mask:
                    toggleDestinationList();
                    break;
                case R.id.location_set_coordinate_destination_scroll_view:
                    break;
                case R.id.location_set_coordinate_loading_layout:
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        hideLoading();
                    }
                    break;
                case R.id.location_set_coordinate_my_position:
                    panToMyPosition2();
                    break;
                case R.id.location_set_coordinate_bottom_save: {
                    // Save is refused while a search is running, so the result is not returned
                    // before the search answers.
                    if (searching) {
                        ToastUtil.show(getString(R.string.tip_location_searching));
                        return;
                    }
                    final String content = titleEditText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show(getString(R.string.tip_location_set_coordinate_empty));
                        return;
                    }
                    // When lat/lng are not valid, the fallback is myLat/myLng; both pairs start at
                    // 10000.0.
                    if (!ListUtils.isValidCoordinate(lat, lng)) {
                        lat = myLat;
                        lng = myLng;
                    }
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_NAME, content);
                    intent.putExtra(EXTRA_LAT, lat);
                    intent.putExtra(EXTRA_LNG, lng);
                    intent.putExtra(EXTRA_CITY, destinationText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * All three tips are hidden first, so at most one shows; any index other than 1-3 just hides
     * them all.
     */
    private void showTip(int tipIndex) {
        tip1View.setVisibility(View.GONE);
        tip2View.setVisibility(View.GONE);
        tip3View.setVisibility(View.GONE);
        switch (tipIndex) {
            case 1:
                tip1View.setVisibility(View.VISIBLE);
                break;
            case 2:
                tip2View.setVisibility(View.VISIBLE);
                break;
            case 3:
                tip3View.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    boolean listExpanded = false;

    private View.OnClickListener destinationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // destinationsChecked ignores further taps from this first tap until the slide-up
            // animation ends, which clears it and re-enables the scroll view.
            if (destinationsChecked) {
                return;
            }
            destinationScrollView.setEnabled(false);
            destinationsChecked = true;
            // Tapping the already selected city only collapses the list.
            if (selectedItemView != null && selectedItemView == v) {
                toggleDestinationList();
                return;
            }
            // another destination was selected
            if (selectedItemView != null) {
                // The previous item goes back to the plain transparent background before the new
                // one is highlighted.
                selectedItemView.setBackgroundColor(LocationSetCoordinateActivity.this.getResources().getColor(R.color.black_eight_transparent));
            }
            v.setBackgroundResource(R.drawable.set_coordinate_selected_destination_item_bg);
            selectedItemView = v;
            destinationText.setText(((TextView) v).getText().toString());
            toggleDestinationList();
            String destination = ((TextView) v).getText().toString();
            mapWebView.loadUrl("javascript:setDefaultDestination('" + escapeJs(destination) + "')");
        }
    };


    @Override
    public void onBackPressed() {
        // Back first collapses the list, then cancels a running search, and only then leaves the
        // activity.
        if (listExpanded) {
            toggleDestinationList();
        } else if (searching) {
            searching = false;
            hideLoading();
            // a param no search matches, so the pending result is ignored
            searchCallback.setParam("~!$%)_+*^&(@#");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        BrinenexApplication.getLocationNotifier().removeListener(destinationChangeListener);
        super.onDestroy();
    }

    boolean destinationsChecked = false;

    final void toggleDestinationList() {
        // With no cities there is nothing to show, so the indicator and listExpanded stay
        // unchanged.
        if (destinations.size() < 1) {
            return;
        }
        if (listExpanded) {
            selectDestinationIndicator.setRotation(0);
            hideMask();
            hideDestinationList();
        } else{
            // The indicator is rotated 180 degrees while the list is open and back to 0 when it
            // closes.
            selectDestinationIndicator.setRotation(180);
            showMask();
            showDestinationList();
            titleEditText.clearFocus();
        }
        listExpanded = !listExpanded;
    }

    private void hideDestinationList() {
        Animation animation = AnimationUtils.loadAnimation(LocationSetCoordinateActivity.this, R.anim.home_search_slide_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Setting the flag at the start also ignores taps on items while the list slides
                // up.
                destinationsChecked = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only at the end, so the slide-up stays visible.
                LocationSetCoordinateActivity.this.destinationScrollView.setVisibility(View.GONE);
                destinationScrollView.setEnabled(true);
                destinationsChecked = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //No-op
            }
        });
        destinationScrollView.startAnimation(animation);
    }

    private void showDestinationList() {
        Animation animation = AnimationUtils.loadAnimation(LocationSetCoordinateActivity.this, R.anim.home_search_slide_down);
        // The slide-down starts before the view is made visible, so it runs as the list appears.
        destinationScrollView.startAnimation(animation);
        destinationScrollView.setVisibility(View.VISIBLE);
    }

    private void hideMask() {
        Animation animation = AnimationUtils.loadAnimation(LocationSetCoordinateActivity.this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maskView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //No-op
            }
        });
        maskView.startAnimation(animation);
    }

    private void showMask() {
        Animation animation = AnimationUtils.loadAnimation(LocationSetCoordinateActivity.this, R.anim.fade_in);
        maskView.startAnimation(animation);
        maskView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        Animation animation = AnimationUtils.loadAnimation(LocationSetCoordinateActivity.this, R.anim.fade_in);
        loadingLayout.startAnimation(animation);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        Animation animation = AnimationUtils.loadAnimation(LocationSetCoordinateActivity.this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //No-op
            }
        });
        loadingLayout.startAnimation(animation);
    }

    final void panToMyPosition2() {
        if (ListUtils.isValidCoordinate(myLat, myLng)) {
            // The coordinates are concatenated as numbers into the call, e.g.
            // panToMyPosition(31.2, 121.4).
            mapWebView.loadUrl("javascript:panToMyPosition(" + myLat + ", " + myLng + ")");
        }
    }

    private void showSearchResult2(JSONArray searchResults) {
        if (searchResults == null) {
            reset(false);
            showTip(3);
        } else {
            // The replacement string "\\\\'" puts a backslash before each single quote, so O'Hara
            // in the JSON becomes O\'Hara.
            mapWebView.loadUrl("javascript:showSearchResult(" + searchResults.toString().replaceAll("'", "\\\\'") + ")");
        }
    }

    final void reset(boolean showDefaultTip) {
        // The map is cleared first and then shows the initial name again; lat/lng go back to
        // 10000.0, so a later save falls back to myLat/myLng.
        mapWebView.loadUrl("javascript:clearAll()");
        mapWebView.loadUrl("javascript:setDefaultName('" + escapeJs(initialName) + "')");
        lat = 10000.0;
        lng = 10000.0;
        if (showDefaultTip) {
            showTip(2);
        }
    }

    // makes text safe inside a single-quoted JavaScript string
    private static String escapeJs(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    double defaultLat = 10000.0;
    double defaultLng = 10000.0;
}
