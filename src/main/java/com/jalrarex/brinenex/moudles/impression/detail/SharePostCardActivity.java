/*
 * Builds a shareable postcard for one place comment: a row of thumbnails for its images, a large
 * copy of the selected image with its description, a blurred background and the author's name.
 * Selecting a thumbnail runs chageImage, which lays out the main image from the comment's dict and
 * loads the blurred background. Once the background arrives, the handler snapshots the scroll view
 * into lastBitmap, which the download and share buttons pass on. The comment's owner can hide or
 * show the name and open PhotoEditViewActivity; edited descriptions come back in onActivityResult,
 * are written into the comment's extra_info, and the current image is redrawn.
 */
package com.jalrarex.brinenex.moudles.impression.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.ImageOptions.ImageOptions;
import com.jalrarex.brinenex.model.PoiImageDesc;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.common.PhotoEditViewActivity;
import com.jalrarex.brinenex.util.ShareUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.utils.DateUtil;
import com.jalrarex.common.utils.Fglass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePostCardActivity extends BaseActivity {

    /**
     * Comment being rendered; taken from the intent or, after recreation, from the saved state.
     * Nothing is set up while it is null.
     */
    private PoiCommentVO comment;
    private static final int REQUEST_EDIT = 100;
    /**
     * Key for the comment, used both as the intent extra and as the saved-state key.
     */
    public static final String COMMENT = SharePostCardActivity.class.getName() + "_comment";
    /**
     * Intent extra key for the index of the thumbnail selected first; defaults to 0.
     */
    public static final String COMMENT_INDEX = SharePostCardActivity.class.getName() + "_comment_index";
    private static final int rightMaggen = ViewUtils.getPixels(6);
    private static final int padding = ViewUtils.getPixels(2);
    /**
     * Image URL to ImageOptions giving the width, height and description used to lay out the main
     * image; null means no image gets custom sizing.
     */
    private LinkedHashMap<String, ImageOptions> dict;
    /**
     * Static and computed once from the screen size, so the main image and the snapshot preview
     * are both limited to screen width minus 32 dp.
     */
    private static final int maxWidth = ViewUtils.getScreenWidth() - ViewUtils.getPixels(32);
    private static final int maxHeightNoDesc = ViewUtils.getScreenHeight() - ViewUtils.getPixels(272);
    private LinearLayout linHeadId;
    private ImageView imgId;
    private LinearLayout linHeadEdit;
    private TextView txtName;
    private TextView txtId;
    private TextView txtNameBottom;
    /**
     * Thumbnail side length, computed in addImgList and reused by changeView to size selected and
     * unselected boxes.
     */
    private int wh;
    private List<String> list;
    private String indexUrl;
    private ScrollView mScrollView;
    /**
     * Latest snapshot of the scroll view; it is what download and share send, and it stays null
     * until the first snapshot completes.
     */
    private Bitmap lastBitmap;
    private ShareUtils shareUtils;
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = getIntent().getExtras().getInt(COMMENT_INDEX, 0);
        if (getIntent().hasExtra(COMMENT))
            comment = (PoiCommentVO) getIntent().getParcelableExtra(COMMENT);
        // A saved instance state overrides the intent's comment, so edits applied in
        // onActivityResult survive recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(COMMENT)) {
            comment = (PoiCommentVO) savedInstanceState.getParcelable(COMMENT);
        }
        setContentViewNoToolbar(R.layout.share_post_card);
        if (comment != null) {
            init();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the comment, whose extra_info may have been changed by an edit, so onCreate can
        // restore it instead of the original intent extra.
        outState.putParcelable(COMMENT, comment);
        super.onSaveInstanceState(outState);
    }

    private void setupOwnerViews() {
        User user = BrinenexApplication.getUser_2();
        // A logged-out viewer or any user other than the author only sees the name; only the
        // author gets the edit and ID-toggle controls.
        if (user == null) {
            txtName.setVisibility(View.VISIBLE);
            txtName.setText(comment.username);
        } else if (user.getId() ==comment.user_id) {
            linHeadEdit.setVisibility(View.VISIBLE);
            linHeadId.setVisibility(View.VISIBLE);
        } else {
            txtName.setVisibility(View.VISIBLE);
            txtName.setText(comment.username);
        }

    }

    private void init() {
        mScrollView = (ScrollView) getViewById(R.id.container);
        linHeadId = (LinearLayout) getViewById(R.id.card_head_lin_id);
        imgId = (ImageView) getViewById(R.id.card_head_img_check_id);
        linHeadEdit = (LinearLayout) getViewById(R.id.card_head_lin_edit);
        txtName = (TextView) getViewById(R.id.txt_name);
        txtId = (TextView) getViewById(R.id.card_head_txt_check_id);
        txtNameBottom = (TextView) getViewById(R.id.txt_name_bottom);
        shareUtils = new ShareUtils(this);
        list = comment.getImages();
        this.dict = comment.getDict();
        setupOwnerViews();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Rundkursiv.ttf");
        TextView dateTextView = (TextView) viewCache.getViewById(R.id.inpression_date);
        dateTextView.setTypeface(font);
        viewCache.setText(R.id.addr, "@ " + comment.getPoiName());
        // Only a travel date containing a dot is shown: the part before the first dot is put after
        // the month name that DateUtil.getMonth gives for the part after it.
        if (!StringUtils.isEmpty(comment.travel_date)) {
            if (comment.travel_date.indexOf(".") >= 0) {
                String[] yearMonth = comment.travel_date.split("\\.");
                String date = DateUtil.getMonth(yearMonth[1]) + " " + yearMonth[0] + " ";
                viewCache.setText(R.id.inpression_date, date);
            }
        }
        // Must run last, because selecting the first thumbnail reads list, dict and txtName set
        // above.
        addImgList();
    }

    /**
     * Thumbnail currently drawn enlarged, so changeView can shrink it back when another is
     * selected.
     */
    private View last;

    public void addImgList() {
        LinearLayout imgList = (LinearLayout) getViewById(R.id.img_list);
        // Fits eight thumbnails in a row: the screen width minus seven gaps and two 16 dp edges,
        // divided by 8. For example, 1080 px, with gaps of 18 px and edges of 48 px, gives (1080 -
        // 126 - 96) / 8 = 107.
        wh = (ViewUtils.getScreenWidth() - rightMaggen * 7 - ViewUtils.getPixels(16) * 2) / 8;
        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            BaseSimpleDraweeView imgBox = new BaseSimpleDraweeView(this);
            // 图片
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(wh, wh);
            imgParam.rightMargin = rightMaggen;
            imgBox.setBackgroundColor(getResources().getColor(R.color.common_white));
            imgBox.setLayoutParams(imgParam);
            // Every thumbnail shares one id, so onClick routes them all to chageImage, and the tag
            // holds the index into list.
            imgBox.setId(R.id.image_box_thumbnail);
            imgBox.setOnClickListener(this);
            imgBox.setTag(i);
            imgList.addView(imgBox);
            ImageUtil.displayImage(url, imgBox);
            // Selects the initial thumbnail as soon as it is added; an mIndex outside the list
            // selects nothing.
            if (i == mIndex) {
                chageImage(imgBox);
            }
        }
    }

    /**
     * Marks the selected thumbnail by growing its box by padding on each side, keeping the image
     * at wh inside it. The previous selection is reset to wh with no padding. If last is the same
     * view, that reset undoes the enlargement, which is why callers clear last before reselecting
     * indexView.
     */
    private  void changeView(View view){
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(wh + padding * 2, wh + padding * 2);
        imgParam.rightMargin = rightMaggen;
        view.setLayoutParams(imgParam);
        view.setPadding(padding, padding, padding, padding);
        if(last != null){
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(wh, wh);
            param.rightMargin = rightMaggen;
            last.setLayoutParams(param);
            last.setPadding(0,0,0,0);
        }
        last = view;

    }
    private View indexView;

    /**
     * Shows the image of the thumbnail v in the main view, then loads its blurred background. That
     * load ends in a new snapshot, so every change to what the card shows must go through here to
     * reach lastBitmap.
     */
    private void chageImage(View v) {
        int index = (int) v.getTag();
        BaseSimpleDraweeView img = (BaseSimpleDraweeView) getViewById(R.id.img);
        String url = list.get(index);
        this.indexUrl = url;
        this.indexView = v;
        // Without an entry in dict, the description area and the main image's size stay as they
        // were for the previous image.
        if (dict != null && dict.containsKey(url)) {
            ImageOptions option = dict.get(url);
            if (!StringUtils.isEmpty(option.getDesc())) {
                getViewById(R.id.texts).setVisibility(View.VISIBLE);
                viewCache.setText(R.id.desc, option.getDesc());
            } else {
                getViewById(R.id.texts).setVisibility(View.GONE);
            }
            // Keeps the aspect ratio at full card width. For example, a maxWidth of 1000 and an
            // image of 800 by 600 give 1000 / 800 * 600 = 750.
            int height = (int) (maxWidth / (float) option.getWidth() * option.getHeight());

            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(maxWidth, height);
            img.setLayoutParams(imgParam);
            RelativeLayout.LayoutParams txtParam = (RelativeLayout.LayoutParams) txtName.getLayoutParams();
            // Pins the name to the top-left corner of the main image after its size changes.
            txtParam.addRule(RelativeLayout.ALIGN_TOP, R.id.img);
            txtParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.img);
            txtName.setLayoutParams(txtParam);
        }
        ImageUtil.displayImage(url, img);
        //显示背景
        BaseSimpleDraweeView simpleDraweeView = (BaseSimpleDraweeView) getViewById(R.id.img_bg);
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUtil.filterUrl(url, false)))
                        .setPostprocessor(
                                new BasePostprocessor() {
                                    @Override
                                    public void process(Bitmap bitmap) {
                                        // Blurs the decoded background bitmap with Fglass before
                                        // Fresco displays it.
                                        super.process(Fglass.doBlur(bitmap, 20, true));
                                    }
                                })
                        .setAutoRotateEnabled(true)
                        .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                super.onFinalImageSet(id, info, anim);
                // Schedules the snapshot 500 ms after the blurred background is set, so the
                // captured card includes it. Each finished load queues its own message.
                handler.sendEmptyMessageDelayed(0, 500);

            }
        }).setAutoPlayAnimations(true).setOldController(simpleDraweeView.getController()).setImageRequest(imageRequest);
        DraweeController controller = controllerBuilder.setCallerContext(null).build();
        simpleDraweeView.setController(controller);
        changeView(v);
    }

    /**
     * Created on the main thread while the activity is built, so messages are handled on the UI
     * thread where views can be read. The message's what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Frees the previous snapshot before replacing it; the share actions always read the
            // newest lastBitmap.
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
                lastBitmap = null;
            }
            mScrollView.setDrawingCacheEnabled(true);
            Bitmap bitmap = ViewUtils.getBitmap1(mScrollView);
            ImageView imageView = (ImageView) getViewById(R.id.center_img);
            RelativeLayout.LayoutParams params;
            // Height is checked first. A capture of 1000 by 3000 with maxHeightNoDesc 1600 gets
            // scale 0.533, giving 533 by 1600. The width limit applies only when the height
            // already fits.
            if (bitmap.getHeight() > maxHeightNoDesc) {
                float scale = (float) maxHeightNoDesc / bitmap.getHeight();
                params = new RelativeLayout.LayoutParams((int) (bitmap.getWidth() * scale), maxHeightNoDesc);
            } else if (bitmap.getWidth() > maxWidth) {
                float scale = (float) maxWidth / bitmap.getWidth();
                params = new RelativeLayout.LayoutParams(maxWidth, (int) (bitmap.getHeight() * scale));
            } else {
                params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(bitmap);
            lastBitmap = bitmap;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.card_head_lin_edit:
                Intent intent = new Intent(this, PhotoEditViewActivity.class);
                // The cast requires comment.getImages() to return an ArrayList; any other List
                // type throws ClassCastException here.
                intent.putStringArrayListExtra(PhotoEditViewActivity.EXTRA_PHOTOS_ARRAY_LIST, (ArrayList<String>) list);
                int index = 0;
                // Finds the position of the displayed URL. With duplicate URLs the last match
                // wins, and an unknown URL falls back to 0.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(indexUrl)) {
                        index = i;
                    }
                }
                intent.putExtra(PhotoEditViewActivity.EXTRA_CURRENT_INDEX, index);
                intent.putExtra(PhotoEditViewActivity.EXTRA_MODE, true);
                intent.putExtra(PhotoEditViewActivity.EXTRA_EDIT, true);
                intent.putExtra(PhotoEditViewActivity.EXTRA_INFO, comment.extra_info);
                intent.putExtra(PhotoEditViewActivity.EXTRA_POI_INFO, comment);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.image_box_thumbnail:
                chageImage(v);
                break;
            case R.id.card_head_lin_id:
                // Toggles the author name on both the top and bottom labels, based on whether the
                // top one is visible.
                if (txtName.getVisibility() == View.VISIBLE) {
                    imgId.setImageResource(R.drawable.postcard_id_uncheck);
                    txtName.setVisibility(View.GONE);
                    txtId.setText("显示ID");
                    txtNameBottom.setVisibility(View.GONE);
                } else {
                    imgId.setImageResource(R.drawable.postcard_id_check);
                    txtName.setText(comment.username);
                    txtNameBottom.setText(comment.username);
                    txtName.setVisibility(View.VISIBLE);
                    txtNameBottom.setVisibility(View.VISIBLE);
                    txtId.setText("隐藏ID");
                }
                // Clears last so changeView does not shrink the same thumbnail it is re-enlarging.
                // The reselection redraws the card and takes a new snapshot that shows or hides
                // the name.
                last = null;
                if (indexView != null) {
                    chageImage(indexView);
                }
                break;
            case R.id.share_download:
                shareUtils.download(lastBitmap);
                break;
            case R.id.share_more:
                shareUtils.shareComment(true, comment, lastBitmap);
                break;
            case R.id.share_pengyouquan:
                shareUtils.sharePyq(lastBitmap);
                break;
        }
    }


    /**
     * Rebuilds extra_info as a JSON object keyed by each description's key, each holding w, h and
     * intro. An empty list stores an empty string instead of "{}".
     */
    private void insertExtraInfo(List<PoiImageDesc> poiImageDescList) {
        // 处理附加信息
        JSONObject temp = new JSONObject();
        if (poiImageDescList.size() > 0) {
            try {
                for (int i = 0; i < poiImageDescList.size(); i++) {
                    JSONObject js = new JSONObject();
                    js.put("w", poiImageDescList.get(i).getWidth());
                    js.put("h", poiImageDescList.get(i).getHeigth());
                    js.put("intro", poiImageDescList.get(i).getValue());
                    temp.put(poiImageDescList.get(i).getKey(), js);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            comment.extra_info = temp.toString();
        } else {
            comment.extra_info = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, as when the edit screen closes without returning data, leaves the card
        // unchanged.
        if (data == null) return;
        if (requestCode == REQUEST_EDIT) {
            List<PoiImageDesc> mListDesc = data.getParcelableArrayListExtra(PhotoEditViewActivity.EXTRA_INFO);
            insertExtraInfo(mListDesc);
            // dict is re-read from the comment after extra_info changes, so the reselection below
            // uses the edited sizes and descriptions.
            dict = comment.getDict();
            last = null;
            if (indexView != null) {
                chageImage(indexView);
            }
        }
    }
}
