/*
 * Turns clicks, taps and network results on an impression detail screen into requests, screen
 * changes and view updates. getLikesAndComments queues the likes and comments requests. onSuccess
 * takes those results, and the like, unlike, delete and new-comment results that onClick and
 * like() start, switching on the task id; it keeps the comments and users lists and the
 * LikeCommentShareView counts in step. helper.comm holds the comment picked for a reply or delete
 * between the click and its result. path holds the rendered screenshot that the share and save
 * actions reuse.
 */
package com.jalrarex.brinenex.moudles.impression.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareView;
import com.jalrarex.brinenex.model.Comment.Comment;
import com.jalrarex.brinenex.model.LikesUser.LikesUser;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.common.PhotoEditViewActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.likes.LikesAllActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * onClick serves the screen's buttons and list items, and onTouch serves the tap that shows or
 * hides the preview header and footer.
 */
public class ImpressionEventHandler implements View.OnClickListener, View.OnTouchListener{

    // key : 1000, 喜欢该条印象的用户列表
    private static final int POI_COMMENT_LIKS = 1000;
    // key : 1001, 该条印象的评论
    private static final int POI_COMMENT_COMMENTS = 1001;
    // key : 1002, 喜欢该条印象
    private static final int LIKE_COMMENT = 1002;
    // key : 1003, 取消喜欢该条印象
    private static final int UN_LIKE_COMMENT = 1003;
    // key : 1004, 添加新评论
    static final int NEW_COMMENT = 1004;
    // key : 1005, 删除评论
    private static final int DELETE_COMMENT = 1005;

    /**
     * Intent extra key: the share_changtu action sets it to true when it opens a second copy of
     * the detail screen.
     */
    public static final String PREVIEW = "PREVIEW";// 是否为预览模式
    private ImpressionDetailActivity context;
    /**
     * The impression on screen: its uuid goes into every request URL and its liked flag decides
     * whether like() sends a like or an unlike.
     */
    private PoiCommentVO comment;
    private ImpressionDetailHelper helper;

    private boolean isPreView = false;// 是否为预览，分享的时候
    private boolean isNowStart = false;


