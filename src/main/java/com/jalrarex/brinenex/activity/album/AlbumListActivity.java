/*
 * Shows a paged list of albums and loads further pages on demand. onCreate builds the views and
 * the adapter over albumList, starts the first request, then attaches the retry, item-click and
 * scroll listeners. Each request sends the current list size as its offset and hands the result to
 * a callback object that holds this activity. isLoadingMore drives the progress bar in the footer.
 */
package com.jalrarex.brinenex.activity.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.album.AlbumAdapter;
import com.jalrarex.brinenex.connection.AlbumConnection;
import com.jalrarex.brinenex.model.VO.AlbumVO;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumListActivity extends BaseActivity {

    private ListView albumListView;
    /**
     * Public and handed to the adapter; its size is the offset of every load request, so 20 albums
     * already held means the next request starts at 20.
     */
    public List<AlbumVO> albumList = new ArrayList<AlbumVO>();
    private View footerView;
    private ProgressBar loadingMoreView;
    TextView netErrorTip;
    TextView emptyView;
    AlbumAdapter albumAdapter;
    boolean isLoadingMore;
    boolean isLastPage = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_list_activity);
        setTitle(R.string.album_last_title);
        initViews();
        // The first load runs before bindListeners, but the listener objects already exist because
        // they are built as field initializers.
        loadAlbums();
        bindListeners();
	}

	private void initViews(){
        albumListView = (ListView) findViewById(R.id.album_list_view);
        netErrorTip = (TextView) findViewById(R.id.album_list_net_error_tip);
        emptyView = (TextView) findViewById(R.id.album_list_empty_view);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        loadingMoreView = (ProgressBar) footerView.findViewById(R.id.loading_more_view);
        albumAdapter = new AlbumAdapter(this, albumList);
        albumListView.setAdapter(albumAdapter);
    }

    final void loadAlbums(){
        requestAlbums();
    }

    /**
     * Built with a reference to this activity at construction time, before onCreate has run, so
     * the views are still null when these objects are created.
     */
    private AbsListView.OnScrollListener scrollListener = new AlbumScrollListener(this);
    private View.OnClickListener retryClickListener = new AlbumRetryClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener(this);

    private void bindListeners(){
        netErrorTip.setOnClickListener(retryClickListener);
        albumListView.setOnItemClickListener(itemClickListener);
        albumListView.setOnScrollListener(scrollListener);
    }

    /**
     * When offline it only shows a toast; otherwise the progress bar is shown before the request
     * goes out.
     */
    private void requestAlbums(){
        if(NetworkUtil2.isNetworkAvailable()){
            isLoadingMore = true;
            updateFooterVisibility();
            AlbumConnection.load(this, albumList.size(), new AlbumListCallback(this));
        } else {
            ToastUtil.show(getString(R.string.error_network_is_unavaible));
        }
    }

    /**
     * Same steps as requestAlbums; only the callback differs, MoreAlbumsCallback instead of
     * AlbumListCallback.
     */
    final void loadMoreAlbums() {
		if (NetworkUtil2.isNetworkAvailable()) {
			isLoadingMore = true;
			updateFooterVisibility();
			AlbumConnection.load(this, albumList.size(), new MoreAlbumsCallback(this));
		} else {
			ToastUtil.show(getString(R.string.error_network_is_unavaible));
		}
	}

    /**
     * Uses GONE rather than INVISIBLE, so the idle progress bar takes no space.
     */
    final void updateFooterVisibility() {
        if (isLoadingMore) {
            loadingMoreView.setVisibility(View.VISIBLE);
        } else {
            loadingMoreView.setVisibility(View.GONE);
        }
    }
}
