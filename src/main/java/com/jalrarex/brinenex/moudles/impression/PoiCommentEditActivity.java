/*
 * Edits one place comment (star rating, text, images and topics), either a new one or one already
 * stored, and stores it through PoiCommentService. onCreate takes the comment from saved state or
 * the launch extras, or first opens a place picker (request 106); startEditing then wires the
 * views and fills them. Photo, viewer and topic screens report back through onActivityResult (101,
 * 103, 105) and change the image lists and topics in place. publish() checks the content, copies
 * new images asynchronously and lets PoiCommentImageSaveCallback call saveComment() after the last
 * copy; saveComment stores the comment, queues uploads, starts sync, shares and finishes. The
 * nested static listeners each hold the activity and use its package-private fields directly.
 */
package com.jalrarex.brinenex.moudles.impression;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.common.view.ImageGroupView;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.common.PhotoViewActivity;
import com.jalrarex.brinenex.moudles.topic.TopicSelectActivity;
import com.jalrarex.brinenex.moudles.topic.view.TopicListView;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 编辑poi的评论，印象点
 */
public class PoiCommentEditActivity extends BaseActivity {

    /**
     * Extra keys carry the class name as a prefix so they cannot clash with other extras in the
     * same Intent or Bundle. The same keys are reused for saved state and for the result Intent.
     */
    public static final String EXTRA_POI_COMMENT = PoiCommentEditActivity.class.getName() + "_extra_poi_cmt_vo";
    /**
     * The caller's data is only passed through: it is put into saved state and into every result
     * that finish() builds, and this screen never reads it.
     */
    public static final String EXTRA_EXTRA_SERIALIZABLE_USER_DATA = PoiCommentEditActivity.class.getName() + "_extra_user_data";
    /**
     * When true, saveComment() shows a short toast after storing the comment.
     */
    public static final String EXTRA_SHOW_TIP_AFTER_PUBLISHED = PoiCommentEditActivity.class.getName() + "_extra_show_tip";
    /** In the result: true when this screen stored the comment. */
    public static final String EXTRA_POI_COMMENT_RESULT = PoiCommentEditActivity.class.getName() + "_extra_poi_cmt_result";
    /** The comment's topics, space separated, handed to TopicSelectActivity. */
    public static final String EXTRA_POI_WRITE_TOPIC = PoiCommentEditActivity.class.getName() + "_extra_write_topic";
    /** Started without a comment: the place is picked first (CreatePoiCommentSelectPoiActivity). */
    public static final String EXTRA_POI_WRITE_IMPRESSION = PoiCommentEditActivity.class.getName() + "_extra_write_impression";
    /** Travel date ("yyyy-MM-dd") for a comment that has none. */
    public static final String EXTRA_POI_TRAVEL_DATE = PoiCommentEditActivity.class.getName() + "_extra_travel_date";

    /**
     * Tapping this view clears the rating to zero through PoiCommentClickListener.
     */
    private TextView ratingTip;
    RatingBar ratingBar;
    TextView ratingLevelText;
    private EditText descEdit;
    private ImageGroupView imageGroupView;
    TopicListView topicListView;
    private TextView locationNameText;
    ImageView weiboShareButton;
    private ImageView wechatShareButton;
    private ImageView qqShareButton;
    private TextView publishButton;
    private TextView participateTopicButton;
    /**
     * Set only at the end of saveComment(). finish() reports it as EXTRA_POI_COMMENT_RESULT, so a
     * finish after an unchanged publish or after a delete reports false.
     */
    boolean published = false;

    /**
     * The three share flags start off and are flipped only by their buttons. share() does nothing
     * unless at least one of them is set.
     */
    boolean shareToWeibo = false;
    private boolean shareToWechat = false;
    private boolean shareToQQ = false;
    /**
     * Derived once in startEditing(). It chooses the title, whether the delete menu appears, the
     * status rule and create or update in publish(), and which branch isUnchanged() takes.
     */
    private boolean isNew = false;
    /**
     * This stays null while the place picker is open in write-impression mode. The delete listener
     * sets it back to null, so the result then carries no comment.
     */
    PoiComment poiComment;
    Serializable userData;
    /**
     * This is a working copy of the rating. poiComment.rating is written only in publish(), so
     * isUnchanged() can compare the two.
     */
    int rating;
    /** 已从封面图列表中有的图片  */
    final List<String> existingImages = new ArrayList<String>();
    /** 已从封面图列表中删掉的图片  */
    private final List<String> removedImages = new ArrayList<String>();
    /** 本次新选择的图片  */
    final ArrayList<String> newImages = new ArrayList<String>();
    /** 拍照得到的图片 */
    final List<String> cameraImages = new ArrayList<String>();

