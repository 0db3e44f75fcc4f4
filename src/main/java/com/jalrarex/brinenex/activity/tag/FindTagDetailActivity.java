/*
 * Shows one tag's content as two swipeable pages, a topic list and a note list, both built for the
 * same tag name. The name comes from the launching intent, or from saved state when the intent has
 * none, and it is saved again for recreation. onCreate reads the name first, then looks up the
 * pager and tab bar, and only then builds the fragments and wires the adapter and tabs. Both
 * fragments share one listener object.
 */
package com.jalrarex.brinenex.activity.tag;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.t;
import android.support.v4.view.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.fragment.common.TagFragmentCallbacks;
import com.jalrarex.brinenex.fragment.tag.TagNoteFragment;
import com.jalrarex.brinenex.fragment.tag.TagTopicFragment;
import com.jalrarex.brinenex.util.StringUtils;

public class FindTagDetailActivity extends BaseActivity {

    /**
     * 数据
     */
    public final static String tagNameKey = FindTagDetailActivity.class.getName() + "_tag_name";
    private String tagName;

    /**
     * 界面
     */
    ViewPager viewPager;
    TagTopicFragment tagTopicFragment = null;
    TagNoteFragment tagListFragment = null;
    private TabLayout tabLayout;
    private t pagerAdapter = new FindTagDetailPagerAdapter(this, f());
    private TabLayout.OnTabSelectedListener tabSelectedListener = new FindTagDetailTabListener(this);
    private TagFragmentCallbacks.FragmentListener fragmentListener = new FindTagDetailFragmentCallback(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tagName = getIntent().getStringExtra(tagNameKey);
        // The intent extra wins, and the bundle is read only when the extra is missing or empty,
        // as it can be after recreation.
        if (StringUtils.isEmpty(tagName) && savedInstanceState != null && savedInstanceState.containsKey(tagNameKey)) {
            tagName = savedInstanceState.getString(tagNameKey);
        }

        setContentView(R.layout.find_tags_detail_activity);
        bindViews();
        setUpContent();
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }

    private void setUpContent() {
        if (!StringUtils.isEmpty(tagName)) {
            setTitle(tagName);
        } else {
            setTitle(R.string.find_tag_page_title);
        }

        // An empty or null name still reaches both fragments; only the title falls back to the
        // fixed string.
        tagTopicFragment = TagTopicFragment.newInstance(tagName);
        tagTopicFragment.setFragmentListener(fragmentListener);
        tagListFragment = TagNoteFragment.newInstance(tagName);
        tagListFragment.setFragmentListener(fragmentListener);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(tagNameKey, tagName);
    }

}
