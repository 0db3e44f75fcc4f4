/*
 * Lets the user pick a map coordinate for a named location and returns it to the caller as an
 * activity result. onCreate reads a name, a starting coordinate and a city from the intent, builds
 * a custom title bar with a search field and a city selector, and loads a local HTML map page into
 * a WebView that calls back through a JavaScript bridge. Searches go to a server through
 * LocationConnectionManager. Map updates that arrive before the page reports itself ready are
 * parked in pending fields, and mapInitOver replays them once. The page writes the chosen point
 * through the bridge, the save button hands it back, and 10000.0 means no coordinate throughout.
 */
package com.jalrarex.brinenex.moudles.location;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSetCoordinateActivity extends BaseActivity {
    /**
     * Intent keys used both for the extras the caller supplies and for the result sent back on
     * save; the class-name prefix keeps them apart from other activities' keys.
     */
    public static final String EXTRA_LOCATION_NAME = LocationSetCoordinateActivity.class.getName() + "_name";
    public static final String EXTRA_LAT = LocationSetCoordinateActivity.class.getName() + "_lat";
    public static final String EXTRA_LNG = LocationSetCoordinateActivity.class.getName() + "_lng";
    public static final String EXTRA_CITY = LocationSetCoordinateActivity.class.getName() + "_city";
    /**
     * City passed in by the caller; may be null, and is only used in init to preselect a matching
     * destination.
     */
    private String mCity;

    private TextView mDestinationView;
    private EditText mSearchEditText;
    private ImageView mSelectDestinationsIndicator;
    private ScrollView mDestinationsScrollView;
    private WebView mWebView;
    private View mMask;
    private String mLocationName;
    /**
     * Destination names from the cached plan, indexed by the Integer tags set on their text views;
     * empty when no plan is cached, which disables the destination panel.
     */
    private final ArrayList<String> mDestinations = new ArrayList<String>();

    // 10000.0 marks an unset coordinate
    private double mMyPositionLatitude = 10000.0;
    private double mMyPositionLongitude = 10000.0;
    /**
     * The point the caller passed in or the user last picked on the map; written from the
     * JavaScript bridge thread, so the save button reads it under the activity lock.
     */
    private double mSelectedLatitude = 10000.0;
    private double mSelectedLongitude = 10000.0;

    /**
     * Keyword of the latest search; responses whose tag differs from it are dropped, and it
     * becomes empty when a search runs with no text.
     */
    private String mCurrentSearchKeyword;
    private TextView mClearAllView;
    private View mTipView1;
    private View mTipView2;
    private View mTipView3;
    private View mLastSelectedView;
    private View mLoadingLayout;

    /**
     * Receives the single location request made in init; a fix only updates the stored position,
     * which panToMyPosition and mapInitOver read later, and a failure just shows a toast.
     */
    private MapLocationManager.LocationChangeCallBack mLocationReference = new MapLocationManager.LocationChangeCallBack() {
        @Override
        public void onLocationChange(PositionVO position) {
            if (position != null) {
                mMyPositionLatitude = position.latitude;
                mMyPositionLongitude = position.longitude;
            }
        }

        @Override
        public void onLocateFail() {
            Toast.show("未能获取到您的信息");
        }
    };

    /**
     * Runs the search when the keyboard's search key is pressed; clearing focus afterwards lets
     * the focus listener hide the keyboard.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
                mSearchEditText.clearFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * Focusing the search field closes the destination panel so the two don't overlap; losing
     * focus hides the keyboard.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mIsDestinationsShown)
                    toggleDestinationsScrollView();
            } else {
                Utils.hideInputMethod(LocationSetCoordinateActivity.this, mSearchEditText);
            }
        }
    };

    /**
     * True from doSearch until a matching response arrives or back cancels it; onBackPressed uses
     * it to cancel the search rather than leave.
     */
    private boolean mIsSearching = false;
    /**
     * One handler serves every search; doSearch retags it with the keyword each time so only the
     * latest keyword's response is applied. For example, searching A then B makes the current
     * keyword B, so a late response tagged A fails the check and is dropped.
     */
    private TaggedHttpResponseHandler<JSONObject, String> mSearchResponseHandler = new TaggedHttpResponseHandler<JSONObject, String>(null) {

        @Override
        public void onSuccess(String tag, int statusCode, JSONObject response) {
            if (mCurrentSearchKeyword == null || (!mCurrentSearchKeyword.equals(tag))) {
                return;
            }
            // Any response that passes the tag check ends the search, so the loading layer and any
            // pending result from an earlier run are cleared first.
            hideLoadingLayout();
            mIsSearching = false;
            mPenddingSearchResult = null;
            boolean noResult = true;
            if (response != null) {
                JSONArray pois = response.optJSONArray("pois");
                if (pois != null && pois.length() > 0) {
                    noResult = false;
                    showTip(1);
                    if (mMapInitOver) {
                        showSearchResultInMap(pois);
                    } else {
                        mPenddingSearchResult = pois;
                    }
                } else if (response.has("center")) { //未搜索到结果，搜索城市
                    noResult = false;
                    JSONObject center = response.optJSONObject("center");
                    if (center != null) {
                        double lat = center.optDouble("lat");
                        double lng = center.optDouble("lng");
                        // Before the page reports ready, the center is stored and mapInitOver pans
                        // to it later.
                        if (mMapInitOver) {
                            mWebView.loadUrl("javascript:panToPosition(" + lat + "," + lng + ")");
                        } else {
                            mPenddingCenterLat = lat;
                            mPenddingCenterLng = lng;
                        }
                    } else {
                        noResult = true;
                    }
                }
            }
            // Reached for a null response, an empty list without a center, or a center entry that
            // is not an object; the map is reset without tip 2 because tip 3 is shown instead.
            if (noResult) {
                if (mMapInitOver) {
                    clearAll(false);
                } else {
                    // Deferred until mapInitOver, which runs it only when neither a pending result
                    // list nor a pending center was stored.
                    mNoSearchResultPenddingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            clearAll(false);
                        }
                    };
                }
                showTip(3);
            }
        }

        @Override
        public void onFailure(String tag, int statusCode, Throwable error) {
            // A failure for a stale keyword is ignored just like a stale success; a current one
            // leaves the map as it is and shows tip 3.
            if (mCurrentSearchKeyword == null || (!mCurrentSearchKeyword.equals(tag))) {
                return;
            }
            hideLoadingLayout();
            mIsSearching = false;
            showTip(3);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_set_coordinate_destination:
                case R.id.location_set_coordinate_select_destination_indicator:
                    toggleDestinationsScrollView();
                    break;
                case R.id.location_set_coordinate_mask:
                    toggleDestinationsScrollView();
                    break;
                case R.id.location_set_coordinate_my_position:
                    panToMyPosition();
                    break;
                case R.id.location_set_coordinate_bottom_save:
                    Intent intent = new Intent();
                    // The pair is read under the same lock the bridge writes it under, so a pick
                    // arriving mid-read can't mix old and new values; both are still 10000.0 if
                    // nothing was chosen.
                    synchronized (LocationSetCoordinateActivity.this) {
                        intent.putExtra(EXTRA_LAT, mSelectedLatitude);
                        intent.putExtra(EXTRA_LNG, mSelectedLongitude);
                    }
                    // The city returned is whatever the selector shows, which may differ from the
                    // city passed in.
                    intent.putExtra(EXTRA_CITY, mDestinationView.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.location_set_coordinate_clear_all:
                    mSelectedLatitude = 10000.0;
                    mSelectedLongitude = 10000.0;
                    // Passing true shows tip 2 after the map is emptied.
                    clearAll(true);
                    break;
            }
        }
    };


    /**
     * Handles taps on destination items: closes the panel, moves the highlight to the tapped item
     * and reruns the current keyword within that destination.
     */
    private View.OnClickListener mSelectDestinationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsDestinationsShown) {
                toggleDestinationsScrollView();
            }
            // init highlights an item whenever any exist, so mLastSelectedView is set here;
            // tapping the already highlighted item keeps the highlight but still searches again.
            if (mLastSelectedView != null && v != mLastSelectedView) {
                // setBackground exists from API 16; older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    mLastSelectedView.setBackground(null);
                } else {
                    mLastSelectedView.setBackgroundDrawable(null);
                }
                v.setBackgroundResource(R.drawable.set_coordinate_selected_destination_item_bg);
                mLastSelectedView = v;
            }
            // The tag is the item's index into mDestinations, set in init.
            if (v.getTag() != null && (v.getTag() instanceof Integer)) {
                int position = (Integer) v.getTag();
                if (position >= 0 && position < mDestinations.size()) {
                    String destination = mDestinations.get(position);
                    if (destination == null) {
                        return;
                    }
                    mDestinationView.setText(destination);
                    // doSearch sends the selector text as the search area, so changing it reruns
                    // the same keyword there.
                    doSearch();
                }
            }
        }
    };

    /**
     * Set once by mapInitOver after the page reports ready; until then search results go into the
     * pending fields below instead of the WebView.
     */
    private boolean mIsDestinationsShown = false;
    private boolean mMapInitOver = false;
    private JSONArray mPenddingSearchResult;
    private Runnable mNoSearchResultPenddingRunnable;
    private double mPenddingCenterLat = 10000.0;
    private double mPenddingCenterLng = 10000.0;

    private static final int MSG_INIT_MAP_OVER = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing name becomes empty and missing coordinates become 10000.0, in which case init
        // starts a search for the name at once.
        super.onCreate(savedInstanceState);
        toggleActionBarWithNoAnimation(false);
        mLocationName = getIntent().getStringExtra(EXTRA_LOCATION_NAME);
        if (mLocationName == null) {
            mLocationName = "";
        }
        mSelectedLatitude = getIntent().getDoubleExtra(EXTRA_LAT, 10000.0);
        mSelectedLongitude = getIntent().getDoubleExtra(EXTRA_LNG, 10000.0);
        mCity = getIntent().getStringExtra(EXTRA_CITY);
        // initTitleView must run before init, which attaches listeners to the title views it
        // finds.
        setContentView(R.layout.location_set_coordinate_activity_layout);
        initTitleView();
        init();
    }

    /**
     * Inflates the search field and city selector into a custom action bar view at full width and
     * action bar height.
     */
    private void initTitleView() {
        View actionBar = LayoutInflater.from(this).inflate(R.layout.location_set_coordinate_title_layout, null, false);
        mSearchEditText = (EditText) actionBar.findViewById(R.id.location_set_coordinate_title_edit_text);
        mDestinationView = (TextView) actionBar.findViewById(R.id.location_set_coordinate_destination);
        mSelectDestinationsIndicator = (ImageView) actionBar.findViewById(R.id.location_set_coordinate_select_destination_indicator);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarSize());
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        getSupportActionBar().setCustomView(actionBar, layoutParams);
    }

    /**
     * Finds and wires views, starts the map page, requests one location fix and fills the
     * destination panel; a search starts only when no valid coordinate was passed in, since
     * otherwise mapInitOver shows the given point.
     */
    protected void init() {
        mTipView1 = findViewById(R.id.location_set_coordinate_tip_1);
        mClearAllView = (TextView) findViewById(R.id.location_set_coordinate_clear_all);
        mTipView2 = findViewById(R.id.location_set_coordinate_tip_2);
        mTipView3 = findViewById(R.id.location_set_coordinate_tip_3);
        mDestinationView.setOnClickListener(mOnClickListener);
        mSelectDestinationsIndicator.setOnClickListener(mOnClickListener);
        mSearchEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mSearchEditText.setOnEditorActionListener(mEditorActionListener);
        mClearAllView.setOnClickListener(mOnClickListener);
        mMask = findViewById(R.id.location_set_coordinate_mask);
        mDestinationsScrollView = (ScrollView) findViewById(R.id.location_set_coordinate_destination_scroll_view);
        LinearLayout destinationLayout = (LinearLayout) findViewById(R.id.location_set_coordinate_destination_scroll_view_container);
        findViewById(R.id.location_set_coordinate_my_position).setOnClickListener(mOnClickListener);
        findViewById(R.id.location_set_coordinate_bottom_save).setOnClickListener(mOnClickListener);
        mLoadingLayout = findViewById(R.id.location_set_coordinate_loading_layout);
        mLoadingLayout.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.location_set_coordinate_view_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The page calls back under the name mJavaInterface.
        mWebView.addJavascriptInterface(new JsInterface(), "mJavaInterface");
        mWebView.loadUrl("file:///android_asset/location_set_coordinate_map.html");
        mSearchEditText.setText(mLocationName);
        BrinenexApplication.getMapLocationManager().requestLocationOnce(mLocationReference);
        // Destinations come only from the cached plan; without one the list stays empty and
        // toggleDestinationsScrollView does nothing.
        if (BrinenexApplication.mPlanCache != null && BrinenexApplication.mPlanCache.getPlan() != null) {
            PlanDestinationService service = new PlanDestinationService();
            List<String> baseDestinationList = service.getPlanDestinationListStr(BrinenexApplication.mPlanCache.getPlan().id);
            if (baseDestinationList != null) {
                mDestinations.addAll(baseDestinationList);
            }
        }
        int size = mDestinations.size();
        View firstView = null;
        boolean cityInList = false;
        if (size > 0) {
            LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.set_coordinate_destination_item, null);
            // three destinations per row
            for (int i = 0; i < size; i++) {
                TextView textView = null;

                // Every third item starts a new row; for example index 4 gives 4 % 3 = 1, the
                // second slot of the second row.
                switch (i % 3) {
                    case 0:
                        linearLayout = (LinearLayout) View.inflate(this, R.layout.set_coordinate_destination_item, null);
                        destinationLayout.addView(linearLayout);
                        textView = (TextView) linearLayout.findViewById(R.id.set_coordinate_item_text_1);
                        break;
                    case 1:
                        textView = (TextView) linearLayout.findViewById(R.id.set_coordinate_item_text_2);
                        break;
                    case 2:
                        textView = (TextView) linearLayout.findViewById(R.id.set_coordinate_item_text_3);
                        break;
                }
                textView.setText(String.valueOf(mDestinations.get(i)));
                textView.setTag(i);
                textView.setOnClickListener(mSelectDestinationOnClickListener);
                // Only the first item equal to the caller's city is highlighted and shown in the
                // selector.
                if (!cityInList && mCity != null && mCity.equals(mDestinations.get(i))) {
                    mDestinationView.setText(mCity);
                    textView.setBackgroundResource(R.drawable.set_coordinate_selected_destination_item_bg);
                    mLastSelectedView = textView;
                    cityInList = true;
                }
                if (i == 0)
                    firstView = textView;
            }
            // When the city is missing or not in the list, the first destination is selected
            // instead, so an item is highlighted whenever the list is not empty.
            if (!cityInList && firstView != null) {
                mDestinationView.setText(((TextView) firstView).getText());
                firstView.setBackgroundResource(R.drawable.set_coordinate_selected_destination_item_bg);
                mLastSelectedView = firstView;
            }
        }
        if (!Utils.validCoordinate(mSelectedLatitude, mSelectedLongitude)) {
            doSearch();
        }
    }

    /**
     * Empty text resets the map and shows tip 2 without any request.
     */
    private void doSearch() {
        if (TextUtils.isEmpty(mSearchEditText.getText())) {
            mCurrentSearchKeyword = "";
            clearAll(true);
        } else {
            mCurrentSearchKeyword = mSearchEditText.getText().toString();
            // The keyword also becomes the map's default marker name, escaped because it sits
            // inside a quoted JavaScript string.
            mWebView.loadUrl("javascript:setDefaultName('" + escapeJsString(mCurrentSearchKeyword) + "')");
            // The tag lets onSuccess and onFailure tell whether the response still belongs to the
            // current keyword.
            mSearchResponseHandler.setTag(mCurrentSearchKeyword);
            showLoadingLayout();
            mIsSearching = true;
            LocationConnectionManager.setCoordinateSearch(this, mDestinationView.getText().toString(), mCurrentSearchKeyword, mSearchResponseHandler);
        }
    }

    // Escapes text placed inside a single-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first, so it's becomes it\'s; the reverse order would give
        // it\\'s and end the string early.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Hides all three tips, then shows the one numbered i; any other value, such as 0, leaves them
     * all hidden. Tip 1 follows results or a given point, tip 2 a cleared map, tip 3 no result or
     * a failure.
     */
    private void showTip(int i) {
        mTipView1.setVisibility(View.GONE);
        mTipView2.setVisibility(View.GONE);
        mTipView3.setVisibility(View.GONE);
        switch (i) {
            case 1:
                mTipView1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTipView2.setVisibility(View.VISIBLE);
                break;
            case 3:
                mTipView3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open panel, then cancels a running search, and only then leaves
        // the screen.
        if (mIsDestinationsShown) {
            toggleDestinationsScrollView();
        } else if (mIsSearching) {
            mIsSearching = false;
            hideLoadingLayout();
            // a tag no keyword matches, so the pending response is ignored
            mSearchResponseHandler.setTag("~!$%)_+*^&(@#");
        } else {
            super.onBackPressed();
        }
    }

    private void toggleDestinationsScrollView() {
        // Does nothing without destinations. The flag flips after the branch, so the branch taken
        // reflects the state before the tap.
        if (mDestinations.size() < 1)
            return;
        if (mIsDestinationsShown) {
            mSelectDestinationsIndicator.setRotation(0);
            hideMask();
            slideUpDestinationsScrollView();
        } else {
            mSelectDestinationsIndicator.setRotation(180);
            showMask();
            slideDownDestinationsScrollView();
            // Clearing focus hides the keyboard through the focus listener while the panel is
            // open.
            mSearchEditText.clearFocus();
        }
        mIsDestinationsShown = !mIsDestinationsShown;
    }

    /**
     * The view is only hidden when the slide-up animation ends, so it stays visible while the
     * animation plays.
     */
    private void slideUpDestinationsScrollView() {
        Animation slideupAnimation = AnimationUtils.loadAnimation(this, R.anim.home_search_slide_up);
        slideupAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDestinationsScrollView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mDestinationsScrollView.startAnimation(slideupAnimation);
    }

    private void slideDownDestinationsScrollView() {
        // Becoming visible right away lets the slide-down animation be seen.
        mDestinationsScrollView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.home_search_slide_down));
        mDestinationsScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Same deferred hiding as the panel, applied to the mask shown behind the open panel.
     */
    private void hideMask() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMask.startAnimation(fadeOutAnimation);
    }

    private void showMask() {
        mMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        mMask.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the loading layer out and hides it when the fade ends; called whenever a current
     * search finishes, fails or is cancelled.
     */
    private void hideLoadingLayout() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLoadingLayout.startAnimation(fadeOutAnimation);
    }

    private void showLoadingLayout() {
        mLoadingLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void panToMyPosition() {
        // Only pans once the location request has produced a fix; until then the button does
        // nothing.
        if (Utils.validCoordinate(mMyPositionLatitude, mMyPositionLongitude)) {
            mWebView.loadUrl("javascript:panToMyPosition(" + mMyPositionLatitude + ", " + mMyPositionLongitude + ")");
        }
    }

    /**
     * A null array is handled like an empty search; otherwise the JSON is passed as a JavaScript
     * literal argument, with single quotes backslash-escaped first.
     */
    private void showSearchResultInMap(JSONArray pois) {
        if (pois == null) {
            clearAll(false);
            showTip(3);
        } else {
            mWebView.loadUrl("javascript:showSearchResult(" + pois.toString().replaceAll("\'", "\\\\\'") + ")");
        }
    }

    /**
     * Clears markers, restores the default marker name to the caller's location name rather than
     * the keyword, and drops any selected point so save returns 10000.0.
     */
    private void clearAll(boolean showTip) {
        mWebView.loadUrl("javascript:clearAll()");
        mWebView.loadUrl("javascript:setDefaultName('" + escapeJsString(mLocationName) + "')");
        mSelectedLatitude = 10000.0;
        mSelectedLongitude = 10000.0;
        if (showTip) {
            showTip(2);
        }
    }

    /**
     * Methods the map page calls; JavascriptInterface methods run on a WebView background thread,
     * not on the UI thread.
     */
    public class JsInterface {
        @JavascriptInterface
        public void onMapInitOver() {
            // Posted to the UI thread because mapInitOver touches views and unsynchronized fields.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mapInitOver();
                }
            });
        }

        @JavascriptInterface
        public void onSelectedPosition(double lat, double lng) {
            // The map page calls this when the user picks a point. The value is returned by the
            // save button, which reads the pair under the same lock on the UI thread.
            synchronized (LocationSetCoordinateActivity.this) {
                mSelectedLatitude = lat;
                mSelectedLongitude = lng;
            }
        }
    }

    private void mapInitOver() {
        // Runs once; later ready signals are ignored.
        if (mMapInitOver)
            return;
        mMapInitOver = true;
        mWebView.loadUrl("javascript:setDefaultName('" + escapeJsString(mLocationName) + "')");
        boolean validCoordinate = Utils.validCoordinate(mSelectedLatitude, mSelectedLongitude);
        // A valid point passed in gets a marker, a pan and interceptSelectOfEmptyPosition(1);
        // without one the page gets -1 instead.
        if (validCoordinate) {
            mWebView.loadUrl("javascript:placeEmptyMarker(" + mSelectedLatitude + "," + mSelectedLongitude + ")");
            mWebView.loadUrl("javascript:panToPosition(" + mSelectedLatitude + "," + mSelectedLongitude + ")");
            mWebView.loadUrl("javascript:interceptSelectOfEmptyPosition(1)");
            showTip(1);
        } else {
            mWebView.loadUrl("javascript:interceptSelectOfEmptyPosition(-1)");
        }

        // Pending work is replayed in order of priority: a stored result list, else a stored
        // center, else a stored no-result reset. Only in the last case, and only when no point was
        // passed in, is the map panned to the user's fix or, without one, to a fixed default.
        if (mPenddingSearchResult != null) {
            showSearchResultInMap(mPenddingSearchResult);
            mPenddingSearchResult = null;
        } else if (Utils.validCoordinate(mPenddingCenterLat, mPenddingCenterLng)) {
            mWebView.loadUrl("javascript:panToPosition(" + mPenddingCenterLat + "," + mPenddingCenterLng + ")");
            mPenddingCenterLat = 10000.0;
            mPenddingCenterLng = 10000.0;
        } else {
            if (mNoSearchResultPenddingRunnable != null) {
                mNoSearchResultPenddingRunnable.run();
                mNoSearchResultPenddingRunnable = null;
            }
            if (!validCoordinate) {
                if (Utils.validCoordinate(mMyPositionLatitude, mMyPositionLongitude)) {
                    mWebView.loadUrl("javascript:panToPosition(" + mMyPositionLatitude + "," + mMyPositionLongitude + ")");
                } else {
                    mWebView.loadUrl("javascript:panToPosition(31.307051,121.513212)");
                }
            }
        }
    }
}