    /**
     * The listeners are built at field initialisation with a reference to this activity, before
     * onCreate runs. They reach its state only when they fire.
     */
    private View.OnClickListener topicClickListener = new PoiCommentTopicClickListener(this);
    CommonDialog.OnClickListener confirmListener = new PoiCommentDialogListener(this);
    private ImageGroupView.ImageClickCallback imageClickCallback = new PoiCommentImageClickCallback(this);
    private View.OnClickListener clickListener = new PoiCommentClickListener(this);
    private PlatformActionListener platformActionListener = new PoiCommentShareListener(this);
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new PoiCommentRatingListener(this);
    /**
     * This is the number of image saves started in publish(). It is set there and left to
     * saveCallback, together with failedImages.
     */
    int pendingImageCount = 0;
    /**
     * Holds the names whose copy failed. saveComment() removes them from existingImages, so the
     * stored image list never names a file that was not written.
     */
    final List<String> failedImages = new ArrayList<String>(); 
    /** 已保存为用户图片、待上传的新图片名 */
    final List<String> uploadImages = new ArrayList<String>();
    /**
     * Responds only to the dialog shown with tag 1 in showDeleteDialog().
     */
    private CommonDialog.OnClickListener deleteConfirmListener = new PoiCommentDeleteListener(this);
    private CommonDialog.OnClickListener exitConfirmListener = new PoiCommentExitListener(this);
    /**
     * One dialog is shared by the empty-content alert, the delete-comment prompt and the
     * delete-topic prompt. Every caller resets the listener, tip, cancel button and button text
     * before showing it, because the previous caller's settings remain.
     */
    CommonDialog confirmDialog;
    private CommonDialog exitDialog;
    /**
     * This is set once a save starts and nothing here clears it. While it is set, publish() and
     * the back key do nothing, so a second tap cannot start a second save.
     */
    private boolean publishing = false;
    /**
     * Created in startEditing(). The topic and delete listeners use it, so they rely on editing
     * having started.
     */
    PoiCommentService poiCommentService;
    private boolean showTip = false; //是否显示已成功发布的提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_comment_edit_layout);
        Intent intent = getIntent();
        // Saved state, when present, overrides the launch extras.
        poiComment = (PoiComment) intent.getParcelableExtra(EXTRA_POI_COMMENT);
        userData = getIntent().getSerializableExtra(EXTRA_EXTRA_SERIALIZABLE_USER_DATA);
        showTip = getIntent().getBooleanExtra(EXTRA_SHOW_TIP_AFTER_PUBLISHED, false);
        if (savedInstanceState != null) {
            poiComment = savedInstanceState.getParcelable(EXTRA_POI_COMMENT);
            userData = savedInstanceState.getSerializable(EXTRA_EXTRA_SERIALIZABLE_USER_DATA);
            showTip = savedInstanceState.getBoolean(EXTRA_SHOW_TIP_AFTER_PUBLISHED, false);
        }
        // Write-impression mode with no comment yet: editing waits for the picked comment to come
        // back as request 106.
        if (poiComment == null && intent.getBooleanExtra(EXTRA_POI_WRITE_IMPRESSION, false)) {
            // 先选择地点，选好的评论在onActivityResult(106)中返回
            if (savedInstanceState == null) {
                // This is skipped on recreation so the picker is not opened a second time, while
                // the picked comment still arrives in onActivityResult.
                startActivityForResult(new Intent(this, CreatePoiCommentSelectPoiActivity.class).putExtra(
                        CreatePoiCommentSelectPoiActivity.EXTRA_TOPIC_NAME, intent.getStringExtra(CreatePoiCommentSelectPoiActivity.EXTRA_TOPIC_NAME)), 106);
            }
        } else if (poiComment == null) {
            // finish() is overridden, so the caller still receives RESULT_OK, with a null comment
            // extra.
            finish();
        } else {
            // The view fields are assigned only from here, so none of them are set while the place
            // picker is open.
            startEditing();
        }
    }

    /**
     * Fills in a missing travel date and creates the service. It then decides new or edit, and
     * only after that wires the views and fills them. initViews must come before initData because
     * initData writes into the views.
     */
    final void startEditing() {
        String travelDate = getIntent().getStringExtra(EXTRA_POI_TRAVEL_DATE);
        // The launch date only fills an empty travel_date and never replaces one the comment
        // already has.
        if (!StrUtils.isEmpty(travelDate) && StrUtils.isEmpty(poiComment.travel_date)) {
            poiComment.travel_date = travelDate;
        }
        poiCommentService = new PoiCommentService();
        // An id that is null or not positive means the comment has never been stored.
        isNew = poiComment.id == null || poiComment.id.intValue() <= 0;
        if (isNew) {
            //新建评论
            setTitle(R.string.impression_add_title_add);
        } else {
            //编辑评论
            setTitle(R.string.impression_add_title_edit);
        }
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three values survive recreation. The image lists, rating and share toggles
        // are rebuilt from poiComment in initData().
        outState.putParcelable(EXTRA_POI_COMMENT, poiComment);
        outState.putSerializable(EXTRA_EXTRA_SERIALIZABLE_USER_DATA, userData);
        outState.putBoolean(EXTRA_SHOW_TIP_AFTER_PUBLISHED, showTip);
    }

    /**
     * One shared click listener serves six views and tells them apart by view id.
     */
    private void initViews() {
        ratingTip = (TextView) findViewById(R.id.impression_add_rating_tip);
        ratingBar = (RatingBar) findViewById(R.id.impression_add_rating_bar);
        ratingLevelText = (TextView) findViewById(R.id.impression_add_rating_level_text);
        descEdit = (EditText) findViewById(R.id.impression_add_desc);
        imageGroupView = (ImageGroupView) findViewById(R.id.impression_add_image_group_view);
        locationNameText = (TextView) findViewById(R.id.impression_add_current_location_name);
        weiboShareButton = (ImageView) findViewById(R.id.impression_add_share_to_weibo);
        wechatShareButton = (ImageView) findViewById(R.id.impression_add_share_to_wechat);
        qqShareButton = (ImageView) findViewById(R.id.impression_add_share_to_qq);
        publishButton = (TextView) findViewById(R.id.impression_add_publish);
        topicListView = (TopicListView) findViewById(R.id.impression_topic_list);
        topicListView.setTopicClickListener(topicClickListener);
        participateTopicButton = (TextView) findViewById(R.id.impression_topic_participate);
        participateTopicButton.setOnClickListener(clickListener);
        ratingTip.setOnClickListener(clickListener);
        weiboShareButton.setOnClickListener(clickListener);
        wechatShareButton.setOnClickListener(clickListener);
        qqShareButton.setOnClickListener(clickListener);
        publishButton.setOnClickListener(clickListener);
        imageGroupView.setImageClickCallback(imageClickCallback);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
    }

    private void initData() {
        rating = poiComment.rating;
        // The rating listener is already attached, so this call also runs
        // PoiCommentRatingListener, which rounds the value back into rating and fills the level
        // text.
        ratingBar.setRating(rating);
        if (!StrUtils.isEmpty(poiComment.desc)) {
            descEdit.setText(poiComment.desc);
        } else {
            descEdit.setText("");
        }
        if (!TextUtils.isEmpty(poiComment.poi_name)) {
            locationNameText.setText(poiComment.poi_name);
        } else {
            locationNameText.setVisibility(View.GONE);
        }

        // The stored image names seed existingImages, and newImages starts empty. The image view
        // therefore begins with exactly the stored images.
        List<String> images = poiComment.getImages();
        if (images != null) {
            existingImages.addAll(images);
        }
        refreshTopics();
        refreshImages();
    }

    /**
     * The topics string is handed to the view as it is. The list is hidden when the comment has no
     * topics.
     */
    final void refreshTopics() {
        if (!StrUtils.isEmpty(poiComment.topics)) {
            topicListView.setVisibility(View.VISIBLE);
            topicListView.setData(poiComment.topics);
        } else {
            topicListView.setVisibility(View.GONE);
        }
    }

    private void refreshImages() {
        imageGroupView.showImages(getAllImages(), true);
    }

    /**
     * Builds a new list on every call, stored images first and then new picks. The indexes
     * reported by ImageGroupView and PhotoViewActivity refer to this order, and case 103 depends
     * on it.
     */
    final ArrayList<String> getAllImages() {
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.addAll(existingImages);
        imgList.addAll(newImages);
        return imgList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // Delete is offered only for a comment that has already been stored.
        if (!isNew && poiComment != null) {
            getMenuInflater().inflate(R.menu.single_delete_options_menu, menu);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.single_delete_options_menu_delete) {
            showDeleteDialog();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Each toggle flips its flag and swaps the icon to match. With the flag off, a tap turns it on
     * and shows the "on" drawable.
     */
    final void toggleWeiboShare() {
        if (shareToWeibo) {
            shareToWeibo = false;
            weiboShareButton.setImageResource(R.drawable.impression_add_share_to_weibo_off);
        } else {
            shareToWeibo = true;
            weiboShareButton.setImageResource(R.drawable.impression_add_share_to_weibo_on);
        }
    }

    final void toggleWechatShare() {
        if (shareToWechat) {
            shareToWechat = false;
            wechatShareButton.setImageResource(R.drawable.impression_add_share_to_wechat_off);
        } else {
            shareToWechat = true;
            wechatShareButton.setImageResource(R.drawable.impression_add_share_to_wechat_on);
        }
    }

    final void toggleQQShare() {
        if (shareToQQ) {
            shareToQQ = false;
            qqShareButton.setImageResource(R.drawable.impression_add_share_to_qq_off);
        } else {
            shareToQQ = true;
            qqShareButton.setImageResource(R.drawable.impression_add_share_to_qq_on);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 106 branch is taken only while no comment is loaded. Once startEditing has run, code
        // 106 falls to the switch, which has no case for it.
        if (requestCode == 106 && poiComment == null) {
            // 选择地点返回：没有选择时直接关闭
            poiComment = data != null && resultCode == RESULT_OK ? (PoiComment) data.getParcelableExtra(EXTRA_POI_COMMENT) : null;
            if (poiComment == null) {
                // No result is set here, so the caller sees the standard canceled result with no
                // data.
                finishWithoutResult();
            } else {
                startEditing();
            }
            return;
        }
        // Canceled or empty results are ignored for requests 101, 103 and 105.
        if (data!=null && resultCode == android.app.Activity.RESULT_OK) {
            switch(requestCode) {
                // A camera result adds just its first path, to both lists. A gallery result
                // returns the whole selection, so newImages is rebuilt as camera shots plus picks.
                // For example, cameraImages [c1], newImages [c1, g1] and picked [g2] give [c1,
                // g2].
                case 101: // 添加新图片
                    Collection<String> selectedPhotos = data.getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
                    boolean isPhotoFromCam = data.getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, false);
                    if (isPhotoFromCam) {
                        if (selectedPhotos != null && selectedPhotos.size() > 0) {
                            // Only the first element of the returned collection is used. The path
                            // is also recorded in cameraImages so it survives later gallery picks
                            // and can be deleted from disk.
                            newImages.add((String)selectedPhotos.toArray()[0]);
                            cameraImages.add((String)selectedPhotos.toArray()[0]);
                        }
                    } else {
                        newImages.clear();
                        newImages.addAll(cameraImages);
                        if (selectedPhotos != null) {
                            for (String path : selectedPhotos) {
                                if (path != null) {
                                    newImages.add(path);
                                }
                            }
                        }
                    }
                    refreshImages();
                    break;
                case 105: // 添加话题
                    // TopicSelectActivity returns the whole selection, so it replaces the topics.
                    String topic = data.getStringExtra(TopicSelectActivity.EXTRA_TOPIC_NAME);
                    if (!TextUtils.isEmpty(topic)) {
                        // addTopics reports whether the topics changed. When it returns false,
                        // nothing is stored and the list is not refreshed.
                        if (poiComment != null && poiComment.addTopics(topic)) {
                            if (!isNew) {
                                //编辑时直接更新
                                int result = poiCommentService.update(poiComment);
                                if (result > 0) {
                                    ServiceManager.startSyncService(this);
                                } else {
                                    break;
                                }
                            }
                            // For a new comment the topics change only in memory. They are written
                            // when saveComment() runs.
                            refreshTopics();
                        }
                    }
                    break;
                case 103: // 如果点了“删除”
                    // The index points into getAllImages(), existing first, then new. With 3
                    // existing and 2 new, index 4 is newImages[1].
                    // Each deleted index refers to the list as left by the deletions before it.
                    int[] removeIndexes = data.getIntArrayExtra(PhotoViewActivity.EXTRA_RESULT_DELETED_INDEXS);
                    // A missing index array is treated as empty, so nothing is removed.
                    for (int removeIndex : removeIndexes != null ? removeIndexes : new int[0]) {
                        if (removeIndex >= existingImages.size()) {
                            //是已选择的照片
                            int index = removeIndex - existingImages.size();
                            if (index >= 0 && index < newImages.size()) {
                                String filePath = newImages.remove(index);
                                // Only camera shots are deleted from disk. Gallery picks are just
                                // dropped from the list.
                                if (cameraImages.contains(filePath)) {
                                    cameraImages.remove(filePath);
                                    File file = new File(filePath);
                                    //删除从相机中拍摄的照片
                                    file.delete();
                                }
                                refreshImages();
                            }
                        } else if (removeIndex < existingImages.size()) {
                            //是已有的照片
                            removedImages.add(existingImages.remove(removeIndex));
                            refreshImages();
                        }
                    }
                    break;
            }
        }
    }

    final void publish() {
        if (!publishing) {

            // There must be at least one image, or a trimmed text of 10 or more characters.
            if (!hasContent()) {
                // The alert has no confirm listener and a null tag, so its only button just closes
                // it.
                ensureConfirmDialog();
                confirmDialog.setConfirmButtonClickListener(null);
                confirmDialog.setTip(getString(R.string.impression_add_publish_alert));
                confirmDialog.setHasCancelButton(false);
                confirmDialog.setConfirmButtonText(getString(R.string.common_i_know));
                confirmDialog.show(null);
            } else if (isUnchanged()) {
                // Nothing is written and published stays false. The comment is still shared with
                // any enabled platform before the screen closes.
                share(poiComment);
                finish();
            } else {
                //显示Loading框
                showLoadingBar();
                publishing = true; //避免多次点击
                // Images the user removed are deleted as user images before the comment is
                // written.
                ImageUploader.getInstance().deleteUserImage(removedImages);

                poiComment.rating = rating;
                Editable content = descEdit.getText();
                if (content != null) {
                    // Text is stored trimmed. For example, "  nice  " is saved as "nice".
                    poiComment.desc = content.toString().trim();
                } else {
                    poiComment.desc = "";
                }

                //先处理本次新选择的图片
                if (newImages.size() > 0) {
                    // With new images the status is 0 for new and edited comments alike. Without
                    // them, only a new comment gets 1, and an edited one keeps its status.
                    poiComment.status = 0;
                    failedImages.clear();
                    uploadImages.clear();
                    // The count is set before any copy starts. Each callback decrements it, and
                    // the callback that brings it to zero calls saveComment().
                    pendingImageCount = newImages.size();
                    // One callback instance is shared by all copies, so every copy reports to the
                    // same counter and lists.
                    PoiCommentImageSaveCallback saveCallback = new PoiCommentImageSaveCallback(this);
                    for (String item : newImages) {
                        // 将本地图片缓存：作为本地图
                        String newFileName = "poi_comment_" + Utils.MD5(item);
                        ImageUtil.ForUser.copyAsUserImageAsynchronously(item, newFileName, false, saveCallback);
                        // Names are added before the asynchronous save finishes. saveComment()
                        // later strips any listed in failedImages.
                        existingImages.add(newFileName);
                    }
                } else {
                    if (isNew) {
                        // 新增时状态设为1
                        poiComment.status = 1;
                    }
                    // Without new images the save runs at once. The other branch does not call
                    // saveComment() itself.
                    saveComment();
                }
            }
        }
    }

    /**
     * For example, no images and text "  short  " give a trimmed length of 5, so there is no
     * content. Ten characters after trimming are enough with no images.
     */
    private boolean hasContent() {
        // Images count whether stored or newly picked. The text counts only after trimming.
        return existingImages.size() + newImages.size() > 0 || (descEdit.getText() != null && descEdit.getText().toString().trim().length() >= 10);
    }

    /**
     * Runs on the main thread, either directly from publish() or from the last image callback.
     * existingImages then already holds the names of the new images.
     */
    final void saveComment() {
        if (failedImages.size() > 0) {
            existingImages.removeAll(failedImages);
        }
        // The image list written to the comment is existingImages with failed copies removed.
        poiComment.setImages(existingImages);

        if (isNew) {
            // A new comment gets both timestamps now. An edited one only gets updated_at below.
            poiComment.created_at = new Date();
            poiComment.updated_at = new Date();
            // The insert does not fill in id, so the row is read back by uuid. If that finds
            // nothing, id stays as it was.
            poiCommentService.create(poiComment);
            //插入后按uuid查询一次，取得id
            PoiComment cmt = poiCommentService.getPoiCommentByUuid(poiComment.uuid);
            if (cmt != null) {
                poiComment.id = cmt.id;
            }
        } else {
            poiComment.updated_at = new Date();
            poiCommentService.update(poiComment);
        }

        // 保存好的新图片上传完后，PoiCommentSyncTaskHandler把状态设为1
        for (String name : uploadImages) {
            ImageUploader.getInstance().uploadSavedUserImage(ISyncTaskHandler.TYPE_POI_COMMENT, poiComment.uuid, name);
        }
        // published is set before finish(), so the result reports true.
        published = true;
        ServiceManager.startSyncService(this);
        // Camera files are deleted only after the save and sync start, and not when the screen is
        // left without saving.
        deleteCameraImages();

        if (showTip) {
            Toast.show("已发布");
        }

        // The comment is shared after it is stored, so share() sees the saved desc and image
        // names.
        share(poiComment);
        finish();
    }

    /**
     * Every call to finish() returns RESULT_OK with the current comment (null after a delete or
     * when started without one), the published flag and the caller's data. finishWithoutResult()
     * is the only way to close without a result.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_POI_COMMENT, poiComment);
        intent.putExtra(EXTRA_POI_COMMENT_RESULT, published);
        intent.putExtra(EXTRA_EXTRA_SERIALIZABLE_USER_DATA, userData);
        setResult(android.app.Activity.RESULT_OK, intent);
        super.finish();
    }

    final void finishWithoutResult() {
        super.finish();
    }

    /**
     * Deletes every recorded camera file. The list itself is not cleared.
     */
    final void deleteCameraImages() {
        //删除拍照产生的文件
        for (String path : cameraImages) {
            if (path != null) {
                File file = new File(path);
                file.delete();
            }
        }
    }

    private void share(PoiComment comment) {
        // 分享到第三方
        if (shareToWeibo || shareToQQ || shareToWechat) {
            // The share SDK is initialised only when at least one platform is selected.
            ShareSDK.initSDK(this);
            String desc = comment.desc;
            String appUrl = getString(R.string.brinenex_url);
            if (!StrUtils.isEmpty(comment.uuid)) {
                // The link is the app base URL with the URL-encoded uuid appended. With no uuid,
                // the bare base URL is shared.
                appUrl += Uri.encode(comment.uuid);
            }
            String url = null;
            try {
                // Only the first stored image is shared. If the JSON does not parse, url stays
                // null and the share carries no image.
                JSONArray imageList = new JSONArray(comment.images);
                if (imageList.length() > 0) {
                    url = imageList.getString(0);
                }
            } catch (JSONException e) {
            }
            if (shareToWeibo) {
                SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
                // The text is the untrimmed desc, or "" when desc is null, followed by a fixed
                // suffix and the link. The trim further down runs after this.
                params.setText((desc == null ? "" : desc) + "@示例旅行-旅行计划 " + appUrl);
                params.setUrl(appUrl);
                if (!TextUtils.isEmpty(url)) {
                    // Remote image URL = HttpClient.HOST_IMG_URL + first stored image name.
                    params.setImageUrl(HttpClient.HOST_IMG_URL + url);
                }
                // 执行分享
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                // The same listener serves all three platforms, so its toasts do not say which
                // platform finished.
                platform.setPlatformActionListener(platformActionListener);
                platform.share(params);
            }
            if (shareToWechat) {
                WechatMoments.ShareParams params = new WechatMoments.ShareParams();
                params.setShareType(Platform.SHARE_WEBPAGE);
                // poi_name is the fallback title. It is replaced by the trimmed text when there is
                // one.
                params.setTitle(poiComment.poi_name);
                params.setUrl(appUrl);
                // 描述此时用户做的评论
                if (desc != null) {
                    // This reassigns desc, so the QZone share below also gets the trimmed text.
                    desc = desc.trim();
                }
                if (!TextUtils.isEmpty(desc)) {
                    params.setTitle(desc);
                }
                // 设置分享图片
                if (!TextUtils.isEmpty(url)) {
                    // This is a bitmap looked up by stored image name. If that fails, the first
                    // image shown in the view is used instead.
                    Bitmap wechatImage = BitmapFactory.decodeFile(ImageUtil.ForUser.getUserImageDirectory() + url);
                    if (wechatImage == null) {
                        wechatImage = imageGroupView.getFirstImageBitmap();
                    }
                    params.setImageData(wechatImage);
                }
                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                platform.setPlatformActionListener(platformActionListener);
                platform.share(params);
            }
            if (shareToQQ) {
                QZone.ShareParams params = new QZone.ShareParams();
                // The QZone card uses fixed title and site strings, and both link to appUrl.
                params.setTitle("示例旅行");
                params.setTitleUrl(appUrl); // 标题的超链接
                params.setSite("示例旅行");
                params.setSiteUrl(appUrl);
                if (!TextUtils.isEmpty(desc)) {
                    params.setText(desc);
                } else {
                    // With no text, the place name is used as the body.
                    params.setText(poiComment.poi_name);
                }
                if (!TextUtils.isEmpty(url)) {
                    params.setImageUrl(HttpClient.HOST_IMG_URL + url);
                }
                Platform platform = ShareSDK.getPlatform(QZone.NAME);
                platform.setPlatformActionListener(platformActionListener);
                platform.share(params);
            }
        }
    }

    /**
     * It shares confirmDialog with other prompts, so every property is set again here.
     */
    private void showDeleteDialog() {
        ensureConfirmDialog();
        confirmDialog.setConfirmButtonClickListener(deleteConfirmListener);
        confirmDialog.setTip(getString(R.string.impression_add_delete_alert));
        confirmDialog.setHasCancelButton(true);
        confirmDialog.setConfirmButtonText(getString(R.string.confirm));
        // Tag 1 tells the delete listener which dialog confirmed. The content alert above uses a
        // null tag and no listener.
        confirmDialog.show(1);
    }

    /**
     * Creates the dialog lazily, once, without a title bar. Its other settings are left to each
     * caller.
     */
    final void ensureConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(this);
            confirmDialog.setHasTitleBar(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a save is running.
        if (!publishing) {
            // With unsaved changes, the user must confirm discarding them. Otherwise back closes
            // through finish(), which still returns a RESULT_OK result.
            if (!isUnchanged()) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private boolean isUnchanged() {
        boolean conditionMet = true;
        if (isNew) {
            // For a new comment, a rating of 0 counts as blank.
            boolean hasNoRating = rating == 0;
            // A new comment counts as unchanged only while rating, text and new photos are all
            // empty.
            boolean hasNoDesc = TextUtils.isEmpty(descEdit.getText());
            boolean hasNoNewPhotos = newImages.size() < 1;
            if (!hasNoRating || !hasNoDesc || !hasNoNewPhotos) {
                //只要有任何一个条件不满足，就说明有修改过
                conditionMet = false;
            }
        } else {
            // The working rating is compared with the stored one, which only publish() updates.
            boolean hasNotChangeRating = rating == poiComment.rating;
            boolean hasNotChangeDesc = false;
            boolean hasNotChangePhotos = false;

            boolean isEditTextEmpty = TextUtils.isEmpty(descEdit.getText());
            boolean isDescEmpty = TextUtils.isEmpty(poiComment.desc);
            // Both empty counts as equal. Otherwise the strings must match exactly: a stored "Nice
            // view" against an edited "Nice view " counts as changed.
            if (isEditTextEmpty && isDescEmpty) {
                hasNotChangeDesc = true;
            } else if (!isEditTextEmpty && !isDescEmpty && descEdit.getText().toString().equals(poiComment.desc)) {
                hasNotChangeDesc = true;
            }

            List<String> oldImages = poiComment.getImages();
            int oldImagesLength = oldImages != null ? oldImages.size() : 0;
            // Photos are compared by count only. Existing images can only be removed before
            // publishing, so an equal count with no new picks means nothing changed.
            if (newImages.size() < 1 && existingImages.size() == oldImagesLength) {
                hasNotChangePhotos = true;
            }

            conditionMet = hasNotChangeRating && hasNotChangeDesc && hasNotChangePhotos;
        }
        return conditionMet;
    }

    /**
     * The exit dialog is built and configured once and reused. Confirming discards the edits
     * through PoiCommentExitListener.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this);
            exitDialog.setHasTitleBar(false);
            exitDialog.setTip(getString(R.string.impression_add_exit_alert));
            exitDialog.setConfirmButtonClickListener(exitConfirmListener);
        }
        exitDialog.show();
    }

    /** 最多8张图片，与ImageGroupView显示的数量一致 */
    static final int MAX_IMAGE_COUNT = 8;

    /**
     * 点击话题：确认后删除该话题
     */
    static class PoiCommentTopicClickListener implements View.OnClickListener {
        private final PoiCommentEditActivity activity;

        PoiCommentTopicClickListener(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Views without a tag are ignored. The tag is the topic name.
            if (v.getTag() == null) {
                return;
            }
            activity.ensureConfirmDialog();
            // This resets confirmDialog to the topic-delete listener, because another prompt may
            // have left a different one.
            activity.confirmDialog.setConfirmButtonClickListener(activity.confirmListener);
            activity.confirmDialog.setTip("删除话题 #" + v.getTag() + "# ？");
            activity.confirmDialog.setHasCancelButton(true);
            activity.confirmDialog.setConfirmButtonText(activity.getString(R.string.common_delete));
            // The topic name is the tag the dialog hands back to PoiCommentDialogListener.
            activity.confirmDialog.show(v.getTag().toString());
        }
    }

    /**
     * 确认删除话题。编辑已有评论时直接更新并同步
     */
    static class PoiCommentDialogListener implements CommonDialog.OnClickListener {
        private final PoiCommentEditActivity activity;

        PoiCommentDialogListener(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object userdata) {
            // Only a String tag comes from a topic prompt. The delete prompt's tag 1 and the
            // alert's null tag both return here.
            if (!(userdata instanceof String) || activity.poiComment == null) {
                return;
            }
            // removeTopic reports whether a topic was removed. When nothing was removed, nothing
            // is stored or refreshed.
            if (activity.poiComment.removeTopic((String) userdata)) {
                // A stored comment is updated at once and synced when the update changes a row.
                // Unlike case 105, the list is refreshed even if the update fails.
                if (!activity.isNew && activity.poiCommentService.update(activity.poiComment) > 0) {
                    ServiceManager.startSyncService(activity);
                }
                activity.refreshTopics();
            }
        }
    }

    /**
     * 点击图片查看（可删除，结果为103），点击添加按钮选择图片（结果为101）
     */
    static class PoiCommentImageClickCallback implements ImageGroupView.ImageClickCallback {
        private final PoiCommentEditActivity activity;

        PoiCommentImageClickCallback(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onImageClicked(View view, int imageIndex) {
            // The viewer gets the full combined list in edit mode. The indexes it deletes come
            // back as request 103.
            Intent intent = new Intent(activity, PhotoViewActivity.class);
            intent.putStringArrayListExtra(PhotoViewActivity.EXTRA_PHOTOS_ARRAY_LIST, activity.getAllImages());
            intent.putExtra(PhotoViewActivity.EXTRA_CURRENT_INDEX, imageIndex);
            intent.putExtra(PhotoViewActivity.IS_EDIT, true);
            activity.startActivityForResult(intent, 103);
        }

        @Override
        public void onAddImageClicked() {
            // Gallery picks replace the earlier picks, so only stored images and camera shots
            // count against the limit.
            int max = MAX_IMAGE_COUNT - activity.existingImages.size() - activity.cameraImages.size();
            // Zero or fewer slots left shows the limit toast, and the picker is not opened.
            if (max <= 0) {
                Toast.show("最多添加" + MAX_IMAGE_COUNT + "张图片");
                return;
            }
            Intent intent = new Intent(activity, PhotoPickActivity.class);
            intent.putExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, max);
            activity.startActivityForResult(intent, 101);
        }
    }

    static class PoiCommentClickListener implements View.OnClickListener {
        private final PoiCommentEditActivity activity;

        PoiCommentClickListener(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.impression_topic_participate:
                    Intent intent = new Intent(activity, TopicSelectActivity.class);
                    // The current topics string, which may be null, is passed so the topic screen
                    // can start from it.
                    intent.putExtra(EXTRA_POI_WRITE_TOPIC, activity.poiComment.topics);
                    activity.startActivityForResult(intent, 105);
                    break;
                case R.id.impression_add_rating_tip:
                    // 不评星
                    activity.ratingBar.setRating(0);
                    break;
                case R.id.impression_add_share_to_weibo:
                    activity.toggleWeiboShare();
                    break;
                case R.id.impression_add_share_to_wechat:
                    activity.toggleWechatShare();
                    break;
                case R.id.impression_add_share_to_qq:
                    activity.toggleQQShare();
                    break;
                case R.id.impression_add_publish:
                    activity.publish();
                    break;
            }
        }
    }

    static class PoiCommentShareListener implements PlatformActionListener {
        private final PoiCommentEditActivity activity;

        PoiCommentShareListener(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Success and error only show a toast. A cancel is silent.
            Toast.show("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Toast.show("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    }

    /**
     * 评分为0到5的整数星，0为未评星
     */
    static class PoiCommentRatingListener implements RatingBar.OnRatingBarChangeListener {
        private final PoiCommentEditActivity activity;

        PoiCommentRatingListener(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
            // fromUser is ignored, so programmatic changes update rating too. Math.round(3.5f)
            // gives 4, and the clamp keeps the result between 0 and 5.
            activity.rating = Math.max(0, Math.min(5, Math.round(value)));
            activity.ratingLevelText.setText(Utils.getRatingLevelText(activity.rating));
        }
    }

    /**
     * Copies run on a pool thread; the result is handled on the main thread. The last one to
     * finish saves the comment.
     */
    static class PoiCommentImageSaveCallback implements FileUtil.FileCopyCallback {
        private final PoiCommentEditActivity activity;

        PoiCommentImageSaveCallback(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void copied(String source, String destination) {
            // The destination name is recorded. saveComment() matches failed names against the
            // names publish() added to existingImages.
            done(destination, true);
        }

        @Override
        public void fail(String source, String destination) {
            done(destination, false);
        }

        private void done(final String name, final boolean saved) {
            // The lists and the counter are changed only on the main thread, where publish() and
            // saveComment() also run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (saved) {
                        activity.uploadImages.add(name);
                    } else {
                        activity.failedImages.add(name);
                    }
                    activity.pendingImageCount--;
                    // Using <= 0 rather than == 0 also triggers the save if the count is already
                    // zero when a callback arrives.
                    if (activity.pendingImageCount <= 0) {
                        activity.saveComment();
                    }
                }
            });
        }
    }

    /**
     * 确认删除评论：结果中的评论为null
     */
    static class PoiCommentDeleteListener implements CommonDialog.OnClickListener {
        private final PoiCommentEditActivity activity;

        PoiCommentDeleteListener(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object userdata) {
            // Only the delete prompt's tag 1 is accepted, and only while a comment is loaded.
            if (!Integer.valueOf(1).equals(userdata) || activity.poiComment == null) {
                return;
            }
            // The comment is deleted and a sync is started before the screen closes.
            activity.poiCommentService.delete(activity.poiComment);
            ServiceManager.startSyncService(activity);
            // Clearing the comment makes finish() return a null comment with published false.
            activity.poiComment = null;
            activity.finish();
        }
    }

    /**
     * 放弃编辑：不返回结果
     */
    static class PoiCommentExitListener implements CommonDialog.OnClickListener {
        private final PoiCommentEditActivity activity;

        PoiCommentExitListener(PoiCommentEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object userdata) {
            // Any confirm discards the edits. No result is set, so the caller sees a canceled
            // result, and camera files are left on disk.
            activity.finishWithoutResult();
        }
    }
}
