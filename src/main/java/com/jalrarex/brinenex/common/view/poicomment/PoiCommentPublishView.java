/*
 * Shows a bottom panel a short time after a POI comment is published, then slides it away again.
 * show checks that the comment has extra_info that parses into at least one image entry, loads the
 * first image, and posts a delayed message. The Handler turns that message into showView, which
 * slides the panel in and posts the close message five seconds later. A tap opens either the
 * comment detail or the share-card screen; the choice is made at random once per show call.
 */
package com.jalrarex.brinenex.common.view.poicomment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.PoiImageDesc;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.impression.detail.SharePostCardActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiCommentPublishView extends RelativeLayout implements View.OnClickListener {
    /**
     * What values of the Handler's messages; any value other than HANDLER_MESSAGE shows the view.
     */
    private static final int HANDLER_MESSAGE = 0;//关闭视图
    private static final int HANDLER_SHOW_VIEW_MESSAGE = 1;//显示视图
    /**
     * Milliseconds the panel stays up before close is posted.
     */
    private static final int DURATION = 5000;//多长时间消失

    private RelativeLayout relativeGroup;
    private TextView txtPuzzle;
    private BaseSimpleDraweeView simpleDraweeView;
    /**
     * Random 0 or 1 drawn in show; showView and startImpressActivity both read it.
     */
    private int number;
    private PoiComment poiComment;

    public PoiCommentPublishView(Context context) {
        super(context);
        initView(context);
    }

    public PoiCommentPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PoiCommentPublishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_poi_publish,this,true);
        txtPuzzle = (TextView) findViewById(R.id.impression_add_puzzle);
        simpleDraweeView = (BaseSimpleDraweeView) findViewById(R.id.poi_publish_drawee_share);
        relativeGroup = (RelativeLayout) findViewById(R.id.poi_publish_rela_share);
        relativeGroup.setOnClickListener(this);
    }

    /**
     * Runs close or showView on the thread this view was created on, so the delayed calls touch
     * views on that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MESSAGE) {
                close();
            } else {
                showView();
            }
        }
    };

    public void setImageUrl(String url) {
        ImageUtil.displayImage(url,simpleDraweeView);
    }

    public void setPoiComment(PoiComment poiComment) {
        this.poiComment = poiComment;
    }

    /**
     * 显示谜题或则分享界面
     */
    public void show() {
        // setPoiComment must be called first, or nothing is shown.
        if (poiComment == null||StrUtils.isEmpty(poiComment.extra_info)) {
            return;
        }
        // Math.random() is below 1, so this gives 0 or 1 with equal chance.
        number = (int) (Math.random() * 2);
        List<PoiImageDesc> poiImageDescs = getExtraInfo(poiComment.extra_info);
        if (poiImageDescs.isEmpty()) {
            return;
        }
        // Nothing is shown unless extra_info parses to at least one entry.
        setImageUrl(poiImageDescs.get(0).getKey());
        // Shows the panel one second later; if the view is detached first, onDetachedFromWindow
        // drops the message.
        handler.sendEmptyMessageDelayed(HANDLER_SHOW_VIEW_MESSAGE, 1 * 1000);
    }

    /**
     * Parses extra_info as a JSON object whose keys are image keys and whose values are objects
     * with intro, w and h; absent fields become empty text or 0. A parse error stops the loop, and
     * the entries built before it are still returned.
     */
    private List<PoiImageDesc> getExtraInfo(String extra_info) {
        List<PoiImageDesc> poiImageDescs = new ArrayList<PoiImageDesc>();
        if (!StrUtils.isEmpty(extra_info)) {
            try {
                JSONObject jsonObject = new JSONObject(extra_info);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // The value is read as a string and parsed again, so each value must be a JSON
                    // object or its string form.
                    JSONObject temp = new JSONObject(jsonObject.getString(key));
                    PoiImageDesc poiImageDesc = new PoiImageDesc(key, temp.optString("intro"), temp.optInt("w"), temp.optInt("h"));
                    poiImageDescs.add(poiImageDesc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return poiImageDescs;
    }

    /**
     * 关闭
     */
    private void close() {
        // Slides the panel down by its own height over 500 ms and makes it invisible when the
        // animation ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(relativeGroup, "TranslationY", new float[]{0, relativeGroup.getHeight()});
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                relativeGroup.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 显示View
     */
    private void showView() {
        if (number == 0) {
            txtPuzzle.setText(getResources().getString(R.string.poi_comment_edit_publish_share));
        } else {
            txtPuzzle.setText(getResources().getString(R.string.poi_comment_edit_publish_share));
        }
        relativeGroup.setVisibility(View.VISIBLE);
        // Starts one panel height below its place and slides up to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(relativeGroup, "TranslationY", new float[]{relativeGroup.getHeight(), 0});
        animator.setDuration(500);
        animator.start();
        // The close is scheduled after each show; onClick can cancel it.
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE, DURATION);
    }

    /**
     * 打开点评详情或分享卡片
     */
    private void startImpressActivity() {
        // Both targets receive a PoiCommentVO built from the stored PoiComment.
        PoiCommentVO poiCommentVO = new PoiCommentVO();
        poiCommentVO.setValueByPoiComment(poiComment);
        if (number == 0) {
            Intent intent = new Intent(getContext(), ImpressionDetailActivity.class);
            intent.putExtra(PcCommentActivity.EXTRA_COMMENT_VO, poiCommentVO);
            // The detail screen is opened with PREVIEW and isNowStart set to true; the share-card
            // screen gets only the comment.
            intent.putExtra("PREVIEW", true);
            intent.putExtra("isNowStart", true);
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), SharePostCardActivity.class);
            intent.putExtra(SharePostCardActivity.COMMENT, poiCommentVO);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a comment the tap just closes the panel now and cancels the pending close, so
        // close does not run twice.
        if (poiComment==null){
            handler.removeMessages(HANDLER_MESSAGE);
            close();
        }else{
            startImpressActivity();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending show or close, so no animation runs on a detached view.
        handler.removeCallbacksAndMessages(null);
    }
}
