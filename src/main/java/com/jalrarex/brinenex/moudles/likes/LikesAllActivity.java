/*
 * Shows the users who liked a resource, loaded from a URL passed in through the RESOURCE_URL
 * extra. onCreate resolves the URL, builds the list and adapter, then starts loading. A successful
 * response replaces the shared user list and refreshes the adapter. A failure, or having no
 * network, shows an error tip, and tapping it retries the load. Tapping a user opens their
 * profile, and requests tied to this activity are cancelled when it is destroyed.
 */
package com.jalrarex.brinenex.moudles.likes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.LikeConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class LikesAllActivity extends BaseActivity {

    /**
     * Serves both as the intent extra key and as the saved-state key, so the URL survives the
     * activity being recreated.
     */
    public static final String RESOURCE_URL = LikesAllActivity.class.getName() + "_resource_url";

    private ListView mListView;

    private TextView mNetErrorTip;

    private UserLikesAdapter mLikesAdapter;

    /**
     * The adapter is given this same instance, so it must be changed in place with clear/addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    public List<SimpleAvatarVO> mLikesUserList = new ArrayList<>();

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUrl = getIntent().getStringExtra(RESOURCE_URL);
        // Saved state is used only when the intent carries no URL.
        if (StrUtils.isEmpty(mUrl) && savedInstanceState != null && savedInstanceState.containsKey(RESOURCE_URL)) {
            mUrl = savedInstanceState.getString(RESOURCE_URL);
        }

        setContentView(R.layout.likes_list_activity);
        setTitle(R.string.likes_all_page_title);

        // initView must run before loadData, because loadData uses the error tip and its callback
        // checks the adapter.
        initView();

        loadData();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.likes_list_net_error_tip) {
                loadData();
            }
        }
    };

    private void initView() {
        mListView = (ListView) findViewById(R.id.likes_list_view);
        mNetErrorTip = (TextView) findViewById(R.id.likes_list_net_error_tip);
        mNetErrorTip.setOnClickListener(mOnClickListener);

        mLikesAdapter = new UserLikesAdapter(this, mLikesUserList);
        mListView.setAdapter(mLikesAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void loadData() {
        if (NetWork.isAvailable()) {
            mNetErrorTip.setVisibility(View.GONE);
            // Without a logged-in user, the request is sent with an empty token.
            String token = (BrinenexApplication.getUser_2() != null) ? BrinenexApplication.getUser_2().auth_token : "";
            LikeConnectionManager.likes(this, mUrl, token, new HttpResponseHandler<List<SimpleAvatarVO>>() {
                @Override
                public void onFailure(int status, Throwable throwable) {
                    mNetErrorTip.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int status, List<SimpleAvatarVO> list) {
                    // A null or empty result keeps the current list on screen, and the error tip
                    // stays hidden.
                    if (list != null && list.size() > 0 && mLikesAdapter != null) {
                        mLikesUserList.clear();
                        mLikesUserList.addAll(list);
                        mLikesAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            mNetErrorTip.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against positions outside the list, which could also come from header or
            // footer rows.
            if (position < 0 || position >= mLikesUserList.size()) return;
            SimpleAvatarVO user = mLikesUserList.get(position);
            if (user == null) return;
            Intent intent = new Intent(LikesAllActivity.this, ProfileActivity.class);
            intent.putExtra(ProfileActivity.EXTRA_UID, user.id);
            startActivity(intent);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore step in onCreate so the URL is kept across recreation.
        outState.putString(RESOURCE_URL, mUrl);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests started with this activity as context before teardown, so no callback
        // runs against a destroyed screen.
        ConnectionManager.cancel(this);
        super.onDestroy();
    }
}
