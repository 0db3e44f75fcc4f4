/*
 * Binds one feed item into a shared row layout as a journal, an event or a topic card, choosing
 * the branch by the resource-type value fixed when the holder is built. The constructor finds
 * every child view once, and each bindData call then sets text, images, visibility and click
 * listeners for the current item. Each branch sets only the views it uses, so anything left over
 * from an earlier item on a recycled holder stays as it was unless that branch overwrites it.
 * Click listeners are inner classes that capture the bound model and open a detail activity
 * through mContext or send a follow or cancel-repost request. The asynchronous callbacks update
 * the captured model, and they touch views only while mBoundJournal still refers to that same
 * journal object.
 */
package com.jalrarex.brinenex.moudles.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.FeedTypeDraweeView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.PoiEvent.PoiEvent;
import com.jalrarex.brinenex.model.PoiJournal.PoiJournal;
import com.jalrarex.brinenex.model.PoiJournal.User;
import com.jalrarex.brinenex.model.PoiTopic.PoiTopic;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.enumType.FeedSubType;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.find.fragment.FeedFollowFragment;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.Date;

/**
 * Holder type reported to the feed is the constructor's itemValue, which is compared against
 * ResourceType values to decide which of the three binding paths runs.
 */
public class FindPoiJournalHolder extends FeedFollowFragment.VH {

    private Context mContext;
    /**
     * Resource type of every item this holder shows; it never changes after construction, so one
     * holder only ever binds one kind of item.
     */
    private int itemValue;

    private TextView txtUserName;
    private TextView txtUserInfo;
    private TextView txtTime;
    private TextView txtActionName;
    private TextView txtActionType;
    private TextView txtDeleteInfo;
    private TextView txtUserFollow;
    private TextView txtActionTip;
    private TextView txtActionTime;

    private BaseSimpleDraweeView draweeUserAvatar;
    private FeedTypeDraweeView feedTypeDraweeView;

    private LinearLayout linUserInfo;
    private LinearLayout linUserTime;
    private RelativeLayout relaUserInfo;
    private RelativeLayout relaGroup;

    private ImageView imgOffical;

    /**
     * Journal most recently bound by the JOURNAL branch; the follow and cancel callbacks compare
     * it by identity with their captured journal so that a reply arriving after the row was
     * rebound to another item leaves the new item's views alone.
     */
    private PoiJournal mBoundJournal;

    /**
     * The item view must come from a layout that contains every id initView looks up; the lookups
     * run once here and are reused on every bind.
     */
    public FindPoiJournalHolder(Context context, View itemView, int itemValue) {
        super(itemView);
        this.itemValue = itemValue;
        this.mContext = context;
        initView(itemView);
    }

    private void initView(View itemView) {
        draweeUserAvatar = (BaseSimpleDraweeView) itemView.findViewById(R.id.find_journal_user_avatar);
        txtUserName = (TextView) itemView.findViewById(R.id.find_journal_user_name);
        txtUserInfo = (TextView) itemView.findViewById(R.id.find_journal_user_self_info);
        feedTypeDraweeView = (FeedTypeDraweeView) itemView.findViewById(R.id.find_journal_content);
        txtTime = (TextView) itemView.findViewById(R.id.find_journal_published_time);
        txtActionName = (TextView) itemView.findViewById(R.id.find_journal_user_name_text);
        txtActionType = (TextView) itemView.findViewById(R.id.find_journal_user_action_text);
        txtActionTip = (TextView) itemView.findViewById(R.id.find_journal_action_tip);
        txtActionTime = (TextView) itemView.findViewById(R.id.find_journal_action_time);
        linUserInfo = (LinearLayout) itemView.findViewById(R.id.find_journal_user_info_layout);
        relaGroup = (RelativeLayout) itemView.findViewById(R.id.find_journal_rela_group);
        txtDeleteInfo = (TextView) itemView.findViewById(R.id.find_journal_user_delete);
        imgOffical = (ImageView) itemView.findViewById(R.id.find_journal_user_is_public);
        relaUserInfo = (RelativeLayout) itemView.findViewById(R.id.find_journal_relative_user_info);
        txtUserFollow = (TextView) itemView.findViewById(R.id.find_journal_follow_btn);
        linUserTime = (LinearLayout) itemView.findViewById(R.id.user_action_layout);
    }

