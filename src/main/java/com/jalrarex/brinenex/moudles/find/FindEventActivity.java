/*
 * Shows one discovery event as a list of its routes and themes, with a header image or album
 * banner above it and related "others" items in the footer. onCreate first takes the event from
 * the launching intent or from saved state. If neither has one, it fetches the event from mUrl.
 * Both paths end in bindData, which fills the title, header, list and footer and switches between
 * the progress, error and content views. Title-bar icons start hidden and are revealed per the
 * event's flags. Sharing fills the mShared* fields, which the platform customize callback reads
 * later.
 */
package com.jalrarex.brinenex.moudles.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.callback.TitleMenuClickCallback;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.TitleMenuView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.CommentConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryAlbumVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.find.adapter.FindEventAdapter;
import com.jalrarex.brinenex.moudles.find.view.FindEventFooterView;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.plan.view.PlanDiscoveryView;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindEventActivity extends BaseActivity {

    /**
     * The first three keys are prefixed with the class name; FIND_EVENT_VO_OBJECT is a plain key
     * that is also reused as the saved-state key for the event.
     */
    public static final String EXTRA_URL = FindEventActivity.class.getName() + "_url";
    public static final String EXTRA_ALBUM = FindEventActivity.class.getName() + "_album";
    public static final String EXTRA_SHOW_LAST = FindEventActivity.class.getName() + "_show_last";
    public static final String FIND_EVENT_VO_OBJECT = "find_event_vo_object";
    private ListView mListView;
    private TextView mErrorTipView;
    private View mProgressBarLayout;
    private TitleMenuView mTitleMenuView;

    private EventVO mEventVO;
    private FindEventFooterView mFindEventFooterView;
    private BaseSimpleDraweeView mFindEventHeaderImageView;
    private FindEventAdapter mFindEventAdapter;
    /**
     * The one list instance that is handed to the adapter and also used by the click listener to
     * map positions to items; bindData clears and refills it, routes first and then themes.
     */
    private List<DiscoveryItemVO> mEventList = new ArrayList<>();
    private RepostDialog mRepostDialog;
    private boolean mShowLast;
    private String mUrl;
    private DiscoveryAlbumVO mAlbumVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras win; saved state is read only when the intent carries no event, and then
        // its url and show-last values replace the intent's.
        mEventVO = getIntent().getParcelableExtra(FIND_EVENT_VO_OBJECT);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mShowLast = getIntent().getBooleanExtra(EXTRA_SHOW_LAST, true);
        mAlbumVO = getIntent().getParcelableExtra(EXTRA_ALBUM);
        if (mEventVO == null && savedInstanceState != null) {
            mEventVO = savedInstanceState.getParcelable(FIND_EVENT_VO_OBJECT);
            mUrl = savedInstanceState.getString(EXTRA_URL);
            mShowLast = savedInstanceState.getBoolean(EXTRA_SHOW_LAST, true);
        }
        // The layout must be set before initActionMenuTitle and initView look up views, and
        // initView must run before initAlbumHead because it creates mFindEventHeaderImageView.
        setContentView(R.layout.find_event_activity_layout);
        initActionMenuTitle();
        initView();
        initAlbumHead();
        // The analytics event depends on whether a url was passed: a non-empty url logs
        // "view_post", and a null or empty url logs "view_event".
        if (mUrl != null && mUrl.length() > 0) {
            MobclickAgent.onEvent(this, "view_post");
        } else {
            MobclickAgent.onEvent(this, "view_event");
        }
        // A ready event is bound at once; otherwise the network fetch ends in bindData through
        // either its success or its failure path.
        if (mEventVO != null) {
            bindData();
        } else {
            loadEventVO();
        }

    }

    /**
     * Loads the album image into mFindEventHeaderImageView when an album was passed, so it depends
     * on initView having assigned that view.
     */
    private void initAlbumHead() {
        if (mAlbumVO != null) {
            ImageUtil.displayImage(mAlbumVO.getImage(), mFindEventHeaderImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page span covers only the time the
        // screen is in the foreground.
        MobclickAgent.onPageStart("FindEventActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindEventActivity");
    }

    @SuppressLint("InflateParams")
    private void initView() {
        mListView = (ListView) findViewById(R.id.find_routes_fragment_listview);

        // Inflated with a null parent because the view is added to the list as a header, not
        // attached to a container; hence the lint suppression.
        View findEventHeaderView = LayoutInflater.from(this).inflate(R.layout.find_event_activity_layout_header, null);
        mFindEventHeaderImageView = (BaseSimpleDraweeView) findEventHeaderView.findViewById(R.id.find_event_layout_header_image);
        mFindEventFooterView = new FindEventFooterView(this);
        // Without an album, the event header image is the list header. With one, a
        // PlanDiscoveryView banner is used, sized to full screen width at 16:9. For example, a
        // width of 1080 gives a height of 1080*9/16 = 607 in integer division.
        if (mAlbumVO == null) {
            mListView.addHeaderView(findEventHeaderView);
        } else {
            PlanDiscoveryView albumTop = new PlanDiscoveryView(this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewUtils.getScreenWidth(), ViewUtils.getScreenWidth() * 9 / 16);
            albumTop.setLayoutParams(params);
            albumTop.setMargin0();
            albumTop.setData(mAlbumVO);
            mListView.addHeaderView(albumTop);
        }
        // Header and footer are added before setAdapter; they shift item positions, which the
        // click listener corrects with getHeaderViewsCount.
        mListView.addFooterView(mFindEventFooterView);

        mFindEventAdapter = new FindEventAdapter(this, mEventList);
        mListView.setAdapter(mFindEventAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mErrorTipView = (TextView) findViewById(R.id.error_tip_view);
        mProgressBarLayout = findViewById(R.id.progress_bar_layout);

        // Tapping the error tip retries the fetch, which shows the progress layout again.
        mErrorTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadEventVO();
            }
        });
    }

    private void initActionMenuTitle() {
        // mTitleView comes from BaseActivity; all four icons are hidden here, and
        // updateEventHeaderShow later shows share and comment only when the event allows them.
        mTitleMenuView = (TitleMenuView) mTitleView.findViewById(R.id.action_title_menu_layout);
        mTitleMenuView.setCollectIconGone();
        mTitleMenuView.setCommentIconGone();
        mTitleMenuView.setShareIconGone();
        mTitleMenuView.setLikeIconGone();
        mTitleMenuView.setTitleMenuClickCallback(mTitleMenuClickCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is inflated only when a url was passed; its single handled item starts
        // the share flow.
        if (!StrUtils.isEmpty(mUrl)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.album_last, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.album_last_menu_id) {
            shareEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadEventVO() {
        // Shows progress and hides any earlier error before the request so a retry starts from a
        // clean state.
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mErrorTipView.setVisibility(View.GONE);

        FindConnectionManager.getCollections(this, mUrl, new HttpResponseHandler<EventVO>() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Binds whatever mEventVO already holds; on a first load it is still null, so
                // bindData shows the error tip for a retry.
                bindData();
            }

            @Override
            public void onSuccess(int statusCode, EventVO eventVO) {
                // A success that delivers a null event also lands in the error branch of bindData.
                mEventVO = eventVO;
                bindData();
            }
        });
    }

    private void bindData() {
        if (mEventVO != null) {
            if (!StrUtils.isEmpty(mEventVO.name)) {
                setTitle(mEventVO.name);
            }
            // Header
            updateEventHeaderShow();
            // The header image stays visible only if image2 loads; a failed load or an empty
            // image2 hides it.
            if (!StrUtils.isEmpty(mEventVO.image2)) {
                ImageUtil.displayImage(mEventVO.image2, mFindEventHeaderImageView, new ImageUtil.Callback() {
                    @Override
                    public void onSuccess(Object tag, Bitmap loadedImage) {
                        mFindEventHeaderImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(Object tag) {
                        mFindEventHeaderImageView.setVisibility(View.GONE);
                    }
                }, null);
            } else {
                mFindEventHeaderImageView.setVisibility(View.GONE);
            }
            // Clearing before refilling keeps a rebind, such as after a retry, from duplicating
            // items.
            mEventList.clear();

            if (mEventVO.routes != null) {
                mEventList.addAll(mEventVO.routes);
            }
            if (mEventVO.themes != null) {
                mEventList.addAll(mEventVO.themes);
            }
            mFindEventAdapter.setData(mEventList);

            // The footer is updated only when others is non-null; otherwise it keeps any earlier
            // data.
            if (mEventVO.others != null) {
                mFindEventFooterView.setData(mEventVO.others);
            }
            mProgressBarLayout.setVisibility(View.GONE);
            mErrorTipView.setVisibility(View.GONE);
        } else {
            // No event after binding means the load failed or returned nothing, so the error tip
            // replaces the progress layout.
            mProgressBarLayout.setVisibility(View.GONE);
            mErrorTipView.setVisibility(View.VISIBLE);
        }
    }

    private void updateEventHeaderShow() {

        if (mEventVO != null) {
            // These flags only ever reveal icons and never hide them, so the title menu becomes
            // visible if either flag is set.
            if (mEventVO.share) {
                mTitleMenuView.setVisibility(View.VISIBLE);
                mTitleMenuView.setShareIconVisible();
            }
            if (mEventVO.comments) {
                mTitleMenuView.setVisibility(View.VISIBLE);
                mTitleMenuView.setCommentIconVisible();
                if (!StrUtils.isEmpty(mEventVO.eventUrl)) {
                    // The comment count is fetched only when the event has a non-empty eventUrl;
                    // otherwise the comment icon shows with no count.
                    getEventCommentCount();
                }
            }
        }
    }

    private void getEventCommentCount() {
        CommentConnectionManager.getEventCommentCount(this, mEventVO.eventUrl, new HttpResponseHandler<String>() {
            @Override
            public void onSuccess(int statusCode, String commentCount) {
                try {
                    // A non-numeric or null response throws NumberFormatException and is ignored,
                    // so the displayed count stays unchanged; a network failure is also ignored.
                    int count = Integer.valueOf(commentCount);
                    mTitleMenuView.setCommentsCount(count);
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
            }
        });
    }

    /**
     * Only share and comment do anything; the other menu actions are left empty because their
     * icons stay hidden.
     */
    private TitleMenuClickCallback mTitleMenuClickCallback = new TitleMenuClickCallback() {
        @Override
        public void copy() {

        }

        @Override
        public void publishJournal() {

        }

        @Override
        public void like() {

        }

        @Override
        public void share() {
            shareEvent();
        }

        @Override
        public void comment() {
            if (mEventVO != null) {
                Intent intent = new Intent(FindEventActivity.this, CommentAllActivity.class);
                // Opens the full comment list keyed by the event's url field.
                intent.putExtra("comment_url", mEventVO.url);
                startActivity(intent);
            }
        }

        @Override
        public void editJournal() {

        }

        @Override
        public void changeCollected() {

        }
    };

    /**
     * Runs per chosen platform and reads the mShared* fields set by shareEvent. Weibo gets text,
     * handle and url in one string, and Email gets the text followed by the url. Moments is shared
     * as a webpage. Platforms not listed keep the parameters the dialog already supplied.
     */
    private ShareContentCustomizeCallback mContentCustomizeCallback = new ShareContentCustomizeCallback() {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(mSharedText + "@ExampleApp " + mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (WechatMoments.NAME.equals(platform.getName())) {
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                paramsToShare.setTitle(mSharedText);
                paramsToShare.setUrl(mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (QQ.NAME.equals(platform.getName())) {
                paramsToShare.setTitle(mSharedTitle);
                paramsToShare.setTitleUrl(mSharedUrl);
                paramsToShare.setText(mSharedText);
            } else if (QZone.NAME.equals(platform.getName())) {
                paramsToShare.setTitle(mSharedTitle);
                paramsToShare.setText(mSharedText);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (Email.NAME.equals(platform.getName())) {
                paramsToShare.setTitle(mSharedTitle);
                paramsToShare.setText(mSharedText + mSharedUrl);
            } else if (TencentWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(mSharedText);
                paramsToShare.setUrl(mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            }
        }
    };
    /**
     * Filled by shareEvent; the image url keeps its default unless the event supplies shareImage
     * or image1.
     */
    private String mSharedUrl;
    private String mSharedImageUrl = "http://assets.sample.example/share/logo.png";
    private String mSharedTitle = "";
    private String mSharedText;
    /**
     * Each callback posts to the main looper so the toast and the dialog dismissal run on the UI
     * thread whichever thread the share SDK calls from.
     */
    PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.show("分享失败");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.show("分享取消");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });

        }
    };

    /**
     * Does nothing until an event is loaded. The dialog is created once and reused. The title
     * resets to the app name on each call unless shareTitle is set. The text falls back from
     * shareText to name, and the image from shareImage to image1; when neither is present, text
     * and image keep their earlier values.
     */
    private void shareEvent() {
        if (mEventVO != null) {
            mSharedTitle = getString(R.string.app_name);
            if (mRepostDialog == null) {
                mRepostDialog = new RepostDialog(this);
            }
            if (!StrUtils.isEmpty(mEventVO.shareTitle)) {
                mSharedTitle = mEventVO.shareTitle;
            }
            if (!StrUtils.isEmpty(mEventVO.shareText)) {
                mSharedText = mEventVO.shareText;
            } else if (!StrUtils.isEmpty(mEventVO.name)) {
                mSharedText = mEventVO.name;
            }
            if (!StrUtils.isEmpty(mEventVO.shareImage)) {
                mSharedImageUrl = mEventVO.shareImage;
            } else if (!StrUtils.isEmpty(mEventVO.image1)) {
                mSharedImageUrl = mEventVO.image1;
            }
            mRepostDialog.setText(mSharedText);
            mRepostDialog.setTitle(mSharedTitle);
            mSharedUrl = mEventVO.shareUrl;
            mRepostDialog.setUrl(mSharedUrl);
            mRepostDialog.setSiteUrl(mSharedUrl);
            mRepostDialog.setTitleUrl(mSharedUrl);
            mRepostDialog.setImageUrl(mSharedImageUrl);
            mRepostDialog.setCallback(mOnekeyCallBack);
            mRepostDialog.show();
        }
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions count the headers first and the footer last. For example, with one header
            // and three items, positions 1 to 3 map to list indexes 0 to 2, while 0 and 4 are
            // ignored.
            if (position >= mListView.getHeaderViewsCount()
                    && position < mEventList.size() + mListView.getHeaderViewsCount()) {
                DiscoveryItemVO discoveryItemVO = mEventList.get(position - mListView.getHeaderViewsCount());
                // Header id 1 opens a route detail for route items and a journal detail for any
                // other type; id 2 opens a theme detail; any other id is ignored.
                if (discoveryItemVO.getHeaderId() == 1) {
                    if (discoveryItemVO.getType() == DiscoveryItemVO.ITEM_TYPE_ROUTE) {
                        Intent intent = new Intent(FindEventActivity.this, RoutesDetailActivity.class);
                        intent.putExtra("find_item", discoveryItemVO);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(FindEventActivity.this, JournalDetailActivity.class)
                                .putExtra("journal_url", discoveryItemVO.getUrl()));
                    }
                } else if (discoveryItemVO.getHeaderId() == 2) {
                    Intent intent = new Intent(FindEventActivity.this, ThemesDetailActivity.class);
                    intent.putExtra("find_item", discoveryItemVO);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the event and url so onCreate can rebuild the screen without refetching when the
        // intent carries no event.
        outState.putParcelable(FIND_EVENT_VO_OBJECT, mEventVO);
        outState.putString(EXTRA_URL, mUrl);
        outState.putBoolean(EXTRA_SHOW_LAST, true);
        super.onSaveInstanceState(outState);
    }
}
