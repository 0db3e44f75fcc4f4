/*
 * Shows one place comment as the header of a reply list, with author, rating, place, text, topics,
 * date, plan link, photos and the avatars of users who liked it, plus a like/comment/share bar.
 * The comment object comes from the Builder, from saved state, or from a network fetch by URL in
 * initPoiCommentVO. The first time the object is known, a CommentAllFragment is added with the
 * header view and a callback that routes reply loading, posting, deleting and counting to the
 * server by the comment's uuid. updatePoiCommentView draws the header only once both the object is
 * set and the photo container width has been measured, so it is called again from each of those
 * events. Likes, sharing, topic selection, editing and deletion update local state, the server or
 * the local store, and the host reads counts and a change flag back through the public getters and
 * buildResultIntent.
 */
package com.jalrarex.brinenex.moudles.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareView;
import com.jalrarex.brinenex.connection.PcCommentConnectionManager;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.comment.fragment.CommentAllFragment;
import com.jalrarex.brinenex.moudles.common.PhotoViewActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicSelectActivity;
import com.jalrarex.brinenex.moudles.topic.view.TopicListView;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.UuidUtil;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Instances are filled by Builder writing fields directly, not through fragment arguments, so
 * after recreation the URL, comment, editable flag and pending add-comment request come back only
 * through the keys written in onSaveInstanceState.
 */
public class PcCommentFragment extends BaseFragment {
    /**
     * Bundle keys for the four values saved in onSaveInstanceState and read back in onCreate and
     * onViewStateRestored.
     */
    private static final String EXTRA_COMMENT_URL = PcCommentFragment.class.getName() + "_comment_url";
    private static final String EXTRA_COMMENT = PcCommentFragment.class.getName() + "_comment";
    private static final String EXTRA_EDITABLE = PoiCommentEditActivity.class.getName() + "_editable";
    private static final String EXTRA_REQUEST_ADD_NEW_COMMENT = PcCommentFragment.class.getName() + "_add_comment";

    /**
     * Passed as the tag to LoginDialog.show and compared in mUserLoginLikeCallback, so only a
     * login started from the like button retries the like.
     */
    private static final int ACTION_AFTER_LOGIN_LIKE = 1;
    private static final int ACTION_AFTER_LOGIN_ADD_PC_COMMENT = 2;
    /**
     * Matched in onActivityResult to pick out the topic chosen in TopicSelectActivity.
     */
    private static final int REQUEST_CODE_SELECT_TOPIC = 1;

    /**
     * Base address of the comment; initPoiCommentVO appends ".json" to it for the fetch.
     */
    private String mPoiCommentUrl;
    /**
     * Null until supplied by the Builder, restored from state or fetched; it is set back to null
     * when the change receiver finds the local record gone. Most handlers read it without a null
     * check, so they rely on it being loaded.
     */
    private PoiCommentVO mPoiCommentVo;
    private LikeCommentShareView mLikeCommentShareView;
    private TextView mErrorTipView;
    private ProgressBar mLoadingProgressBar;
    /**
     * Created once, the first time the comment object is known, and then owns the reply list and
     * its input box.
     */
    private CommentAllFragment mCommentAllFragment;
    /**
     * Inflated without a parent here and handed to the reply list as its header, so it scrolls
     * with the replies.
     */
    private ViewGroup mPoiCommentView;
    private BaseSimpleDraweeView mAvatar;

    private RatingBar mRatingBar;
    private TextView mRatingLevelTip;
    private TextView mLocationName;
    private TextView mDesc;
    private TopicListView mTopicListView;
    private TextView mCreatedAt;
    private TextView mJournalName;
    private LinearLayout mImagesContainer;
    /**
     * Controls whether the change receiver is registered and whether the header reports viewStatus
     * to mCommentDeletedCallback.
     */
    private boolean mEditable = false;
    private PoiCommentService mPoiCommentService = new PoiCommentService();
    private CommentDeletedCallback mCommentDeletedCallback;
    /**
     * Raised by reply add/delete, a like result, or local deletion; buildResultIntent returns an
     * Intent only while this is true.
     */
    private boolean mIsPoiCommentChanged = false;
    private View mLikeAvatarsView;
    private FlowLayout mAvatarsFlowLayout;
    /**
     * Kept in the same order as the children of mAvatarsFlowLayout, because onLikeResult finds the
     * current user's position in this list and uses it as a child index.
     */
    private final ArrayList<SimpleAvatarVO> mLikeAvatars = new ArrayList<>();

    private View mRootLayout;

    /**
     * Each layout pass of the root cancels any pending check and schedules a new one 200 ms later,
     * so a burst of layouts leads to a single height check in InnerHandler.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mRootLayoutGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mInputDetectMsgHandler.removeCallbacksAndMessages(null);
            mInputDetectMsgHandler.sendEmptyMessageDelayed(1, 200);
        }
    };
    /**
     * Holds the fragment through a weak reference, so a queued height check does not keep the
     * fragment reachable.
     */
    private InnerHandler mInputDetectMsgHandler = new InnerHandler(this);

    /**
     * Shows the like count as the list size and hides the avatar row when the list is empty;
     * otherwise each avatar is appended to the end of the flow layout, since -1 means "no index".
     */
    private void initLikesView() {
        mLikeCommentShareView.setLikedCount(mLikeAvatars.size());
        if (mLikeAvatars.size() <= 0) {
            mLikeAvatarsView.setVisibility(View.GONE);
        } else {
            mLikeAvatarsView.setVisibility(View.VISIBLE);
            for (SimpleAvatarVO simpleAvatarVO: mLikeAvatars) {
                addAvatarImageView(simpleAvatarVO, -1);
            }
        }
    }