    @Override
    public int type() {
        return itemValue;
    }

    /**
     * A type value matching none of the three branches leaves every view as it was from the
     * previous bind.
     */
    @Override
    public void bindData(FeedItemVO object) {
        if (itemValue == ResourceType.JOURNAL.value()) {
            mBoundJournal = object.poiJournal;
            setJournalActionData(object);
            setJournalContentData(object);
        } else if (itemValue == ResourceType.EVENT.value()) {
            // Event cards never show the actor row used by journals, so it is hidden before either
            // event path runs.
            linUserInfo.setVisibility(View.GONE);
            // With no publisher the publisher row is hidden and only the event content is bound.
            if (object.poiEvent.getPayload().getPublisher() != null) {
                relaUserInfo.setVisibility(View.VISIBLE);
                setEventContentData(object);
            } else {
                // In this path the publisher name, avatar, badge and follow button are not touched
                // because their whole row is hidden; only image, intro, click target and formatted
                // time are set.
                PoiEvent poiEvent = object.poiEvent;
                relaUserInfo.setVisibility(View.GONE);
                feedTypeDraweeView.setImageUri(poiEvent.getPayload().getImage1());
                feedTypeDraweeView.setDescription(StrUtils.isEmpty(poiEvent.getPayload().getIntro())
                        ? "" : poiEvent.getPayload().getIntro());
                feedTypeDraweeView.setOnClickListener(new EventItemClick(poiEvent));
                txtTime.setText(StrUtils.getFormatDate(new Date(poiEvent.getTime())));
            }
        } else if (itemValue == ResourceType.TOPIC.value()) {
            setTopicData(object);
        }

    }

    @Override
    public void clear() {

    }

    /**
     * Fills the card from the topic payload: the publisher supplies name, avatar and profile
     * click, and the topic's own name fills the second line, which is hidden when empty. The
     * follow button is always hidden and the official badge is not changed here.
     */
    private void setTopicData(FeedItemVO object) {
        linUserInfo.setVisibility(View.GONE);
        PoiTopic poiTopic = object.poiTopic;
        txtUserName.setText(poiTopic.getPayload().getPublisher().getName());
        if (!StrUtils.isEmpty(poiTopic.getPayload().getName())) {
            txtUserInfo.setVisibility(View.VISIBLE);
            txtUserInfo.setText(poiTopic.getPayload().getName());
        } else {
            txtUserInfo.setVisibility(View.GONE);
        }
        txtUserFollow.setVisibility(View.GONE);
        relaUserInfo.setOnClickListener(new UserInfoClick(poiTopic.getPayload().getPublisher().getId()));
        /* long time to format date*/
        txtTime.setText(StrUtils.getFormatDate(new Date(poiTopic.getTime())));
        feedTypeDraweeView.setImageUri(poiTopic.getPayload().getImage());
        feedTypeDraweeView.setDescription(poiTopic.getPayload().getDesc());
        feedTypeDraweeView.setOnClickListener(new TopicItemClick(poiTopic));
        ImageUtil.displayAvatar(poiTopic.getPayload().getPublisher().getAvatar(), draweeUserAvatar);
    }

