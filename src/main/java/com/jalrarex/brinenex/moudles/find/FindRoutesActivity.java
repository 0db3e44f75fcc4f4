/*
 * Hosts a route list fragment under a toolbar whose custom view is a spinner for picking a route
 * type. onCreate installs the toolbar as the action bar, then builds the spinner adapter from a
 * string array and adds the fragment. Only after that does it install the spinner, because
 * selection events go through both the adapter and the fragment. Each spinner position is mapped
 * to a filter value that is passed to the fragment's filter method.
 */
package com.jalrarex.brinenex.moudles.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.fragment.FindRoutesFragment;

public class FindRoutesActivity extends BaseActivity {

    private MySpinnerAdapter mSpinnerAdapter;

    private Toolbar mToolBar;

    private FindRoutesFragment mFindRoutesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own toolbar, which initToolBar finds and installs as the action
        // bar.
        setContentViewNoToolbar(R.layout.find_routes_activity);

        initView();
        initToolBar();
        initData();

        setSpinnerView();
    }

    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The title is left empty so that the spinner custom view is the visible header.
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without this flag, the custom spinner view set in setSpinnerView would not be displayed.
        getSupportActionBar().setDisplayShowCustomEnabled(true);


    }

    private void initData() {
        mSpinnerAdapter = new MySpinnerAdapter(getLayoutInflater(),
                getResources().getStringArray(R.array.routes_type_name));

        mFindRoutesFragment = FindRoutesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.find_routes_activity_root_layout, mFindRoutesFragment, FindRoutesActivity.class.getName() + "_routes_frag").commit();
    }

    private void initView() {

    }


    private void setSpinnerView() {

        // Relies on initToolBar having already run, because otherwise getSupportActionBar has no
        // toolbar-backed bar to return.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.action_bar_custom_spinner);
        View spinner_container = actionBar.getCustomView();
        final Spinner spinner = (Spinner) spinner_container.findViewById(R.id.spinner);
        spinner.setAdapter(mSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpinnerAdapter.setCheckPos(position);
                // Position 0 and any unexpected position pass -1, while positions 1 and 2 pass 0
                // and 1, so for these entries the value is the position minus one.
                switch (position) {
                    case 0:
                        mFindRoutesFragment.filter(-1);
                        break;
                    case 1:
                        mFindRoutesFragment.filter(0);
                        break;
                    case 2:
                        mFindRoutesFragment.filter(1);
                        break;
                    default:
                        mFindRoutesFragment.filter(-1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Uses a plain TextView for the closed spinner and separate rows with a divider for the
     * drop-down list; getItem and getItemId return the position, not the title.
     */
    class MySpinnerAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private String[] titles;

        int checkPos = 0;

        public MySpinnerAdapter(LayoutInflater mInflater, String[] titles) {
            this.inflater = mInflater;
            this.titles = titles;
        }

        public void setCheckPos(int checkPos) {
            this.checkPos = checkPos;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.spinner_layout_head, parent, false);
            }
            // The cast requires the spinner_layout_head root to be a TextView.
            TextView title = (TextView) view;
            title.setText(titles[position]);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.spinner_layout_item, parent, false);
            }

            ((TextView) view.findViewById(R.id.title)).setText(titles[position]);

            // The last row hides its divider, and other rows set it visible explicitly, because
            // recycled views may arrive with the divider hidden.
            if(position == titles.length-1){
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }


}