    /**
     * The tag is the user id set in addAvatarImageView, on the wrapper for VIP users and on the
     * avatar itself for others.
     */
    private View.OnClickListener mLikeAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer userId = (Integer) v.getTag();
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra(ProfileActivity.EXTRA_UID, userId);
            startActivity(intent);
        }
    };

    /**
     * Builds a 32 dp avatar with 8 dp right and bottom margins; a null entry is ignored. A
     * non-negative index inserts at that position (onLikeResult passes 0 to put the current user
     * first), any negative value appends.
     */
    private void addAvatarImageView(SimpleAvatarVO simpleAvatarVO, int index) {
        if (simpleAvatarVO == null) {
            return;
        }
        BaseSimpleDraweeView avatarView = new BaseSimpleDraweeView(getActivity());
        avatarView.setHierarchy(ImageUtil.createAvatarBaseSimpleDraweeViewProperties(getResources(), R.color.common_empty_color));
        ImageUtil.displayAvatar(simpleAvatarVO.avatar, avatarView);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewUtils.getPixels(32f), ViewUtils.getPixels(32f));
        layoutParams.rightMargin = ViewUtils.getPixels(8f);
        layoutParams.bottomMargin = ViewUtils.getPixels(8f);
        // VIP avatars are wrapped in a RelativeLayout carrying a small badge, and the wrapper, not
        // the avatar, takes the flow layout params, tag and click listener.
        if (simpleAvatarVO.vipUser) {
            // The badge's ALIGN_RIGHT and ALIGN_BOTTOM rules need an id to refer to;
            // RelativeLayout resolves rules among its own children, so every wrapper can reuse the
            // same id.
            avatarView.setId(R.id.common_id);
            RelativeLayout wrapLayout = new RelativeLayout(getActivity());
            wrapLayout.setLayoutParams(layoutParams);
            wrapLayout.setTag(simpleAvatarVO.id);
            wrapLayout.setOnClickListener(mLikeAvatarClickListener);
            // The avatar fills the wrapper, which is 32 dp square from the flow params, and the
            // badge is drawn over its bottom-right corner.
            wrapLayout.addView(avatarView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            RelativeLayout.LayoutParams vipTagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            vipTagParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.common_id);
            vipTagParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.common_id);
            ImageView vipTagImageView = new ImageView(getActivity());
            vipTagImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            vipTagImageView.setImageResource(R.drawable.user_vip_tag_small);
            wrapLayout.addView(vipTagImageView, vipTagParams);

            if (index >= 0) {
                mAvatarsFlowLayout.addView(wrapLayout, index);
            } else {
                mAvatarsFlowLayout.addView(wrapLayout);
            }
        } else {
            // Non-VIP avatars go into the flow layout directly with the margins computed above.
            avatarView.setTag(simpleAvatarVO.id);
            avatarView.setOnClickListener(mLikeAvatarClickListener);
            if (index >= 0) {
                mAvatarsFlowLayout.addView(avatarView, index, layoutParams);
            } else {
                mAvatarsFlowLayout.addView(avatarView, layoutParams);
            }
        }
    }

    /**
     * Callback through which the reply list does all its server work; every call is keyed by
     * mPoiCommentVo.uuid, which is already set because the reply list is only created after the
     * comment object is known.
     */
    private CommentAllFragment.CommentHandleCallBack mCommentHandleCallBack = new CommentAllFragment.CommentHandleCallBack() {
        @Override
        public void loadCommentVo(int startId, final HttpResponseHandler<List<CommentVO>> responseHandler) {
            PcCommentConnectionManager.getPcCommentsOfPoiComment(getActivity(), mPoiCommentVo.uuid, startId, responseHandler);
        }

        @Override
        public void destroyComment(int commentID, final HttpResponseHandler<String> responseHandler) {
            // Reads the auth token of the current user without a null check, so deleting a reply
            // assumes someone is logged in.
            PcCommentConnectionManager.deletePcComment(getActivity(), mPoiCommentVo.uuid, BrinenexApplication.getUser_2().auth_token ,commentID,
                    new HttpResponseHandler<String>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            if (responseHandler != null) {
                                responseHandler.onFailure(statusCode, error);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            if (responseHandler != null) {
                                responseHandler.onSuccess(statusCode, response);
                            }
                            // Set after the caller's handler runs so the host later learns that
                            // the reply count changed.
                            mIsPoiCommentChanged = true;
                        }
                    }
            );
        }

        @Override
        public void newComment(String comment, int parentId, int replyId, final HttpResponseHandler<String> responseHandler) {
            // Posting a reply also assumes a logged-in user; parentId and replyId are passed
            // through unchanged to the server call.
            PcCommentConnectionManager.newPcComment(getActivity(), mPoiCommentVo.uuid, BrinenexApplication.getUser_2().auth_token, comment, parentId, replyId,
                    new HttpResponseHandler<String>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            if (responseHandler != null) {
                                responseHandler.onFailure(statusCode, error);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            if (responseHandler != null) {
                                responseHandler.onSuccess(statusCode, response);
                            }
                            mIsPoiCommentChanged = true;
                        }
                    }
            );
        }

        @Override
        public void getTotalCommentCount(HttpResponseHandler<Integer> responseHandler) {
            // The caller's handler is carried as the tag of a TaggedHttpResponseHandler so the
            // count can be forwarded to it and also shown on the action bar.
            PcCommentConnectionManager.getPcCommentCountOfPoiComment(getActivity(), mPoiCommentVo.uuid,
                    new TaggedHttpResponseHandler<Integer, HttpResponseHandler<Integer>>(responseHandler) {
                        @Override
                        public void onFailure(HttpResponseHandler<Integer> tag, int statusCode, Throwable error) {
                            if (tag != null) {
                                tag.onFailure(statusCode, error);
                            }
                            // On failure the bar shows zero replies after the caller has been told
                            // of the error.
                            mLikeCommentShareView.setCommentCount(0);
                        }

                        @Override
                        public void onSuccess(HttpResponseHandler<Integer> tag, int statusCode, Integer response) {
                            // A missing count is treated as 0 so both the caller and the bar
                            // receive a number, never null.
                            if (response == null) {
                                response = 0;
                            }
                            if (tag != null) {
                                tag.onSuccess(statusCode, response);
                            }
                            mLikeCommentShareView.setCommentCount(response);
                        }
                    }
            );
        }
    };
    /**
     * Registered only for editable comments. On a change broadcast it reloads the local record by
     * uuid: no record means the comment was deleted (the menu's delete step sends this same
     * action), otherwise the header is redrawn from the new record.
     */
    private BroadcastReceiver mPoiCommentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while logged out or before the comment object is known,
            // because the lookup below needs its uuid.
            if (BrinenexApplication.getUser_2() == null || mPoiCommentVo == null) {
                return;
            }
            if (Contants.INTENT_ACTION_POI_COMMENT_CHANGED.equals(intent.getAction())) {
                PoiCommentVO updatedPoiCommentVo = new PoiCommentService().getPoiCommentVoByUuid(mPoiCommentVo.uuid);
                if (updatedPoiCommentVo == null) {
                    mPoiCommentVo = null;
                    mIsPoiCommentChanged = true;
                    if (mCommentDeletedCallback != null) {
                        mCommentDeletedCallback.onCommentDeleted();
                    }
                } else {
                    // The local record's like fields are replaced with those already held, so the
                    // redrawn header keeps the like state the fragment currently shows.
                    updatedPoiCommentVo.liked = mPoiCommentVo.liked;
                    updatedPoiCommentVo.likes = mPoiCommentVo.likes;
                    mPoiCommentVo = updatedPoiCommentVo;
                    updatePoiCommentView();
                }
            }
        }
    };

    /**
     * The tag on each photo is its position in getImages(), so the viewer opens on that photo
     * within a copy of the full list.
     */
    private View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent photoViewIntent = new Intent(getActivity(), PhotoViewActivity.class);
            photoViewIntent.putExtra(PhotoViewActivity.EXTRA_CURRENT_INDEX, (Integer) v.getTag());
            photoViewIntent.putExtra(PhotoViewActivity.EXTRA_PHOTOS_ARRAY_LIST, new ArrayList<>(mPoiCommentVo.getImages()));
            startActivity(photoViewIntent);
        }
    };

    /**
     * Runs once: it removes itself, stores the container's inner width, and redraws, since
     * updatePoiCommentView does nothing until this width is known. For a 1080 px container with 48
     * px padding on each side the width is 984 px.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mPoiCommentImagesContainerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Utils.removeGlobalLayoutListenerOfView(mImagesContainer, this);
            //计算一次图片宽度
            mPoiCommentImageViewWidth = mImagesContainer.getWidth() - (mImagesContainer.getPaddingLeft() + mImagesContainer.getPaddingRight());
            updatePoiCommentView();
        }
    };

    /**
     * -1 means "not measured yet" and makes updatePoiCommentView return early.
     */
    private int mPoiCommentImageViewWidth = -1;
    /**
     * After a photo loads, its view is resized to the measured width and a height that keeps the
     * bitmap's proportions.
     */
    private ImageUtil.Callback mCommentImageCallback = new ImageUtil.Callback() {
        @Override
        public void onSuccess(Object object, final Bitmap bitmap) {
            if (object != null && object instanceof BaseSimpleDraweeView) {
                final BaseSimpleDraweeView imageView = (BaseSimpleDraweeView)object;
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                // The resize is posted to the view's own queue so the layout change happens on the
                // UI thread, after the load result has been delivered.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = mPoiCommentImageViewWidth;
                        // Float division keeps the ratio exact: an 800×600 bitmap in a 984 px wide
                        // slot gives 0.75 × 984 = 738 px of height, where integer division would
                        // give 0.
                        params.height = (int) (((float) height / width) * mPoiCommentImageViewWidth);
                        imageView.setLayoutParams(params);
                    }
                });
            }
        }

        @Override
        public void onFail(Object tag) {

        }
    };
    
    /**
     * One listener for the header's clickable views, chosen by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pc_comment_activity_error_tip_view:
                    // 重新加载数据
                    initPoiCommentVO();
                    break;
                case R.id.pc_comment_plan_name:
                    // The plan page opens only when the comment has a journal URL and the app is
                    // not in location-add mode.
                    if (mPoiCommentVo.journalUrl != null && !LocationAddManager.getInstance().getLocationAddMode()) {
                        startActivity(new Intent(getActivity(), JournalDetailActivity.class)
                                .putExtra("journal_url", mPoiCommentVo.journalUrl));
                    }
                    break;
                case R.id.pc_comment_avatar:
                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                    profileIntent.putExtra(ProfileActivity.EXTRA_UID, mPoiCommentVo.user_id);
                    startActivity(profileIntent);
                    break;
                // The place page is opened by numeric poi_id when positive (sent as a string),
                // else by location_uuid, else by a location built from the comment itself; if none
                // of these is set nothing opens. The name is added first whenever it is non-empty.
                case R.id.location_name:
                    Intent LocationIntent = new Intent(getActivity(), LocationDetailActivity.class);
                    if (mPoiCommentVo.poi_name != null && mPoiCommentVo.poi_name.length() > 0)
                        LocationIntent.putExtra("location_name", mPoiCommentVo.poi_name);

                    if (mPoiCommentVo.poi_id > 0) {
                        Log.w("poi_id", mPoiCommentVo.poi_id + " ");
                        LocationIntent.putExtra("location_id", mPoiCommentVo.poi_id + "");
                        startActivity(LocationIntent);
                    } else if (!StrUtils.isEmpty(mPoiCommentVo.location_uuid)) {
                        Log.w("location_uuid", mPoiCommentVo.location_uuid + " ");
                        LocationIntent.putExtra("location_id", mPoiCommentVo.location_uuid);
                        startActivity(LocationIntent);
                    } else if (!StrUtils.isEmpty(mPoiCommentVo.uuid)) {
                        Log.w("uuid", mPoiCommentVo.uuid + " ");
                        LocationIntent.putExtra("location_entity", new CustomPoiService().toLocation(mPoiCommentVo));
                        startActivity(LocationIntent);
                    }
                    break;
            }
        }
    };

    /**
     * Like toggles through changeLikeStatus, add-comment opens the reply editor only once the
     * reply list exists, and share builds the repost dialog.
     */
    private LikeCommentShareView.ActionCallback mActionViewActionCallback = new LikeCommentShareView.ActionCallback() {
        @Override
        public void like() {
            changeLikeStatus();
        }

        @Override
        public void addComment() {
            if (mCommentAllFragment != null) {
                mCommentAllFragment.editNewPcComment();
            }
        }

        @Override
        public void share() {
            sharePoiComment();
        }
    };

    /**
     * The share fields below are refilled by sharePoiComment each time it runs; mSharedTitle
     * starts with a default that is replaced by the place name.
     */
    private RepostDialog mRepostDialog;
    private String mSharedText;
    private String mSharedTitle = "旅图-行程规划";
    private String mSharedImageUrl;
    private String[] mSharedImages;
    private String mSharedUrl;

    /**
     * Created on first use by showLoginDialog and reused afterwards.
     */
    private LoginDialog mLoginDialog;
    /**
     * A request to open the reply editor right away; it is honoured once both the view and the
     * comment object exist, then cleared so it fires only once.
     */
    private boolean mRequestAddNewComment;

    /**
     * Restores the fields that Builder set, since they are not kept in fragment arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mPoiCommentUrl = savedInstanceState.getString(EXTRA_COMMENT_URL);
            mPoiCommentVo = savedInstanceState.getParcelable(EXTRA_COMMENT);
            mRequestAddNewComment = savedInstanceState.getBoolean(EXTRA_REQUEST_ADD_NEW_COMMENT, false);
            mEditable = savedInstanceState.getBoolean(EXTRA_EDITABLE, false);
        }
    }

    /**
     * Order matters: initView builds the header and, if the comment is already known, the reply
     * list; updatePoiCommentView returns early until the photo width is measured; initPoiCommentVO
     * fetches only when no comment object is held.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pc_comment_fragment_layout, container, false);
        initView(rootView);
        updatePoiCommentView();
        getPoiCommentLikes();
        initPoiCommentVO();
        // Only editable comments listen for local change broadcasts, which is what lets the header
        // follow edits and deletions made elsewhere.
        if (mEditable) {
            LocalBroadcastManager.getInstance(BrinenexApplication.getContext())
                    .registerReceiver(mPoiCommentChangedReceiver, new IntentFilter(Contants.INTENT_ACTION_POI_COMMENT_CHANGED));
        }
        // The reply list exists here because initView created it for a non-null comment; when the
        // comment is still being fetched the request is handled in the fetch's success path
        // instead.
        if (mRequestAddNewComment && mPoiCommentVo != null) {
            mCommentAllFragment.editNewPcComment();
            mRequestAddNewComment = false;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the change receiver whenever the view goes away; a receiver that was never
        // registered is ignored by LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPoiCommentChangedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same four values that Builder provides; the deleted-callback is not among
        // them.
        outState.putString(EXTRA_COMMENT_URL, mPoiCommentUrl);
        outState.putParcelable(EXTRA_COMMENT, mPoiCommentVo);
        outState.putBoolean(EXTRA_REQUEST_ADD_NEW_COMMENT, mRequestAddNewComment);
        outState.putBoolean(EXTRA_EDITABLE, mEditable);
    }

    /**
     * Reads the same keys again after the view is created, so a restored instance ends with the
     * saved values even if other code set these fields in between.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mPoiCommentUrl = savedInstanceState.getString(EXTRA_COMMENT_URL);
            mPoiCommentVo = savedInstanceState.getParcelable(EXTRA_COMMENT);
            mRequestAddNewComment = savedInstanceState.getBoolean(EXTRA_REQUEST_ADD_NEW_COMMENT);
            mEditable = savedInstanceState.getBoolean(EXTRA_EDITABLE);
        }
    }

    private void initView(View rootView) {
        mRootLayout = rootView.findViewById(R.id.pc_comment_fragment_root_layout);
        // Drives the height check in InnerHandler that shows or hides the action bar.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mRootLayoutGlobalLayoutListener);

        mLikeCommentShareView = (LikeCommentShareView) rootView.findViewById(R.id.LikeCommentShareView);
        mLikeCommentShareView.setActionCallback(mActionViewActionCallback);

        mErrorTipView = (TextView) rootView.findViewById(R.id.pc_comment_activity_error_tip_view);
        mErrorTipView.setOnClickListener(mOnClickListener);
        mErrorTipView.setVisibility(View.GONE);
        mLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pc_comment_activity_loading);
        mLoadingProgressBar.setOnClickListener(mOnClickListener);
        mLoadingProgressBar.setVisibility(View.GONE);

        // Header views are looked up inside this detached layout, not in rootView.
        mPoiCommentView = (ViewGroup) View.inflate(getActivity(), R.layout.pc_comment_header_view_poi_comment, null);
        mAvatar = (BaseSimpleDraweeView) mPoiCommentView.findViewById(R.id.pc_comment_avatar);
        mAvatar.setOnClickListener(mOnClickListener);
        mRatingBar = (RatingBar) mPoiCommentView.findViewById(R.id.pc_comment_rating_bar);
        mRatingLevelTip = (TextView) mPoiCommentView.findViewById(R.id.pc_comment_rating_level_text);
        mLocationName = (TextView) mPoiCommentView.findViewById(R.id.location_name);
        mLocationName.setOnClickListener(mOnClickListener);
        mDesc = (TextView) mPoiCommentView.findViewById(R.id.pc_comment_desc);
        mTopicListView = (TopicListView) mPoiCommentView.findViewById(R.id.topic_list);
        mCreatedAt = (TextView) mPoiCommentView.findViewById(R.id.pc_comment_date);
        mJournalName = (TextView) mPoiCommentView.findViewById(R.id.pc_comment_plan_name);
        mJournalName.setOnClickListener(mOnClickListener);
        mImagesContainer = (LinearLayout) mPoiCommentView.findViewById(R.id.pc_comment_image_container);
        // Triggers the one-time width measurement that unlocks updatePoiCommentView.
        mImagesContainer.getViewTreeObserver().addOnGlobalLayoutListener(mPoiCommentImagesContainerLayoutListener);

        mLikeAvatarsView = mPoiCommentView.findViewById(R.id.pc_comment_likes_view);
        // Hidden until the like list arrives and initLikesView finds at least one avatar.
        mLikeAvatarsView.setVisibility(View.GONE);
        mAvatarsFlowLayout = (FlowLayout) mLikeAvatarsView.findViewById(R.id.pc_comment_like_flowLayout);

        tryInitCommentFragment();
    }

    /**
     * The null checks make this callable from both initView and the fetch success path while
     * adding the reply list only once. commitAllowingStateLoss lets the add go through from an
     * async callback even after state has been saved, at the cost of the add not being recorded in
     * that saved state.
     */
    private void tryInitCommentFragment() {
        if (mPoiCommentVo != null && mCommentAllFragment == null) {
            mCommentAllFragment = CommentAllFragment.newInstance(mPoiCommentVo.uuid, CommentAllFragment.TYPE_PC_COMMENT);
            mCommentAllFragment.addListHeaderView(mPoiCommentView);
            mCommentAllFragment.setCommentHandleCallBack(mCommentHandleCallBack);
            getChildFragmentManager().beginTransaction().add(R.id.pc_comment_layout, mCommentAllFragment,
                    PcCommentFragment.class.getName() + "_cmt_frag").commitAllowingStateLoss();
        }
    }

    /**
     * Fetches the comment only when none is held: shows the progress bar, sends the token when
     * logged in, and on success sets the object, creates the reply list, draws the header, loads
     * likes and honours a pending add-comment request.
     */
    private void initPoiCommentVO() {
        if (mPoiCommentVo != null) {
            return;
        }
        mErrorTipView.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        String authToken = BrinenexApplication.getUser_2() != null ? BrinenexApplication.getUser_2().auth_token : null;
        PcCommentConnectionManager.getPoiCommentVO(getActivity(), mPoiCommentUrl + ".json", authToken,
                new HttpResponseHandler<PoiCommentVO>() {
                    @Override
                    public void onSuccess(int statusCode, PoiCommentVO response) {
                        // A response arriving after the fragment was detached is dropped, because
                        // the steps below need resources and the child fragment manager.
                        if (!isAdded()) {
                            return;
                        }
                        mLoadingProgressBar.setVisibility(View.GONE);
                        // A successful call with no body is shown as a deleted comment rather than
                        // a network error.
                        if (response == null) {
                            mErrorTipView.setVisibility(View.VISIBLE);
                            mErrorTipView.setText("该印象已被删除");
                            return;
                        }
                        mPoiCommentVo = response;
                        tryInitCommentFragment();
                        updatePoiCommentView();
                        getPoiCommentLikes();
                        if (mRequestAddNewComment) {
                            mCommentAllFragment.editNewPcComment();
                            mRequestAddNewComment = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e) {
                        mErrorTipView.setVisibility(View.VISIBLE);
                        // getString needs an attached fragment, so the text is set only when
                        // added; the tip is still made visible.
                        if (isAdded()) {
                            mErrorTipView.setText(getString(R.string.error_network_unavailable_tip));
                        }
                        mLoadingProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Replaces the like list from the server; on failure the list is emptied, so either way
     * initLikesView redraws the row and count from a known state.
     */
    private void getPoiCommentLikes() {
        if (mPoiCommentVo == null) {
            return;
        }
        PcCommentConnectionManager.getLikesOfPoiComment(getActivity(), mPoiCommentVo.uuid,
                new HttpResponseHandler<ArrayList<SimpleAvatarVO>>() {
                    @Override
                    public void onSuccess(int statusCode, ArrayList<SimpleAvatarVO> response) {
                        mLikeAvatars.clear();
                        if (response != null) {
                            mLikeAvatars.addAll(response);
                        }
                        initLikesView();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e) {
                        mLikeAvatars.clear();
                        initLikesView();
                    }
                });
    }

    /**
     * Draws the header from mPoiCommentVo. It returns early until both the comment and the photo
     * width are known, and is called from onCreateView, the width listener, the fetch result and
     * the change receiver, so whichever comes last draws.
     */
    private void updatePoiCommentView() {
        if (mPoiCommentImageViewWidth <= 0 || mPoiCommentVo == null) {
            return;
        }
        ImageUtil.displayAvatar(mPoiCommentVo.avatar, mAvatar);
        if (mPoiCommentVo.created_at != null) {
            // Converts the full timestamp pattern to a day-only dotted pattern; if conversion
            // returns null the old text stays.
            String createdAt = Utils.getDateStr(mPoiCommentVo.created_at, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");
            if (createdAt != null) {
                mCreatedAt.setText(createdAt);
            }
        }
        if (!StrUtils.isEmpty(mPoiCommentVo.plan_name)) {
            // The prefix "来自" is two characters, so span 0–2 colours it grey and 2 to the end
            // colours the plan name green.
            SpannableString ss = new SpannableString("来自" + mPoiCommentVo.plan_name);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)),0 ,2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_green)),2 ,ss.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mJournalName.setText(ss);
        }
        mRatingBar.setRating(mPoiCommentVo.rating);

        // String.valueOf turns a null username into the text "null", so the span lengths below are
        // always defined.
        final String userName = String.valueOf(mPoiCommentVo.username);
        SpannableString ratingText;
        // For a rating of 0 or less the level text follows the name directly; a positive rating
        // inserts "觉得" between them.
        if(mPoiCommentVo.rating <= 0) {
            ratingText = new SpannableString(userName + Utils.getRatingLevelText(mPoiCommentVo.rating));
        }else {
            ratingText = new SpannableString(userName + "觉得" + Utils.getRatingLevelText(mPoiCommentVo.rating));
        }
        // Only the user name is clickable and green; the span ends at userName.length(), and the
        // rest is coloured black by the next span.
        ratingText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mPoiCommentVo != null) {
                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                    profileIntent.putExtra(ProfileActivity.EXTRA_UID, mPoiCommentVo.user_id);
                    startActivity(profileIntent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.common_green));
            }
        }, 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ratingText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_black)),userName.length() ,ratingText.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mRatingLevelTip.setText(ratingText);
        // Without LinkMovementMethod the ClickableSpan would draw but not receive taps.
        mRatingLevelTip.setMovementMethod(LinkMovementMethod.getInstance());

        if (StrUtils.isEmpty(mPoiCommentVo.poi_name)) {
            //没有关联地点名
            mLocationName.setVisibility(View.GONE);
        } else {
            mLocationName.setVisibility(View.VISIBLE);
            mLocationName.setText(mPoiCommentVo.poi_name);
        }
        if (!StrUtils.isEmpty(mPoiCommentVo.desc)) {
            mDesc.setText(mPoiCommentVo.desc);
        }
        updateTopicNameText();
        // Editable comments report viewStatus 1 as true and any other value as false to the host.
        if (mEditable) {
            if  (mPoiCommentVo.viewStatus == 1) {
                if (mCommentDeletedCallback != null) {
                    mCommentDeletedCallback.onGetCommentStatus(true);
                }
            } else {
                if  (mCommentDeletedCallback != null) {
                    mCommentDeletedCallback.onGetCommentStatus(false);
                }
            }
        }
        //显示赞的状态
        mLikeCommentShareView.setLikeState(mPoiCommentVo.liked);

        // Photos are drawn in one of three ways: an empty list clears the container; existing
        // children are reused by position, with extras created and leftovers removed; on the first
        // fill, views are created fresh.
        List<String> images = mPoiCommentVo.getImages();
        if (Utils.emptyCollection(images)) {
            while (mImagesContainer.getChildCount() > 0) {
                mImagesContainer.removeViewAt(0);
            }
        } else {
            // This branch runs on redraws, when earlier photo views are already in the container.
            int childCount = mImagesContainer.getChildCount();
            if (childCount > 0) {
                int i = 0;
                for (; i < images.size(); i++) {
                    BaseSimpleDraweeView imageView = null;
                    if (i < childCount) {
                        imageView = (BaseSimpleDraweeView) mImagesContainer.getChildAt(i);
                    } else {
                        imageView = new BaseSimpleDraweeView(getActivity());
                        GenericDraweeHierarchy hierarchy = ImageUtil.createDraweeHierarchyOfCommonProperties(getResources(), false, false);
                        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        imageView.setHierarchy(hierarchy);
                        imageView.setAspectRatio(1.5f);
                        imageView.setOnClickListener(mImageClickListener);
                        mImagesContainer.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // The click tag follows the photo's position in the current list.
                    imageView.setTag(i);
                    Object urlTag = imageView.getTag(R.id.pc_comment_activity_image_url);
                    // The URL stored on the view is compared first so a redraw with the same photo
                    // does not reload it.
                    if (urlTag == null || !urlTag.equals(images.get(i))) {
                        imageView.setTag(R.id.pc_comment_activity_image_url, images.get(i));
                        ImageUtil.displayImage(images.get(i), imageView, mCommentImageCallback, imageView);
                    }
                }
                // No increment is needed: each removal at i shifts the next child into i. With 5
                // children and 3 photos it removes index 3 twice, leaving 3 children.
                for (; i < mImagesContainer.getChildCount(); ) {
                    mImagesContainer.removeViewAt(i);
                }
            } else {
                // This is the first fill. Empty URLs are skipped but still advance index, so the
                // click tag is the image's position in the full list.
                int index = 0;
                // Each photo keeps a 1.5 aspect ratio until the load callback resizes it to the
                // bitmap's proportions.
                for (String image: images) {
                    if (TextUtils.isEmpty(image)) {
                        index++;
                        continue;
                    }
                    BaseSimpleDraweeView imageView = new BaseSimpleDraweeView(getActivity());
                    GenericDraweeHierarchy hierarchy = ImageUtil.createDraweeHierarchyOfCommonProperties(getResources(), false, false);
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    imageView.setHierarchy(hierarchy);
                    imageView.setAspectRatio(1.5f);
                    mImagesContainer.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    imageView.setTag(index++);
                    imageView.setTag(R.id.pc_comment_activity_image_url, image);
                    imageView.setOnClickListener(mImageClickListener);
                    ImageUtil.displayImage(image, imageView, mCommentImageCallback, imageView);
                }
            }
        }

        // Vertical padding of 8 dp is added only when there are photos, so an empty container
        // takes no height.
        if(mImagesContainer.getChildCount()>0){
            mImagesContainer.setPadding(ViewUtils.getPixels(16f),ViewUtils.getPixels(8f),ViewUtils.getPixels(16f),ViewUtils.getPixels(8f));

        }else {
            mImagesContainer.setPadding(ViewUtils.getPixels(16f),0,ViewUtils.getPixels(16f),0);

        }
    }

    /**
     * Shows the topic list only when topics is non-empty, and reads mPoiCommentVo without a null
     * check.
     */
    private void updateTopicNameText(){
        if (!StrUtils.isEmpty(mPoiCommentVo.topics)) {
            mTopicListView.setVisibility(View.VISIBLE);
            mTopicListView.setData(mPoiCommentVo.topics);
        } else {
            mTopicListView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host; onGetCommentStatus is called from updatePoiCommentView for editable
     * comments and with true from the retry dialog, and onCommentDeleted from the change receiver
     * when the local record disappears.
     */
    public interface CommentDeletedCallback {
        /**
         * 获得印象当前状态，用于显示和隐藏对应的view
         */
        void onGetCommentStatus(boolean isDeleted);


        /**
         * 由于印象被删除导致的回调
         */
        void onCommentDeleted();
    }



    /**
     * On confirm, status 1 starts the sync service directly; otherwise, if publish tasks exist for
     * this uuid, they are marked published and sync starts only when that update succeeds, and if
     * there are none the image uploader is told to ignore the Wi-Fi limit for this uuid. The
     * comment object must be loaded.
     */
    public void showRetryDialog(){
        new CommonDialog(getActivity()).setHasTitleBar(false)
                .setTip("未发布成功的印象旅图将在wifi环境下为您重新发布")
                .setCancelButtonText("稍后")
                .setConfirmButtonText("立即发布")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object object) {
                        if (mCommentDeletedCallback != null) {
                            mCommentDeletedCallback.onGetCommentStatus(true);
                        }
                        if (mPoiCommentVo.status == 1) {
                            ServiceManager.startSyncService(mContext);
                        } else {
                            boolean isExistAnyTaskByOwnerUuid = mPoiCommentService.checkPoiCommentPublishStatus(mPoiCommentVo.uuid);
                            if (isExistAnyTaskByOwnerUuid) {
                                if (mPoiCommentService.updateStatusPublished(mPoiCommentVo.uuid)) {
                                    ServiceManager.startSyncService(mContext);
                                }
                            } else {
                                // 忽略wifi限制,立即上传图片
                                ImageUploader.getInstance().ignoreWifiLimitationByTaskOwnerUuid(mPoiCommentVo.uuid);
                            }
                        }
                    }
                }).show(null);
    }

    /**
     * Menu positions 0, 1 and 2 are topic, edit and delete; the SparseIntArray colours only
     * position 2 red.
     */
    public void showMenuDialog(){
        List<String> items = new ArrayList<>(5);
        items.add("参与话题");
        items.add("编辑");
        items.add("删除");
        SparseIntArray array = new SparseIntArray();
        array.put(2, ViewUtils.getColor(getActivity().getResources(), R.color.personal_center_logout_btn_red));
        SlideUpMenuDialog.show(getActivity(), items, array, new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        //选择话题
                        Intent intent = new Intent(getActivity(), TopicSelectActivity.class);
                        // The current topics are passed so the selection screen knows them; the
                        // choice comes back through onActivityResult.
                        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_WRITE_TOPIC, mPoiCommentVo.topics);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_TOPIC);
                        break;
                    case 1:
                        // 编辑界面
                        Intent editIntent = new Intent(getActivity(), PoiCommentEditActivity.class);
                        // The editor gets the stored record looked up by uuid, not the display
                        // object held here.
                        editIntent.putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, mPoiCommentService.getPoiCommentByUuid(mPoiCommentVo.uuid));
                        startActivity(editIntent);
                        break;
                    case 2:
                        // 删除印象
                        new CommonDialog(getActivity()).setHasTitleBar(false)
                                .setHasCancelButton(true)
                                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Object object) {
                                        // Deletes the local record and then broadcasts the change;
                                        // for an editable comment the receiver then finds no
                                        // record and calls onCommentDeleted.
                                        PoiComment deletePoiComment = mPoiCommentService.getPoiCommentByUuid(mPoiCommentVo.uuid);
                                        mPoiCommentService.delete(deletePoiComment);
                                        BrinenexApplication.sendUpdateViewLocalBroadcastImmediately(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
                                    }
                                }).setTip(getString(R.string.impression_add_delete_alert))
                                .setConfirmButtonText(getString(R.string.common_delete))
                                .show(1);
                        break;
                }
            }
        });
    }

    /**
     * Only the request code and a non-null result Intent are checked. The topic is added to the
     * stored record, and the display object, the topic list and the sync service are updated only
     * when addTopics reports a change and at least one row was written.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(REQUEST_CODE_SELECT_TOPIC == requestCode && data != null){
            String topicName = data.getStringExtra(TopicSelectActivity.EXTRA_TOPIC_NAME);

            PoiComment poiComment = mPoiCommentService.getPoiCommentByUuid(mPoiCommentVo.uuid);
            if (poiComment != null && poiComment.addTopics(topicName)) {
                if (mPoiCommentService.update(poiComment) > 0) {
                    mPoiCommentVo.topics = poiComment.topics;
                    updateTopicNameText();
                    ServiceManager.startSyncService(mContext);
                }
            }
        }
    }

    /**
     * Builds all share fields from the loaded comment and shows the repost dialog; nothing happens
     * before the comment is known.
     */
    private void sharePoiComment() {
        if(mPoiCommentVo != null){
            mSharedText = mPoiCommentVo.getDesc();
            mSharedTitle = mPoiCommentVo.poi_name;
            mSharedUrl = getString(R.string.brinenex_url);
            List<String> images = mPoiCommentVo.getImages();
            if(!Utils.emptyCollection(images)){
                // Stored image paths are relative, so the image host is prefixed; the first photo
                // becomes the thumbnail, and null entries in the array are left as null.
                mSharedImageUrl = HttpClient.HOST_IMG_URL + images.get(0);
                mSharedImages = images.toArray(new String[images.size()]);
                for(int i = 0; i < mSharedImages.length; i++ ){
                    if(mSharedImages[i] != null){
                        mSharedImages[i] = HttpClient.HOST_IMG_URL + mSharedImages[i];
                    }
                }
            } else {
                // Without photos the app's share logo is used as the thumbnail.
                mSharedImageUrl = getString(R.string.share_logo_url);
            }
            // The shared link is the site base plus the comment's own URL, or, failing that, a URL
            // derived from its uuid; if both are empty only the base is shared.
            if (!StrUtils.isEmpty(mPoiCommentVo.url)) {
                mSharedUrl += mPoiCommentVo.url;
            } else {
                String url = UuidUtil.toNotesUrl(mPoiCommentVo.uuid);
                if (!StrUtils.isEmpty(url)) {
                    mSharedUrl += url;
                }
            }
            // The dialog is created once and reused; every setter below runs on each share so it
            // always reflects the current comment.
            if (mRepostDialog == null) {
                mRepostDialog = new RepostDialog(getActivity(), true, true);
            }
            mRepostDialog.setCallback(mOnekeyCallBack);
            mRepostDialog.setResourceType(ResourceType.POI_COMMENT);
            mRepostDialog.setResourceId(mPoiCommentVo.id);
            mRepostDialog.setResourceUUID(mPoiCommentVo.uuid);
            mRepostDialog.setChatMessage(ChatMessage.getChatMessage(mPoiCommentVo));
            mRepostDialog.setUserLoginCallback(new UserLoginCallback() {
                @Override
                public void login() {
                    showLoginDialog(mUserLoginRepostCallback);
                }
            });
            mRepostDialog.setImageUrl(mSharedImageUrl);
            mRepostDialog.setImageArray(mSharedImages);
            mRepostDialog.setUrl(mSharedUrl);
            mRepostDialog.setTitleUrl(mSharedUrl);
            mRepostDialog.setTitle(mSharedTitle);
            // When the viewer is logged out or is not the author, the text is prefixed with the
            // repost format string filled with the author's name.
            if( BrinenexApplication.getUser_2() == null || BrinenexApplication.getUser_2().main_account != mPoiCommentVo.user_id ){
                mSharedText = String.format(getString(R.string.common_repost_user_format), mPoiCommentVo.getUserName()) + mSharedText;
            }
            mRepostDialog.setText(mSharedText);
            mRepostDialog.setSite("旅图-行程规划");
            mRepostDialog.setSiteUrl("http://travel-app.example");
            mRepostDialog.show();
        }
    }

    /**
     * Each result is posted to the main looper before showing a toast and closing the dialog; a
     * completed share also increments the share count for the shared URL when it is non-empty.
     */
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            if (!StrUtils.isEmpty(mSharedUrl)) {
                AvosCountObject.addShareCount(mSharedUrl);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.jalrarex.brinenex.util.Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Used when the repost dialog needs a login: after a successful login the repost is sent at
     * once.
     */
    private LoginDialog.LoginCallBack mUserLoginRepostCallback = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object startCallBackTag) {
        }

        @Override
        public void success(Object successCallBackTag) {
            if (mRepostDialog != null) {
                mRepostDialog.repostToBrinenex();
            }
        }

        @Override
        public void cancel(Object cancelCallBackTag) {
        }
    };

    /**
     * Without a comment nothing happens; when logged out the login dialog opens with the like tag
     * so the toggle retries after login. Otherwise the current liked flag picks like or unlike,
     * and failures leave the state unchanged.
     */
    private void changeLikeStatus() {
        if (mPoiCommentVo == null) {
            return;
        }
        if (BrinenexApplication.getUser_2() == null) {
            showLoginDialog();
        } else {
            if (!mPoiCommentVo.liked) {
                PoiCommentConnectionManager.likeComment(getActivity(), mPoiCommentVo.uuid, BrinenexApplication.getUser_2().auth_token,
                        new HttpResponseHandler<Integer>() {
                            @Override
                            public void onSuccess(int statusCode, Integer response) {
                                // The response is the server's new like count; null is treated as
                                // 0 before updating the view and sending the like-changed
                                // broadcast with uuid, flag and count.
                                if (response == null) {
                                    response = 0;
                                }
                                onLikeResult(true, response);
                                LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).sendBroadcast(
                                        new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED)
                                                .putExtra("pc_uuid", mPoiCommentVo.uuid)
                                                .putExtra("like", true)
                                                .putExtra("count", response != null? response : 0)
                                );
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable e) {
                            }
                        });
            } else {
                PoiCommentConnectionManager.unlikeComment(getActivity(), mPoiCommentVo.uuid, BrinenexApplication.getUser_2().auth_token,
                        new HttpResponseHandler<Integer>() {
                            @Override
                            public void onSuccess(int statusCode, Integer response) {
                                if (response == null) {
                                    response = 0;
                                }
                                onLikeResult(false, response);
                                LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).sendBroadcast(
                                        new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED)
                                                .putExtra("pc_uuid", mPoiCommentVo.uuid)
                                                .putExtra("like", false)
                                                .putExtra("count", response != null? response : 0)
                                );
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable e) {
                            }
                        });
            }
        }
    }

    /**
     * Updates the avatar row and the like list for the current user. i is the user's position in
     * mLikeAvatars, or the list size when absent, and it is also used as a child index in the flow
     * layout, so the two must stay in the same order.
     */
    private void onLikeResult(boolean liked, int likes) {
        mIsPoiCommentChanged = true;
        int i = 0;
        while (i < mLikeAvatars.size() && mLikeAvatars.get(i).id != BrinenexApplication.getUser_2().main_account) {
            i++;
        }
        // Liking moves an existing avatar view to the front or inserts a new one at index 0; for
        // example with [A, me, B], i is 1 and view 1 moves to position 0.
        if (liked) {
            if (i < mLikeAvatars.size()) {
                View view = mAvatarsFlowLayout.getChildAt(i);
                mAvatarsFlowLayout.removeViewAt(i);
                mAvatarsFlowLayout.addView(view, 0);
            } else {
                SimpleAvatarVO simpleAvatarVO = new SimpleAvatarVO();
                simpleAvatarVO.id = BrinenexApplication.getUser_2().main_account;
                simpleAvatarVO.avatar = BrinenexApplication.getUser_2().avatar;
                simpleAvatarVO.vipUser = BrinenexApplication.getUser_2().vip;
                addAvatarImageView(simpleAvatarVO, 0);
            }
        } else {
            // Unliking removes the user's view only when it was found in the list.
            if (i < mLikeAvatars.size()) {
                mAvatarsFlowLayout.removeViewAt(i);
                if (mLikeAvatars.size() < 1) {
                    mAvatarsFlowLayout.removeAllViews();
                }
            }
        }
        mPoiCommentVo.liked = liked;
        mPoiCommentVo.likes = likes;
        SimpleAvatarVO simpleAvatarVO = new SimpleAvatarVO();
        simpleAvatarVO.id = BrinenexApplication.getUser_2().main_account;
        simpleAvatarVO.avatar = BrinenexApplication.getUser_2().avatar;
        simpleAvatarVO.vipUser = BrinenexApplication.getUser_2().vip;
        // Removes the entry equal to the current user under SimpleAvatarVO.equals, then puts it
        // first when liked, so the list order matches the view order produced above.
        mLikeAvatars.remove(simpleAvatarVO);
        if (liked) {
            mLikeAvatars.add(0, simpleAvatarVO);
        }
        if (mLikeAvatars.size() > 0) {
            mLikeAvatarsView.setVisibility(View.VISIBLE);
        } else {
            mLikeAvatarsView.setVisibility(View.GONE);
        }
        mLikeCommentShareView.setLikeState(liked);
        // The bar shows the size of the local list, while the server's count is stored on the
        // comment as likes.
        mLikeCommentShareView.setLikedCount(mLikeAvatars.size());

    }

    /**
     * The tag comes from showLoginDialog; only ACTION_AFTER_LOGIN_LIKE retries the like after a
     * successful login.
     */
    private LoginDialog.LoginCallBack mUserLoginLikeCallback = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object startCallBackTag) {
        }

        @Override
        public void success(Object successCallBackTag) {
            if ((Integer) successCallBackTag == ACTION_AFTER_LOGIN_LIKE) {
                changeLikeStatus();
            }
        }

        @Override
        public void cancel(Object cancelCallBackTag) {
        }
    };

    /**
     * Shows the dialog only when it is not already on screen, so repeated taps do not stack
     * dialogs.
     */
    private void showLoginDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(getActivity(), mUserLoginLikeCallback);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show(ACTION_AFTER_LOGIN_LIKE);
        }
    }

    private static class InnerHandler extends Handler {
        private WeakReference<PcCommentFragment> mPcCommentFragRef;

        private InnerHandler(PcCommentFragment pcCommentFragment) {
            mPcCommentFragRef= new WeakReference<>(pcCommentFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PcCommentFragment pcCommentFragment = mPcCommentFragRef.get();
            if (pcCommentFragment == null) {
                return;
            }
            // Height is 0 before the first layout, and then nothing changes. With a 1920 px screen
            // the limit is 1920 / 4 × 3 = 1440, so a 1500 px root shows the action bar and a 1200
            // px root hides it.
            int height = pcCommentFragment.mRootLayout.getHeight();
            if (height > 0) {
                if (height > ViewUtils.getScreenHeight() / 4 * 3) {
                    pcCommentFragment.mLikeCommentShareView.setVisibility(View.VISIBLE);
                } else {
                    pcCommentFragment.mLikeCommentShareView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These three getters return -1 when no comment is loaded; getLiked otherwise returns 1 for
     * liked and 0 for not liked.
     */
    public int getCommentCount() {
        if (mPoiCommentVo != null) {
            return mPoiCommentVo.getCommentCount();
        }
        return -1;
    }

    public int getLikesCount() {
        if (mPoiCommentVo != null) {
            return mPoiCommentVo.getLikesCount();
        }
        return -1;
    }

    public int getLiked() {
        if (mPoiCommentVo != null) {
            return mPoiCommentVo.liked ? 1 : 0;
        }
        return -1;
    }

    public void hideInputMethod() {
        if (mCommentAllFragment != null) {
            mCommentAllFragment.hideInputMethod();
        }
    }

    /**
     * Returns null when nothing changed. Otherwise it updates the stored reply count: a known
     * count (0 or more) is adjusted by the reply list's net change, for example 4 plus 2 new
     * replies gives 6, while a negative count is replaced by the list's total.
     */
    public Intent buildResultIntent() {
        if (mIsPoiCommentChanged) {
            Intent intent = new Intent();
            if (mPoiCommentVo != null) {
                if (mPoiCommentVo.comments >= 0) {
                    mPoiCommentVo.comments += mCommentAllFragment.getCommentChangeCount();
                } else {
                    mPoiCommentVo.comments = mCommentAllFragment.getTotalCommentCount();
                }
            }
            return intent;
        }
        return null;
    }

    /**
     * Collects the values that build() writes straight into a new fragment; any value not set
     * keeps the field default of null or false.
     */
    public static class Builder {
        private String url;
        private PoiCommentVO commentVO;
        private boolean editable;
        private boolean requestAddNewComment;
        private CommentDeletedCallback commentDeletedCallback;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder commentVo(PoiCommentVO commentVO) {
            this.commentVO = commentVO;
            return this;
        }

        public Builder editable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public Builder requestAddNewComment(boolean requestAddNewComment) {
            this.requestAddNewComment = requestAddNewComment;
            return this;
        }

        public Builder commentDeletedCallback(CommentDeletedCallback commentDeletedCallback) {
            this.commentDeletedCallback = commentDeletedCallback;
            return this;
        }

        public PcCommentFragment build() {
            PcCommentFragment fragment = new PcCommentFragment();
            fragment.mPoiCommentUrl = url;
            fragment.mPoiCommentVo = commentVO;
            fragment.mEditable = editable;
            fragment.mRequestAddNewComment = requestAddNewComment;
            fragment.mCommentDeletedCallback = commentDeletedCallback;
            return fragment;
        }
    }
}
