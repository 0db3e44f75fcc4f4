/*
 * Renders one row of a custom place in a location-add list: either a "create place" prompt or the
 * place itself with its name, category icon, destination, a no-coordinate note, a checkbox and a
 * label of the plan days that already hold it. bindPoi converts the place to a Location through
 * CustomPoiService and checks it against the given list and BrinenexApplication.currentPlan's day
 * lists. The checked field and checkbox icon change together in markChecked and markUnchecked.
 * hideCheckLayout sets a flag that suppresses the no-coordinate note in later binds, so it should
 * be called before binding.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationAddCustomView extends FrameLayout {

    /**
     * Converts a CustomPoi to a Location so it can be compared with plan and list entries.
     */
    CustomPoiService poiService = new CustomPoiService();

    private LinearLayout createLayout;
    private TextView createPoiText;
    private LinearLayout searchItemAddLayout;
    private TextView searchItemName;
    private ImageView categoryIcon;
    private TextView countryCityText;
    private TextView addText;
    private RelativeLayout checkLayout;
    private ImageView checkboxView;
    private TextView noCoordinateText;
    private ImageView checkedIcon;

    /**
     * Kept in step with the checkbox icon; read outside this class.
     */
    boolean checked;
    private Context context;

    private View.OnClickListener clickListener = new LocationClickListener(this);

    CustomPoi poi;

    /**
     * Stored here and invoked by the row's click listener classes, which receive this view.
     */
    CreateCustomPoiCallback createCallback;
    /**
     * Once set by hideCheckLayout, it stays true for the life of the view.
     */
    private boolean hidden = false;

    public LocationAddCustomView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LocationAddCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.location_list_add_activity_custom_layout, this, true);
        createLayout = (LinearLayout) findViewById(R.id.location_list_add_create_layout);
        createPoiText = (TextView) findViewById(R.id.location_list_add_create_poi_tv);
        createPoiText.setOnClickListener(clickListener);

        searchItemAddLayout = (LinearLayout) findViewById(R.id.location_search_item_add_layout);
        searchItemAddLayout.setOnClickListener(clickListener);
        searchItemName = (TextView) findViewById(R.id.location_search_item_name);
        categoryIcon = (ImageView) findViewById(R.id.location_search_item_category);
        countryCityText = (TextView) findViewById(R.id.location_search_item_country_city);
        checkLayout = (RelativeLayout) findViewById(R.id.location_search_item_check_layout);
        checkboxView = (ImageView) findViewById(R.id.location_search_item_checkbox_view);
        noCoordinateText = (TextView) findViewById(R.id.location_search_item_no_coordinate);
        addText = (TextView) findViewById(R.id.location_search_item_add);
        checkedIcon = (ImageView) findViewById(R.id.checked_icon);
    }

    public void showCreateLayout() {
        searchItemAddLayout.setVisibility(GONE);
        createLayout.setVisibility(VISIBLE);
    }

    public void showSearchItem() {
        searchItemAddLayout.setVisibility(VISIBLE);
        createLayout.setVisibility(GONE);
    }

    /**
     * The check state is set even for a null poi, which ends up unchecked. For a non-null poi the
     * day label reads BrinenexApplication.currentPlan, so a plan must be current.
     */
    public void bindPoi(CustomPoi poi, List<Location> locations) {
        this.poi = poi;
        if(this.poi != null) {
            showName();
            showCategory();
            showDestination();
            showNoCoordinate();
            setCheckClickListener();
            addText.setText(buildDayLabel(findPoiIndexes(poiService.toLocation(poi))));
        }
        if (containsPoi(locations, poi)) {
            markChecked();
        } else {
            markUnchecked();
        }
    }

    public void hideCheckLayout(){
        checkLayout.setVisibility(GONE);
        hidden = true;
    }

    public void setCheckStateForCreatingPcMode(boolean show){
        checkedIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Always marks the row checked and switches to the place layout, with no day label or list
     * lookup.
     */
    public void bindPoiSimple( CustomPoi poi){
        this.poi = poi;
        if(this.poi != null) {
            showName();
            showCategory();
            showDestination();
            showNoCoordinate();
            setCheckClickListener();
            markChecked();
        }
        showSearchItem();
    }


    /**
     * An empty name leaves the text and visibility as they were.
     */
    private void showName() {
        if (!StringUtils.isEmpty((CharSequence) poi.name)) {
            searchItemName.setText(String.valueOf(poi.name));
            searchItemName.setVisibility(VISIBLE);
        }
    }

    /**
     * A place whose latitude and longitude are both exactly 0.0 counts as having no coordinate.
     */
    private void showNoCoordinate() {
        if(hidden) {
            noCoordinateText.setVisibility(GONE);
        }else {
            if (poi != null && poi.latitude == 0.0 && poi.longitude == 0.0) {
                noCoordinateText.setVisibility(VISIBLE);
            } else {
                noCoordinateText.setVisibility(GONE);
            }
        }
    }

    private void showDestination() {
        if (poi == null || StringUtils.isEmpty((CharSequence) poi.destination)) {
            countryCityText.setText("");
        } else {
            countryCityText.setText(poi.destination);
        }
    }

    private void showCategory() {
        ListUtils.setCategoryIcon(categoryIcon, poi.category);
    }

    private void setCheckClickListener() {
        checkLayout.setOnClickListener(new CheckClickListener(this));
    }

    public void markChecked() {
        checkboxView.setImageResource(R.drawable.location_add_checked);
        checked = true;
    }

    public void markUnchecked() {
        checkboxView.setImageResource(R.drawable.location_add_unchecked);
        checked = false;
    }

    public void setCreateCustomPoiCallback(CreateCustomPoiCallback callback) {
        createCallback = callback;
    }

    // 1-based day numbers of the days that contain the location
    private List<Integer> findPoiIndexes(Location location) {
        List<Integer> indexes = new ArrayList<>();
        if (location == null || BrinenexApplication.currentPlan.getDayLocations() == null) {
            return indexes;
        }
        for (int i = 0; i < BrinenexApplication.currentPlan.getDayLocations().size(); i++) {
            if (((List) BrinenexApplication.currentPlan.getDayLocations().get(i)).contains(location)) {
                indexes.add(i + 1);
            }
        }
        return indexes;
    }

    public interface CreateCustomPoiCallback {
        void onCreateCustomPoi();

        void onCustomPoiChecked(Location location, boolean checked);
    }


    /**
     * Returns false for a null or empty list or a null place.
     */
    private boolean containsPoi(List<Location> locations, CustomPoi poi) {
        if (locations != null && locations.size() > 0 && poi != null) {
            Location location = poiService.toLocation(poi);
            return locations.contains(location);
        }
        return false;
    }


    /**
     * Indexes are sorted and duplicates next to each other are skipped. For example, [3, 1]
     * becomes "D1、D3" followed by the added suffix, and an empty list gives an empty string.
     */
    private String buildDayLabel(List<Integer> dayIndexes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (dayIndexes != null && dayIndexes.size() > 0) {
            Collections.sort(dayIndexes);
            stringBuilder.append("D" + String.valueOf(dayIndexes.get(0)));
        }
        for (int i = 1; i < dayIndexes.size(); i++) {
            if (dayIndexes.get(i) == dayIndexes.get(i - 1)) {
                i++;
            } else {
                stringBuilder.append("、D" + String.valueOf(dayIndexes.get(i)));
            }
        }
        if (dayIndexes != null && dayIndexes.size() > 0) {
            stringBuilder.append("已添加");
        }
        return stringBuilder.toString();
    }
}
