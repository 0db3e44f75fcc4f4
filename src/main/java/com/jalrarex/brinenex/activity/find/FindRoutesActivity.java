/*
 * Hosts a RoutesFragment under a toolbar whose action bar custom view holds a spinner of route
 * type names read from R.array.routes_type_name. onCreate runs its steps in a fixed order:
 * initToolbar installs the support action bar, initContent builds the spinner adapter and the
 * fragment, and initSpinner then needs both of them. Spinner selections go to a
 * RoutesTypeSelectedListener built with this activity. RoutesTypeAdapter renders the closed
 * spinner with one layout and the drop-down rows with another, and draws a divider under every row
 * except the last.
 */
package com.jalrarex.brinenex.activity.find;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.fragment.find.RoutesFragment;

public class FindRoutesActivity extends BaseActivity {

    RoutesFragment routesFragment;

    RoutesTypeAdapter routesTypeAdapter;

    //widgets
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.find_routes_activity);

        // Order matters: initSpinner reads getSupportActionBar and routesTypeAdapter, which the
        // two calls before it set up.
        initBeforeViews();
        initToolbar();
        initContent();
        initSpinner();
    }

    private void initBeforeViews() {

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().d(true);
        getSupportActionBar().b(true);
        getSupportActionBar().c(true);
    }

    private void initContent() {
        routesTypeAdapter = new RoutesTypeAdapter(getLayoutInflater(), getResources().getStringArray(R.array.routes_type_name));

        // The fragment is looked up by tag first, so after recreation the fragment manager's
        // restored instance is reused and no second copy is added; the same tag string is used
        // when adding.
        routesFragment = (RoutesFragment) getSupportFragmentManager().findFragmentByTag(FindRoutesActivity.class.getName() + "_routes_frag");
        if (routesFragment == null) {
            routesFragment = RoutesFragment.newInstance();
            getSupportFragmentManager().beginTransaction().a(R.id.find_routes_activity_root_layout, routesFragment, FindRoutesActivity.class.getName() + "_routes_frag").a();
        }
    }

    private void initSpinner() {
        ActionBar ab = getSupportActionBar();
        // The spinner is then looked up inside getCustomView, so this layout must contain
        // R.id.spinner.
        ab.a(R.layout.action_bar_custom_spinner);

        Spinner spinner = (Spinner) ab.getCustomView().findViewById(R.id.spinner);
        spinner.setAdapter(routesTypeAdapter);

        spinner.setOnItemSelectedListener(new RoutesTypeSelectedListener(this));
    }

    /**
     * getItem and getItemId both return the position itself, so selection listeners receive the
     * index and not the type name.
     */
    class RoutesTypeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] typeNames;
        int selectedIndex = 0;

        public RoutesTypeAdapter(LayoutInflater inflater, String[] data) {
            this.inflater = inflater;
            this.typeNames = data;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getCount() {
            return typeNames.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The head layout's root view must itself be a TextView, because the recycled or inflated
         * view is cast straight to one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.spinner_layout_head, parent, false);
            } else {
                view = convertView;
            }
            TextView textView = ((TextView) view);
            textView.setText(typeNames[position]);

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.spinner_layout_item, parent, false);
            } else {
                view = convertView;
            }

            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(typeNames[position]);

            // Only the last row hides its divider; with three names only position 2 does. Other
            // rows set it visible again explicitly, because a recycled view may come from the last
            // position.
            if (position == typeNames.length - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            return view;
        }
    }


}
