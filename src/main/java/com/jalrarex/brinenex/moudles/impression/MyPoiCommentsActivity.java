/*
 * Lists the current user's POI comments so one can be tagged with a topic name. onCreate reads the
 * topic from the EXTRA_TOPIC_NAME intent extra and falls back to the saved instance state. It then
 * adds a UserPoiCommentListFragment into R.id.content and gives it the selection callback. When a
 * comment is picked, PoiCommentService.setTopicName applies the topic. Success shows a toast and
 * closes the screen; a refusal on a comment that already holds many topics shows a limit dialog.
 */
package com.jalrarex.brinenex.moudles.impression;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.callback.PoiCommentSelectCallback;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.user.fragment.UserPoiCommentListFragment;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

public class MyPoiCommentsActivity extends BaseActivity {

    /**
     * Serves as the intent extra key and also as the saved-state key, so a recreated activity
     * restores the topic under the same name.
     */
    public static final String EXTRA_TOPIC_NAME = MyPoiCommentsActivity.class.getName() + "_topic";

    private UserPoiCommentListFragment mUserPoiCommentListFragment;

    private static final String FRAG_TAG_TOPIC = MyPoiCommentsActivity.class.getName() + "_topic_frag";

    private String mTopicName;

    private PoiCommentSelectCallback mPoiCommentSelectCallback = new PoiCommentSelectCallback() {
        @Override
        public void selectPoiComemnt(PoiCommentVO poiCommentVO) {
            // Selection does nothing without both a comment and a topic, so an activity started
            // without the extra ignores every pick.
            if (poiCommentVO == null || StrUtils.isEmpty(mTopicName)) {
                return;
            }
            PoiCommentService service = new PoiCommentService();
            if (service.setTopicName(poiCommentVO, mTopicName)) {
                Toast.show("已参与");
                finish();
            } else if (!StrUtils.isEmpty(poiCommentVO.topics) && poiCommentVO.topics.split(" ").length > 4) {
                new CommonDialog(MyPoiCommentsActivity.this).setHasTitleBar(false)
                        .setHasCancelButton(false).setTip(getString(R.string.impression_set_topic_limit_alert))
                        .setConfirmButtonText("哦").show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTopicName = getIntent().getStringExtra(EXTRA_TOPIC_NAME);
        if (StrUtils.isEmpty(mTopicName) && savedInstanceState != null
                && savedInstanceState.containsKey(EXTRA_TOPIC_NAME)) {
            mTopicName = savedInstanceState.getString(EXTRA_TOPIC_NAME);
        }
        setContentView(R.layout.content_layout);
        setTitle(R.string.impression_my_title);
        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {
        mUserPoiCommentListFragment = UserPoiCommentListFragment.createInstanceOfCurrentUser();
        mUserPoiCommentListFragment.setPoiCommentSelectCallback(mPoiCommentSelectCallback);
        getSupportFragmentManager().beginTransaction().add(R.id.content,
                mUserPoiCommentListFragment, FRAG_TAG_TOPIC).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TOPIC_NAME, mTopicName);
    }
}