    /**
     * Progress dialog shown while the scroll view is rendered to an image; handleMessage dismisses
     * it on any message.
     */
    private ProgressDialog dialog;
    /**
     * File path of the rendered image. It stays null until the first render reports back, and
     * after that the share and save actions use it without rendering again.
     */
    public String path;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds this
     * object; the ViewUtils render and save calls report back through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (dialog != null)
                dialog.dismiss();
            // A non-null obj carries the saved image path. It is stored before the switch so that
            // case 1 and the share case can read it, and it is passed to ViewUtils.updateMediea
            // with this handler and code 1.
            if (msg.obj != null) {
                path = msg.obj.toString();
                ViewUtils.updateMediea(context, path, handler, 1);
            }
            super.handleMessage(msg);
            // Codes 0, 1 and 2 come from the save calls. The share_pengyouquan view id is reused
            // as a code, matching the value onClick passes to getBitmapByView1, so the share
            // continues here once the image exists.
            int key = msg.what;
            switch (key) {

                case 0: // 保存到相册
                    Toast.show("保存到相册成功");
                    break;
                case 1: // 保存成功后，设置分享对话框的图片路径
                    if (msg.obj != null) {
                        Toast.show("保存到相册成功");
                        if (helper.getRepostDialog() != null)
                            helper.getRepostDialog().setImagePath(path);
                    }
                    break;
                case 2:
                    Toast.show("保存到相册失败");
                    break;
                case R.id.share_pengyouquan:
                    Toast.show("正在启动客户端");
                    // Builds the same image share for the WechatMoments platform as the branch in
                    // onClick that already has a path.
                    Platform.ShareParams sp = new WechatMoments.ShareParams();
                    sp.setTitle(context.getResources().getString(R.string.app_name));
                    sp.setImagePath(path);
                    sp.setShareType(Platform.SHARE_IMAGE);
                    Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
                    wx.setPlatformActionListener(helper.getOnekeyCallBack());
                    wx.share(sp);

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Stores state only; nothing is requested until getLikesAndComments is called.
     */
    public ImpressionEventHandler(PoiCommentVO comment, ImpressionDetailActivity context, ImpressionDetailHelper helper, boolean isPreView) {
        this.comment = comment;
        this.context = context;
        this.helper = helper;
        this.isPreView = isPreView;
    }

    /**
     * Queues two GET tasks parsed as JSON arrays into LikesUser and Comment objects. Their results
     * come back to onSuccess under ids 1000 and 1001, in whatever order they finish.
     */
    public void getLikesAndComments(LikeCommentShareView likeShareView) {
        likeShareView.setActionCallback(context);

        helper.setCustomActionBar();

        String likes_url = String.format("https://api.app.example/pois/comments/%s/likes.json", comment.uuid);
        // 获取点赞列表
        HttpTask getLikesTask = HttpTask.optTask(POI_COMMENT_LIKS, "httpGet", LikesUser.class, context.getTaskListener(), likes_url);

        getLikesTask.httpmodel = BaseTask.HTTPMODEL.JSONArray;
        BrinenexApplication.app.addTask(getLikesTask);


        String comments_url = String.format("https://api.app.example/pois/comments/%s/comments.json", comment.uuid);
        // 获取评论列表
        HttpTask getCommentsTask = HttpTask.optTask(POI_COMMENT_COMMENTS, "httpGet", Comment.class, context.getTaskListener(), comments_url);

        getCommentsTask.params.put("desc", 1);
        getCommentsTask.params.put("id", 0);
        getCommentsTask.httpmodel = BaseTask.HTTPMODEL.JSONArray;
        BrinenexApplication.app.addTask(getCommentsTask);


    }

    /**
     * The casts are unchecked because the task result arrives as a plain Object.
     */
    @SuppressWarnings("unchecked")
    public void onSuccess(BaseTask task, Object object) {
        LikeCommentShareView likeCommentShareView = (LikeCommentShareView) context.getViewById(R.id.LikeCommentShareView);

        switch (task.id) {
            case POI_COMMENT_COMMENTS:
                // A null result, or a JSONArray left unconverted, keeps the current list, or
                // creates an empty one if none exists yet. This way setCommentAll and the count
                // always get a non-null list; for example, a null first result shows 0 comments.
                if (object != null && (!(object instanceof JSONArray))) {
                    comments = (List<Comment>) object;
                } else if (comments == null) {
                    comments = new ArrayList<Comment>();
                }
                helper.setCommentAll(comments);
                likeCommentShareView.setCommentCount(comments.size());
                break;
            // Same rule as the comments case: an unusable result keeps the old likers list or
            // starts an empty one.
            case POI_COMMENT_LIKS:
                if (object != null && (!(object instanceof JSONArray))) {
                    users = (List<LikesUser>) object;
                } else if (users == null) {
                    users = new ArrayList<LikesUser>();
                }
                helper.setLikesView(users);
                likeCommentShareView.setLikedCount(users.size());
                break;
            case LIKE_COMMENT:
                // Clearing the flag lets like() send the next request. It is cleared when a like
                // or unlike result arrives, or when the request fails (onFail).
                isliking = false;
                // The current user is not added to users. The count shown and broadcast is
                // users.size() + 1 instead, so 3 likers on record show as 4.
                comment.liked = true;
                helper.addLike(BrinenexApplication.getUser_2().avatar, BrinenexApplication.getUser_2().getId());
                likeCommentShareView.setLikedCount(users != null ? users.size() + 1 : 1);
                likeCommentShareView.setLikeState(true);
                // The broadcast carries the impression uuid, the new like state and the count, so
                // that other screens listening for this action can update.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED).putExtra("pc_uuid", comment.getUUID()).putExtra("like", true).putExtra("count", users != null ? 1 + users.size() : 1));
                break;
            // Removes every entry whose id matches the current user's id. A list of 4 that
            // includes the user drops to 3. The iterator's remove lets items be removed safely
            // during the loop.
            case UN_LIKE_COMMENT:
                isliking = false;
                comment.liked = false;
                helper.removeLike();
                if (users != null) {
                    for (Iterator<LikesUser> iterator = users.iterator(); iterator.hasNext(); ) {
                        LikesUser likesUser = iterator.next();
                        if (BrinenexApplication.getUser_2().getId() == likesUser.getId().intValue()) {
                            iterator.remove();
                        }
                    }
                }


                likeCommentShareView.setLikedCount(users != null ? users.size() : 0);
                likeCommentShareView.setLikeState(false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED).putExtra("pc_uuid", comment.getUUID()).putExtra("like", false).putExtra("count", users != null ? users.size() : 0));
                break;
            case DELETE_COMMENT:

                // helper.comm was set by the reply button click that sent the delete. The comment
                // is removed by equality and the selection is then cleared; with no selection the
                // result is ignored.
                if (helper.comm != null) {
                    comments.remove(helper.comm);
                    helper.setCommentAll(comments);
                    Toast.show("删除评论成功");
                    likeCommentShareView.setCommentCount(comments.size());
                    helper.comm = null;
                }


                break;
            // The server returns only the new comment's id. The rest of the comment is built
            // locally from the input box and the current user, so the list is not fetched again.
            case NEW_COMMENT:

                try {

                    helper.hideInput();

                    String commentId = object.toString();
                    EditText text = (EditText) context.getViewById(R.id.comment_add_context);
                    // This local variable hides the impression field of the same name inside this
                    // block.
                    String comment = text.getText().toString();
                    Comment comm = new Comment();

                    // A reply that is not a number throws here. The catch below then skips the
                    // rest, so the list, the input box and the reply selection are left as they
                    // were.
                    comm.setId(Integer.parseInt(commentId));
                    comm.setContent(comment);
                    comm.setFromId(BrinenexApplication.getUser_2().main_account);
                    comm.setFromName(BrinenexApplication.getUser_2().name);

                    comm.setFromAvatar(BrinenexApplication.getUser_2().avatar);
                    comm.setFromVip(BrinenexApplication.getUser_2().vip);
                    if (comments == null) {
                        comments = new ArrayList<Comment>();
                    }
                    // 标记为回复
                    if (helper.comm != null) {
                        // The reply target is copied from the comment that the reply button stored
                        // in helper.comm.
                        comm.setToId(helper.comm.getFromId());
                        comm.setToAvatar(helper.comm.getFromAvatar());
                        comm.setToName(helper.comm.getFromName());
                    }

                    comments.add(comm);
                    helper.setCommentAll(comments);
                    text.setText("");
                    likeCommentShareView.setCommentCount(comments.size());
                    // The selection is cleared before the hint text is reset, so the next comment
                    // is a plain comment unless a reply button is pressed again.
                    helper.comm = null;
                    helper.setCommentEditTextHintText();
                    Toast.show("评论成功");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Null until the first result, or the first new comment, arrives. The reply buttons' tags are
     * indexes into comments.
     */
    public List<Comment> comments;
    public List<LikesUser> users;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_journal:
                Logger.w("from_journal", "from_journal:" + comment.journalUrl);
                // The journal opens only when the impression has a journal URL and location add
                // mode is off.
                if (comment.journalUrl != null && !LocationAddManager.getInstance().getLocationAddMode()) {
                    context.startActivity(new Intent(context, JournalDetailActivity.class).putExtra("journal_url", comment.journalUrl));
                }
                break;
            case R.id.topic: {
                // The tapped topic's name is held in the view's tag.
                String topicName = (String) v.getTag();
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, topicName);
                context.startActivity(intent);
                break;
            }
            case R.id.impression_avatar:
                context.startActivity(new Intent(context, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, comment.user_id));
                break;
            case R.id.location_name:
                Intent intent = new Intent(context, LocationDetailActivity.class);

                if (comment.poi_name != null && comment.poi_name.length() > 0) {
                    intent.putExtra("location_name", comment.poi_name);
                }
                // The location is chosen in this order: a positive poi_id, sent as a string; then
                // location_uuid; then a location entity built from the impression. For example,
                // poi_id 0 with an empty location_uuid and a set uuid sends the entity. If all
                // three are missing, nothing is opened.
                if (comment.poi_id > 0) {
                    intent.putExtra("location_id", "" + comment.poi_id);
                    context.startActivity(intent);
                } else if (!StrUtils.isEmpty(comment.location_uuid)) {
                    intent.putExtra("location_id", comment.location_uuid);
                    context.startActivity(intent);
                } else if (!StrUtils.isEmpty(comment.uuid)) {
                    intent.putExtra("location_entity", new CustomPoiService().toLocation(comment));
                    context.startActivity(intent);
                }
                break;
            case R.id.more:
                context.showMenuDialog();
                break;
            case R.id.image:
                // Ignored in preview mode. The tag holds the index of the tapped image, which the
                // viewer opens at.
                if (!isPreView) {
                    int position = (Integer) v.getTag();
                    intent = new Intent(context, PhotoEditViewActivity.class);
                    intent.putStringArrayListExtra(PhotoEditViewActivity.EXTRA_PHOTOS_ARRAY_LIST, (ArrayList<String>) comment.getImages());
                    intent.putExtra(PhotoEditViewActivity.EXTRA_CURRENT_INDEX, position);
                    intent.putExtra(PhotoEditViewActivity.EXTRA_INFO, comment.extra_info);
                    intent.putExtra(PhotoEditViewActivity.EXTRA_POI_INFO, comment);
                    context.startActivity(intent);
                }
                break;
            case R.id.more_likes:
                intent = new Intent(context, LikesAllActivity.class);
                intent.putExtra(LikesAllActivity.RESOURCE_URL, comment.getUrl());
                context.startActivity(intent);
                break;
            case R.id.back:
                context.finish();
                break;
            case R.id.share_pengyouquan:
                // 微信朋友圈
                if (path == null) {//如果图片还是空的，先生成图片
                    if (dialog == null)
                        dialog = ProgressDialog.show(context, "生成图片", "正在生成图片");
                    dialog.setCancelable(false);
                    ViewUtils.getBitmapByView1(context.mScrollView, handler, R.id.share_pengyouquan);
                } else {
                    // 有path
                    Platform.ShareParams sp = new WechatMoments.ShareParams();
                    sp.setTitle(context.getResources().getString(R.string.app_name));
                    sp.setImagePath(path);
                    sp.setShareType(Platform.SHARE_IMAGE);
                    Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
                    wx.setPlatformActionListener(helper.getOnekeyCallBack());
                    wx.share(sp);
                }
                break;
            case R.id.share_download:
                // With no image, it renders with code 0; otherwise it saves the existing file with
                // code 1, whose result handleMessage reports.
                if (path == null) {
                    dialog = ProgressDialog.show(context, "下载图片", "正在下载图片");
                    dialog.setCancelable(false);
                    ViewUtils.getBitmapByView(context.mScrollView, handler, 0);
                } else {
                    ViewUtils.insertToMediea(context, path, handler, 1);
                }
                break;
            case R.id.comment_all_item_reply_btn:
                // 已登录则回复或删除，否则弹出登录
                if (BrinenexApplication.getUser_2() != null) {
                    TextView textView = (TextView) v;
                    Comment comm = comments.get((Integer) v.getTag());
                    helper.comm = comm;
                    if ("删除".equals(textView.getText().toString())) {
                        String deleteUrl = String.format("https://api.app.example/pois/comments/%s/comments/destroy.json", comment.uuid);
                        HttpTask deleteTask = HttpTask.optTask(DELETE_COMMENT, "httpGet", null, context.getTaskListener(), deleteUrl);
                        // The server is told which comment to remove by its id.
                        deleteTask.addParam("id", comm.getId());
                        deleteTask.httpmodel = BaseTask.HTTPMODEL.String;
                        BrinenexApplication.app.addTask(deleteTask);
                    } else {
                        helper.showInput();
                    }
                    helper.setCommentEditTextHintText();
                } else {
                    LoginDialog.login(context, null, context.callBack);
                }
                break;
            case R.id.comment_all_item_from_user_name:
            case R.id.comment_all_item_to_user_name:
            case R.id.comment_all_item_avatar:
                // Each of these views holds the target user's id as an Integer tag.
                Intent profile = new Intent(context, ProfileActivity.class);
                profile.putExtra(ProfileActivity.EXTRA_UID, (Integer) v.getTag());
                context.startActivity(profile);
                break;
            case R.id.comment_add_submit:
                if (BrinenexApplication.getUser_2() != null) {
                    helper.addComment();
                } else {
                    LoginDialog.login(context, null, context.callBack);
                }
                break;
            case R.id.share_more:
                helper.share(true);

                // Turns on the drawing cache so the repost dialog can capture the scroll view. The
                // dialog is created only once, and it is given the path only if an image has
                // already been rendered.
                context.mScrollView.setDrawingCacheEnabled(true);
                if (helper.getRepostDialog() == null) {
                    helper.setRepostDialog(new RepostDialog(context, true, true));
                }
                helper.getRepostDialog().setmScrollView(context.mScrollView);
                helper.getRepostDialog().setIsPreview(true);
                if (path != null) {
                    helper.getRepostDialog().setImagePath(path);
                }
                break;
            case R.id.share_postcard:
            	// A postcard is offered only when extra_info is not empty; otherwise a hint is
            	// shown.
            	if(comment!=null && !StrUtils.isEmpty(comment.extra_info)){
            		Intent sharePostCard = new Intent(context, SharePostCardActivity.class);
                    sharePostCard.putExtra(SharePostCardActivity.COMMENT, comment);
                    context.startActivity(sharePostCard);
            	}else{
            		Toast.show("给印象添加图片，即可生成明信片哦~");
            	}
            	break;
            case R.id.share_changtu:
            	if(comment!=null && !StrUtils.isEmpty(comment.extra_info)){
            		// Opens another detail screen in preview mode, with isNowStart set, carrying
            		// this impression.
            		Intent previewIntent = new Intent(context, ImpressionDetailActivity.class);
                    previewIntent.putExtra(PREVIEW, true);
                    previewIntent.putExtra("isNowStart", true);
                    previewIntent.putExtra(PcCommentActivity.EXTRA_COMMENT_VO, comment);
                    context.startActivity(previewIntent);
            	}else{
            		Toast.show("给印象添加图片，即可生成长图哦~");
            	}
            	
                break;
            default:
                break;
        }
    }

