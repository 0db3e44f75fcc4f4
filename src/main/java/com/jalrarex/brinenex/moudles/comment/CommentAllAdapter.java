/*
 * Binds a list of CommentVO rows to the comment_all_list_item layout, using a ViewHolder stored in
 * each row's tag so recycled rows skip the findViewById lookups. The shared click listeners are
 * created once and learn which row was tapped from view tags. Avatar and name views carry a user
 * id, the action and location views carry the list position, and the report view carries the
 * comment id. On the signed-in user's own comments the action button reads delete and opens a
 * confirm dialog, which forwards the id to CommentCallback.deleteComment. On anyone else's it
 * reads reply and calls editComment. The callback must be set through setCommentAddCallback before
 * a row's delete or reply is tapped, since both paths dereference it.
 */
package com.jalrarex.brinenex.moudles.comment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommentReportDialog;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.ExpandableTextView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class CommentAllAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so the caller's later changes to this list show up after
     * notifyDataSetChanged.
     */
    private List<CommentVO> mList;
    private String mCommentUrl;
    private int mDp40;
    private CommentCallback mCommentCallback;
    /**
     * Shared by the avatar and both name views; it opens a profile only when the tag is an Integer
     * user id, so a view with no tag is ignored.
     */
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, ((Integer) tag).intValue());
                mContext.startActivity(intent);
            }
        }
    };
    /**
     * The tag is the comment id set in getView; with no signed-in user the report is sent with
     * user id 0.
     */
    private View.OnClickListener mReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();
            showReportDialog(mCommentUrl, id, BrinenexApplication.getUser_2() == null ? 0 : BrinenexApplication.getUser_2().main_account);
        }
    };
    /**
     * Casts the object the dialog hands back to Integer; showDelCommentDialog passes the comment
     * id as that object.
     */
    private CommonDialog.OnClickListener mDelCommentClickListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object o) {
            mCommentCallback.deleteComment((Integer) o);
        }
    };

    /**
     * The position is checked against the current list size because the list may have shrunk since
     * the row was bound. The same sender test as in getView decides the action: own comment opens
     * the delete dialog, otherwise the comment goes to editComment for a reply.
     */
    private View.OnClickListener mHandleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (position < 0 || position >= mList.size()) {
                return;
            }
            CommentVO comment = mList.get(position);
            if (comment != null) {
                if (BrinenexApplication.getUser_2() != null && comment.from_id == BrinenexApplication.getUser_2().main_account) {
                    showDelCommentDialog(comment.id);
                } else {
                    mCommentCallback.editComment(comment);
                }
            }
        }
    };

    /**
     * Opens the impression detail screen only when the comment has a poi_comment_url, even though
     * the listener is attached whenever a location name is shown.
     */
    private View.OnClickListener mLocationNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (position < 0 || position >= mList.size()) {
                return;
            }
            CommentVO comment = mList.get(position);
            if (comment != null && !StrUtils.isEmpty(comment.poi_comment_url)) {
                Intent intent = new Intent(mContext, ImpressionDetailActivity.class);
                intent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, comment.poi_comment_url);
                mContext.startActivity(intent);
            }
        }
    };

    private CommentReportDialog mCommentReportDialog;
    private CommonDialog mCommentDelDialog;

    public CommentAllAdapter(Context context, String url, List<CommentVO> list) {
        this.mContext = context;
        this.mList = list;
        this.mCommentUrl = url;
        mDp40 = ViewUtils.getPixels(40);
    }

    @Override
    public int getCount() {
        // Returns 0 for both a null and an empty list, so the list view shows no rows instead of
        // failing.
        return Utils.emptyCollection(mList) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list, but still throws for an out-of-range position on a
        // non-null list.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The avatar and report listeners are attached only once, when the row is inflated,
        // because they read everything they need from tags set on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_all_list_item, null);
            holder = new ViewHolder();
            holder.avatarImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.comment_all_item_avatar);
            holder.avatarImage.setOnClickListener(mAvatarClickListener);
            holder.vipUserTag = (ImageView) convertView.findViewById(R.id.user_vip_tag);
            holder.fromUserName = (TextView) convertView.findViewById(R.id.comment_all_item_from_user_name);
            holder.replyText = (TextView) convertView.findViewById(R.id.comment_all_item_reply_to);
            holder.toUserName = (TextView) convertView.findViewById(R.id.comment_all_item_to_user_name);
            holder.contentText = (ExpandableTextView) convertView.findViewById(R.id.comment_all_item_content);
            holder.handleText = (TextView) convertView.findViewById(R.id.comment_all_item_reply_btn);
            holder.timeText = (TextView) convertView.findViewById(R.id.comment_all_item_time);
            holder.locationNameText = (TextView) convertView.findViewById(R.id.comment_location_name);
            holder.reportText = (TextView) convertView.findViewById(R.id.comment_all_item_report);
            holder.reportText.setOnClickListener(mReportClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentVO vo = mList.get(position);
        if (vo != null) {
            ImageUtil.displayAvatar(vo.from_avatar, holder.avatarImage);
            holder.avatarImage.setTag(vo.from_id);
            holder.vipUserTag.setVisibility(vo.vipUser ? View.VISIBLE : View.GONE);
            // With no reply target the sender's name takes the colon, as in "Ann:". With a target
            // the colon moves after the target's name, giving the name, the reply label, then
            // "Bob:".
            if (!StrUtils.isEmpty(vo.from_name) && StrUtils.isEmpty(vo.to_name)) {
                holder.fromUserName.setText(vo.from_name + ":");
                holder.fromUserName.setTag(vo.from_id);
                holder.fromUserName.setOnClickListener(mAvatarClickListener);
            } else if (!StrUtils.isEmpty(vo.from_name)) {
                holder.fromUserName.setText(vo.from_name);
                holder.fromUserName.setTag(vo.from_id);
                holder.fromUserName.setOnClickListener(mAvatarClickListener);
            }

            // The reply label and target name are shown together or hidden together, so a recycled
            // row never keeps an old target.
            if (!StrUtils.isEmpty(vo.to_name)) {
                holder.toUserName.setText(vo.to_name + ":");
                holder.toUserName.setTag(vo.to_id);
                holder.toUserName.setOnClickListener(mAvatarClickListener);
                holder.toUserName.setVisibility(View.VISIBLE);
                holder.replyText.setVisibility(View.VISIBLE);
            } else {
                holder.toUserName.setVisibility(View.GONE);
                holder.replyText.setVisibility(View.GONE);
            }

            // Time text is cleared when formatting yields nothing, so a recycled row does not show
            // the previous comment's time.
            String timeStr = StrUtils.getFormatDate(vo.time);
            if (!StrUtils.isEmpty(timeStr)) {
                holder.timeText.setText(timeStr);
            } else {
                holder.timeText.setText("");
            }

            // The position tag is set on every row. The click listener is set only when a Chinese
            // or an English location name exists, and is removed otherwise so a recycled row can't
            // open a stale location.
            holder.locationNameText.setTag(position);
            if (!StrUtils.isEmpty(vo.location_name)) {
                holder.locationNameText.setText(vo.location_name + "的印象");
                holder.locationNameText.setOnClickListener(mLocationNameClickListener);
            } else if (!StrUtils.isEmpty(vo.location_name_en)) {
                holder.locationNameText.setText(vo.location_name_en + "的印象");
                holder.locationNameText.setOnClickListener(mLocationNameClickListener);
            } else {
                holder.locationNameText.setText("");
                holder.locationNameText.setOnClickListener(null);
            }

            if (!StrUtils.isEmpty(vo.content)) {
                holder.contentText.setText(vo.content.trim());
            } else {
                holder.contentText.setText("");
            }

            // Uses the same sender test as mHandleClickListener, so the label shown (delete or
            // reply) always matches what a tap does; own comments also hide the report button.
            if (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == vo.from_id) {
                holder.handleText.setText(R.string.common_delete);
                holder.reportText.setVisibility(View.GONE);
            } else {
                holder.handleText.setText(R.string.common_reply);
                holder.reportText.setVisibility(View.VISIBLE);
            }
            // mReportClickListener reads the comment id from this tag.
            holder.reportText.setTag(vo.id);
            // The action view carries the position, not the id, so the listener can fetch the
            // whole CommentVO that editComment needs.
            holder.handleText.setTag(position);
            holder.handleText.setOnClickListener(mHandleClickListener);
        }
        return convertView;
    }

    /**
     * The report dialog is created once and reused; the id, URL and user are reset before every
     * show, so it never reports a previous comment.
     */
    private void showReportDialog(String url, int id, int userId) {
        if (mCommentReportDialog == null) {
            mCommentReportDialog = new CommentReportDialog(mContext);
        }
        mCommentReportDialog.setCommentID(id);
        mCommentReportDialog.setCommentUrl(url);
        mCommentReportDialog.setUserId(userId);
        mCommentReportDialog.show();
    }

    /**
     * The delete dialog is built once with its listener and texts; only the comment id given to
     * show changes between uses.
     */
    private void showDelCommentDialog(int commentID) {
        if (mCommentDelDialog == null) {
            mCommentDelDialog = new CommonDialog(mContext);
            mCommentDelDialog.setConfirmButtonClickListener(mDelCommentClickListener);
            mCommentDelDialog.setHasTitleBar(false);
            mCommentDelDialog.setConfirmButtonText(mContext.getString(R.string.common_delete));
            mCommentDelDialog.setTip(mContext.getString(R.string.comment_all_delete_tip));
        }
        mCommentDelDialog.show(commentID);
    }


    /**
     * Must be called before a row's delete confirmation or reply tap, because both call
     * mCommentCallback without a null check.
     */
    public void setCommentAddCallback(CommentCallback mCommentAddCallback) {
        this.mCommentCallback = mCommentAddCallback;
    }

    /**
     * Implemented by the owning screen: deleteComment gets the confirmed comment id, editComment
     * gets the comment being replied to.
     */
    public static interface CommentCallback {
        public void deleteComment(int commentID);

        public void editComment(CommentVO vo);
    }

    /**
     * Cached in each row's tag on inflation so that getView can rebind recycled rows without
     * looking up their views again.
     */
    class ViewHolder {
        BaseSimpleDraweeView avatarImage;
        TextView fromUserName;
        TextView replyText;
        TextView toUserName;
        ExpandableTextView contentText;
        TextView handleText;
        TextView timeText;
        TextView locationNameText;
        TextView reportText;
        private ImageView vipUserTag;
    }
}