    /**
     * Runs only when the event has a publisher, which supplies the badge, name, avatar and profile
     * click; the event's name fills the second line or is hidden when empty.
     */
    private void setEventContentData(FeedItemVO object) {
        PoiEvent poiEvent = object.poiEvent;
        if (poiEvent.getPayload().getPublisher().getIsOffical()) {
            imgOffical.setVisibility(View.VISIBLE);
        } else {
            imgOffical.setVisibility(View.GONE);
        }
        txtUserName.setText(poiEvent.getPayload().getPublisher().getName());
        if (StrUtils.isEmpty(poiEvent.getPayload().getName())) {
            txtUserInfo.setVisibility(View.GONE);
        } else {
            txtUserInfo.setVisibility(View.VISIBLE);
            txtUserInfo.setText(poiEvent.getPayload().getName());
        }
        // An empty intro clears the description.
        if (!StrUtils.isEmpty(poiEvent.getPayload().getIntro())) {
            feedTypeDraweeView.setDescription(poiEvent.getPayload().getIntro());
        } else {
            feedTypeDraweeView.setDescription("");
        }
        txtUserFollow.setVisibility(View.GONE);
        relaUserInfo.setOnClickListener(new UserInfoClick(poiEvent.getPayload().getPublisher().getId()));
        feedTypeDraweeView.setImageUri(poiEvent.getPayload().getImage1());
        feedTypeDraweeView.setOnClickListener(new EventItemClick(poiEvent));
        txtTime.setText(StrUtils.getFormatDate(new Date(poiEvent.getTime())));
        ImageUtil.displayAvatar(poiEvent.getPayload().getPublisher().getAvatar(), draweeUserAvatar);
    }