    /**
     * True from the moment a like or unlike request is queued until its result or failure arrives.
     * While it is true, like() ignores further taps.
     */
    private boolean isliking = false;
    /**
     * Sends an unlike if the impression is liked, and a like otherwise. Nothing on screen changes
     * until onSuccess gets the result.
     */
    public void like() {
        // 判断是否正在点击喜欢和取消，如果是，直接返回，不允许并发操作
        if(isliking){
            return;
        }
        isliking = true;

        // 如果是喜欢了,发送请求取消点赞
        HttpTask likeTask;
        if (comment.liked) {
            likeTask = HttpTask.optTask(UN_LIKE_COMMENT, "httpGet", null, context.getTaskListener(), "https://api.app.example/poi_comments/unlike.json");
        } else {
            likeTask = HttpTask.optTask(LIKE_COMMENT, "httpGet", null, context.getTaskListener(), "https://api.app.example/poi_comments/like.json");
        }
        likeTask.params.put("uuid", comment.uuid);
        likeTask.httpmodel = BaseTask.HTTPMODEL.String;
        BrinenexApplication.app.addTask(likeTask);

    }

    public void onFail(BaseTask task) {
        // Only a failed like or unlike needs handling, so that the flag is cleared and the user
        // can try again; other failures are ignored here.
        if (task.id == LIKE_COMMENT || task.id == UN_LIKE_COMMENT) {
            isliking = false;
        }
    }

