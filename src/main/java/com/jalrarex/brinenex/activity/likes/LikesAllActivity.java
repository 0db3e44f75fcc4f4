/*
 * Lists avatars for a resource whose URL arrives as an intent extra, or from saved state on
 * recreation. The list view shows avatarList through an adapter, and item clicks go to a separate
 * listener. loadLikes requests the likes when the network is available; otherwise it shows an
 * error tip that retries on tap. Pending requests tagged with this activity are cancelled on
 * destroy.
 */
package com.jalrarex.brinenex.activity.likes;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.likes.AvatarListAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.LikeApi;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LikesAllActivity extends BaseActivity {

    /**
     * Prefixed with the class name, and used as both the intent extra key and the saved-state key.
     */
    public static final String EXTRA_RESOURCE_URL = LikesAllActivity.class.getName() + "_resource_url";
    /**
     * The adapter receives this same list instance.
     */
    public List<SimpleAvatarVO> avatarList = new ArrayList<SimpleAvatarVO>();

    private ListView listView;
    AvatarListAdapter adapter;
    TextView netErrorTip;
    private String resourceUrl;

    private View.OnClickListener retryClickListener = new RetryClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.resourceUrl = getIntent().getStringExtra(EXTRA_RESOURCE_URL);
        if (StringUtils.isEmpty((CharSequence) resourceUrl) && savedInstanceState != null && savedInstanceState.containsKey(EXTRA_RESOURCE_URL)) {
            resourceUrl = savedInstanceState.getString(EXTRA_RESOURCE_URL);
        }

        setContentView(R.layout.likes_list_activity);
        setTitle(R.string.likes_all_page_title);

        initViews();
        loadLikes();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.likes_list_view);
        netErrorTip = (TextView) findViewById(R.id.likes_list_net_error_tip);
        netErrorTip.setOnClickListener(retryClickListener);

        adapter = new AvatarListAdapter(this, avatarList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Called from onCreate and, through the retry listener, from the error tip; hiding the tip
     * first clears an earlier failure.
     */
    final void loadLikes() {
        if (NetworkUtil2.isNetworkAvailable()) {
            netErrorTip.setVisibility(View.GONE);
            // Without a current user an empty token is sent.
            String authToken = BrinenexApplication.getCurrentUser() == null ? "" : BrinenexApplication.getCurrentUser().auth_token;
            LikeApi.getLikes(this, resourceUrl, authToken, new LikesCallback(this));
        } else {
            netErrorTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_RESOURCE_URL, this.resourceUrl);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests issued with this activity as context before teardown, so their
        // callbacks do not touch destroyed views.
        RequestManager.cancel(this);
        super.onDestroy();
    }
}