    /**
     * Fills the top row that says who acted on the journal and how; a missing user or an empty
     * name hides the whole row. A subtype equal to SUB_TYPE_LIKE gets the first label and every
     * other subtype gets the second, and the action time is the journal's epoch milliseconds
     * formatted by StrUtils.
     */
    private void setJournalActionData(FeedItemVO object) {
        User actionUser = object.poiJournal.getUser();
        if (actionUser == null || actionUser.getName().length() <= 0) {
            linUserInfo.setVisibility(View.GONE);
        } else {
            linUserInfo.setVisibility(View.VISIBLE);
            txtActionName.setText(actionUser.getName());
            String actionText = "";
            if (object.poiJournal.getSubType().intValue() == FeedSubType.SUB_TYPE_LIKE.value()) {
                actionText = "赞";
            } else {
                actionText = "转发";
            }
            txtActionType.setText(actionText);
            /* time format*/
            txtActionTime.setText(StrUtils.getFormatDate(new Date(object.poiJournal.getTime().longValue())));
            // Without a payload or payload user, the official badge keeps whatever visibility it had.
            if (object.poiJournal.getPayload() != null && object.poiJournal.getPayload().getUser() != null) {
                if (object.poiJournal.getPayload().getUser().getIsOffical()) {
                    imgOffical.setVisibility(View.VISIBLE);
                } else {
                    imgOffical.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the cancel tip under the action row, but only when the logged-in user, the item, its
     * journal, the journal user and that user's id are all present; otherwise the tip keeps its
     * state from the previous bind. For example, with current user id 7, journal user id 7 and
     * hasCancel false, a clickable cancel tip appears; once hasCancel is true the cancelled text
     * shows for any user, with its listener cleared.
     */
    private void selectTip(FeedItemVO object) {
        com.jalrarex.brinenex.model.User currentUser = BrinenexApplication.getUser_2();
        if (currentUser != null && object != null && object.poiJournal != null
                && object.poiJournal.getUser() != null && object.poiJournal.getUser().getId() != null) {
            int choiceUid = object.poiJournal.getUser().getId();
            if (currentUser.getId() == choiceUid && !object.poiJournal.isHasCancel()) {
                txtActionTip.setVisibility(View.VISIBLE);
                txtActionTip.setText("[取消转发]");
                txtActionTip.setOnClickListener(new CancelClick(object.poiJournal));
            } else if (object.poiJournal.isHasCancel()) {
                txtActionTip.setVisibility(View.VISIBLE);
                txtActionTip.setText("已取消转发");
                txtActionTip.setOnClickListener(null);
            } else {
                txtActionTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A journal payload present means the full card; otherwise the item is treated as deleted,
     * which shows the delete notice and hides the publisher row, content and time row. This runs
     * after setJournalActionData, so the own-journal check below can override the badge set there.
     */
    private void setJournalContentData(FeedItemVO object) {
        if (object.poiJournal.getPayload() != null
                && object.poiJournal.getPayload().getJournal() != null) {
            txtUserName.setText(object.poiJournal.getPayload().getUser().getName());
            if (StrUtils.isEmpty(object.poiJournal.getPayload().getUser().getIntro())) {
                txtUserInfo.setVisibility(View.GONE);
            } else {
                txtUserInfo.setVisibility(View.VISIBLE);
                txtUserInfo.setText(object.poiJournal.getPayload().getUser().getIntro());
            }
            ImageUtil.displayAvatar(object.poiJournal.getPayload().getUser().getAvatar(), draweeUserAvatar);
            feedTypeDraweeView.setImageUri(object.poiJournal.getPayload().getJournal().getBackgroundImage());
            /* JOURNAL title*/
            feedTypeDraweeView.setTitle(object.poiJournal.getPayload().getJournal().getTitle());
            /* JOURNAl sub title*/
            String subTitle = getFormatDestination(object.poiJournal.getPayload().getJournal().getDestinations());
            if (!StrUtils.isEmpty(subTitle)) {
                subTitle = getFormatSubTitle(subTitle);
                feedTypeDraweeView.setSubTitle(subTitle);
            } else {
                feedTypeDraweeView.setSubTitle("");
            }
            feedTypeDraweeView.setOnClickListener(new JournalItemClick(object.poiJournal));
            // The published time is shown as the string the payload gives, unlike the event and
            // topic paths, which format epoch milliseconds.
            txtTime.setText(object.poiJournal.getPayload().getJournal().getPublishedAt());
            relaUserInfo.setOnClickListener(new UserInfoClick(object.poiJournal.getPayload().getUser().getId()));
            // Already-followed users get no button; otherwise the button sends a follow request
            // for this payload user and remembers the journal for the callback.
            if (object.poiJournal.getPayload().getUser().getFollowed()) {
                txtUserFollow.setVisibility(View.GONE);
            } else {
                txtUserFollow.setVisibility(View.VISIBLE);
                txtUserFollow.setOnClickListener(new FollowClick(
                        object.poiJournal.getPayload().getUser().getId(), object.poiJournal));
            }
            // When the card belongs to the logged-in user, the follow button and the badge are
            // hidden, overriding the settings made just above and in setJournalActionData.
            com.jalrarex.brinenex.model.User currentUser = BrinenexApplication.getUser_2();
            if (currentUser != null && currentUser.getId() == object.poiJournal.getPayload().getUser().getId().intValue()) {
                txtUserFollow.setVisibility(View.GONE);
                imgOffical.setVisibility(View.GONE);
            }
            // These views are made visible again because the deleted-item branch may have hidden
            // them while this holder showed an earlier item.
            relaGroup.setVisibility(View.VISIBLE);
            relaUserInfo.setVisibility(View.VISIBLE);
            txtDeleteInfo.setVisibility(View.GONE);
            feedTypeDraweeView.setVisibility(View.VISIBLE);
            linUserTime.setVisibility(View.VISIBLE);
            selectTip(object);
        } else {
            relaUserInfo.setVisibility(View.GONE);
            txtDeleteInfo.setVisibility(View.VISIBLE);
            feedTypeDraweeView.setVisibility(View.GONE);
            linUserTime.setVisibility(View.GONE);
        }
    }

    private String getFormatSubTitle(String subtitle) {
        return Utils.formatSubTitle(subtitle);
    }

    /**
     * Returns an empty string for null or empty input; otherwise it replaces every "、" separator,
     * so "A、B、C" becomes "A · B · C".
     */
    private String getFormatDestination(String destination) {
        String subTitle = "";
        if (!StrUtils.isEmpty(destination)) {
            subTitle = destination.replaceAll("、", " · ");
        }
        return subTitle;
    }

    /**
     * Opens the profile screen for the user id captured when the listener was built, passed under
     * ProfileActivity.EXTRA_UID.
     */
    class UserInfoClick implements View.OnClickListener {

        int userId = 0;

        public UserInfoClick(int id) {
            this.userId = id;
        }

        @Override
        public void onClick(View view) {
            mContext.startActivity(new Intent(mContext, ProfileActivity.class)
                    .putExtra(ProfileActivity.EXTRA_UID, userId));
        }
    }

    /**
     * Sends a follow request with the logged-in user's auth token and does nothing when nobody is
     * logged in. On success it marks the captured journal's payload user as followed, so a later
     * rebind of that journal hides the button too, and it hides the visible button only if this
     * holder still shows that journal. Failure shows a toast and changes nothing.
     */
    class FollowClick implements View.OnClickListener {

        int userId;
        PoiJournal journal;

        public FollowClick(int id, PoiJournal poiJournal) {
            this.userId = id;
            this.journal = poiJournal;
        }

        @Override
        public void onClick(View view) {
            // Reads the auth token from BrinenexApplication.getUser_2() at click time.
            if (BrinenexApplication.getUser_2() == null) {
                return;
            }
            UserConnectionManager.followUser(mContext, userId, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Toast.show("出错了");
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    journal.getPayload().getUser().setFollowed(true);
                    if (mBoundJournal == journal) {
                        txtUserFollow.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Opens the journal detail screen with the payload journal's URL under the "journal_url"
     * extra.
     */
    class JournalItemClick implements View.OnClickListener {

        PoiJournal poiJournal;

        public JournalItemClick(PoiJournal journal) {
            this.poiJournal = journal;
        }

        @Override
        public void onClick(View view) {
            mContext.startActivity(new Intent(mContext, JournalDetailActivity.class)
                    .putExtra("journal_url",
                            poiJournal.getPayload().getJournal().getUrl()));
        }
    }

    /**
     * Opens the event comment screen with a new EventVO whose only field set here is eventUrl,
     * passed under "find_event_vo_object".
     */
    class EventItemClick implements View.OnClickListener {

        PoiEvent poiEvent;

        public EventItemClick(PoiEvent poiEvent) {
            this.poiEvent = poiEvent;
        }

        @Override
        public void onClick(View view) {
            EventVO eventVO = new EventVO();
            eventVO.eventUrl = poiEvent.getPayload().getEventUrl();
            mContext.startActivity(new Intent(mContext, FindEventCommentActivity.class)
                    .putExtra("find_event_vo_object", eventVO));
        }
    }

    /**
     * Opens the topic screen keyed by the topic's payload name rather than by an id.
     */
    class TopicItemClick implements View.OnClickListener {

        PoiTopic poiTopic;

        public TopicItemClick(PoiTopic topic) {
            this.poiTopic = topic;
        }

        @Override
        public void onClick(View view) {
            mContext.startActivity(new Intent(mContext, TopicDetailActivity.class)
                    .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, poiTopic.getPayload().getName()));
        }
    }

    /**
     * Asks the server to cancel the repost identified by the captured journal's id, which also
     * serves as the handler tag, and returns silently when nobody is logged in. Only a successful
     * reply with result true marks the journal as cancelled, so later selectTip calls show the
     * cancelled text; a false result or a failure changes nothing.
     */
    class CancelClick implements View.OnClickListener {

        PoiJournal poiJournal;

        public CancelClick(PoiJournal journal) {
            this.poiJournal = journal;
        }

        @Override
        public void onClick(View view) {
            if (BrinenexApplication.getUser_2() == null) {
                return;
            }
            int journalId = poiJournal.getId();
            UserConnectionManager.cancelRepostFeed(mContext,
                    BrinenexApplication.getUser_2().auth_token, journalId,
                    new TaggedHttpResponseHandler<Boolean, Integer>(journalId) {
                        @Override
                        public void onSuccess(Integer tag, int statusCode, Boolean result) {
                            if (result) {
                                poiJournal.setHasCancel(true);
                                // The model flag is set first so that the change survives even if
                                // this holder has since been rebound; the tip text is changed only
                                // while it still shows this journal.
                                if (mBoundJournal == poiJournal) {
                                    txtActionTip.setText("已取消转发");
                                    txtActionTip.setOnClickListener(null);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Integer tag, int statusCode, Throwable error) {
                        }
                    });
        }
    }
}