    /**
     * last, downX and downY record the time and position of the latest ACTION_DOWN, which
     * ACTION_UP compares against.
     */
    private long last = 0;
    private boolean showHeadAndBottomView = true;
    float downX = 0;
    float downY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                last = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The offsets are cut to whole pixels before the distance is taken. Moving 3 and 3
                // gives sqrt(18), about 4.24, cut to 4.
                int x = (int) Math.abs(downX - event.getX());
                int y = (int) Math.abs(downY - event.getY());
                int distance = (int) Math.sqrt(x * x + y * y);
                // A tap is an up within 100 ms of the down and less than 5 pixels from it. Longer
                // presses and drags leave the header and footer as they are.
                if (System.currentTimeMillis() - last <= 100 && distance < 5) {
                    if (showHeadAndBottomView) {
                        context.getViewById(R.id.head_preview).setVisibility(View.GONE);
                        context.getViewById(R.id.bottom_preview).setVisibility(View.GONE);
                    } else {
                        context.getViewById(R.id.head_preview).setVisibility(View.VISIBLE);
                        context.getViewById(R.id.bottom_preview).setVisibility(View.VISIBLE);
                    }
                    showHeadAndBottomView = !showHeadAndBottomView;
                }
                break;
            default:
                break;
        }
        // Returns false so the view still gets the event and can scroll or click as usual.
        return false;
    }

}
