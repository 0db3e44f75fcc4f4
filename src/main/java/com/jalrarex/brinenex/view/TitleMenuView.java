/*
 * Inflates a title-bar row of icon buttons (edit, publish, share, comment, like, collect, copy)
 * and lets its owner show or hide each one and set counts and on/off images. Each icon's click
 * goes to one shared TitleMenuClickListener built with this view, and the owner supplies a
 * TitleMenuCallback through setTitleMenuClickCallback. setIconType picks between two drawable sets
 * that setLikeState and setCollectState then follow, so it should be called before those.
 * showPopupMenu records an index in pendingPosition and opens one lazily built FindItemService
 * dialog that reports to PopupActionListener.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.callback.TitleMenuCallback;
import com.jalrarex.brinenex.dialog.FindItemService;
import com.jalrarex.brinenex.dialog.FindItemService.FollowResultListener;

public class TitleMenuView extends LinearLayout {

    /**
     * Kept from the constructor; initViews inflates with it and showPopupMenu builds the dialog
     * with it.
     */
    private Context context;
    private ImageView shareButton;
    private ImageView editIcon;
    private ImageView publishIcon;
    private FrameLayout commentLayout;
    private ImageView commentIcon;
    private TextView commentCount;
    private FrameLayout likedLayout;
    private ImageView likedIcon;
    private TextView likedCount;
    private ImageView collectIcon;
    private ImageView copyIcon;

    private FindItemService popupDialog;
    TitleMenuCallback callback;
    /**
     * Stays -1 until showPopupMenu stores an index.
     */
    int pendingPosition = -1;
    private final int iconStyleNormal = 1;
    private final int iconStyleAlt = 2;
    /**
     * False selects the default drawables; only setIconType writes it, and setLikeState and
     * setCollectState read it.
     */
    private boolean iconType = false;


    public TitleMenuView(Context context) {
        super(context, null);
        this.context = context;
        // initViews must run before bindClickListeners, which uses the views it finds;
        // clickListener is already set here because instance field initializers run before the
        // constructor body.
        initViews();
        bindClickListeners();
    }

    public TitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindClickListeners();
    }

    private void initViews() {

        // attachToRoot is true, so the layout's children are added into this LinearLayout and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.actionbar_title_menu_layout, this, true);
        shareButton = (ImageView) findViewById(R.id.action_title_menu_share);
        editIcon = (ImageView) findViewById(R.id.action_title_menu_journal_edit);
        publishIcon = (ImageView) findViewById(R.id.action_title_menu_journal_publish);
        commentLayout = (FrameLayout) findViewById(R.id.action_title_menu_comment_layout);
        commentIcon = (ImageView) findViewById(R.id.action_title_menu_comment);
        commentCount = (TextView) findViewById(R.id.action_title_menu_comment_count);
        likedLayout = (FrameLayout) findViewById(R.id.action_title_menu_liked_layout);
        likedIcon = (ImageView) findViewById(R.id.action_title_menu_liked);
        likedCount = (TextView) findViewById(R.id.action_title_menu_liked_count);
        collectIcon = (ImageView) findViewById(R.id.action_title_menu_collect);
        copyIcon = (ImageView) findViewById(R.id.action_title_menu_copy);
    }

    private void bindClickListeners() {

        // One listener serves all seven icons; commentLayout and likedLayout get none, only the
        // icons inside them.
        editIcon.setOnClickListener(clickListener);
        publishIcon.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        commentIcon.setOnClickListener(clickListener);
        likedIcon.setOnClickListener(clickListener);
        collectIcon.setOnClickListener(clickListener);
        copyIcon.setOnClickListener(clickListener);
    }

    /**
     * True swaps the share, like, collect and comment icons to the alternate set; false only
     * stores the flag and leaves the current images until setLikeState or setCollectState redraws
     * them.
     */
    public void setIconType(boolean alt) {
        iconType = alt;
        if (iconType) {
            shareButton.setImageResource(R.drawable.icon_share);
            likedIcon.setImageResource(R.drawable.pc_comment_unlike_menu_icon);
            collectIcon.setImageResource(R.drawable.icon_uncollected);
            commentIcon.setImageResource(R.drawable.icon_comment_green);
        }
    }

    public void showEditButton() {
        editIcon.setVisibility(View.VISIBLE);
    }

    public void hideEditButton() {
        editIcon.setVisibility(View.GONE);
    }

    public void showPublishButton() {
        publishIcon.setVisibility(View.VISIBLE);
    }

    public void hidePublishButton() {
        publishIcon.setVisibility(View.GONE);
    }

    public void showCommentLayout() {
        commentLayout.setVisibility(View.VISIBLE);
    }

    public void hideCommentLayout() {
        commentLayout.setVisibility(View.GONE);
    }

    public void hideLikedLayout() {
        likedLayout.setVisibility(View.GONE);
    }

    public void showCollectIcon() {
        collectIcon.setVisibility(View.VISIBLE);
    }

    public void hideCollectIcon() {
        collectIcon.setVisibility(View.GONE);
    }

    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }

    public void hideShareButton() {
        shareButton.setVisibility(View.GONE);
    }

    public void showCopyIcon() {
        copyIcon.setVisibility(View.VISIBLE);
    }

    public void hideCopyIcon() {
        copyIcon.setVisibility(View.GONE);
    }

    /**
     * Caps the badge at 99: 150 or 99 shows "99+", 7 shows "7", and 0 or a negative count clears
     * the text and removes the badge with GONE.
     */
    public void setCommentsCount(int count) {
        if (count >= 99) {
            commentCount.setText("99+");
            commentCount.setVisibility(View.VISIBLE);
        } else if (count > 0) {
            commentCount.setText(String.valueOf(count));
            commentCount.setVisibility(View.VISIBLE);
        } else {
            commentCount.setText("");
            commentCount.setVisibility(View.GONE);
        }
    }

    public void setJournalPublishState(boolean isPublished) {
        if (isPublished) {
            publishIcon.setImageResource(R.drawable.journal_published);
        } else {
            publishIcon.setImageResource(R.drawable.journal_unpublished);
        }
    }

    /**
     * Same 99+ cap as setCommentsCount, but a zero count uses INVISIBLE, so the badge keeps its
     * space and its old text. showChanged picks the liked or unliked image from the set chosen by
     * iconType.
     */
    public void setLikeState(int count, boolean showChanged) {
        if (count >= 99) {
            likedCount.setText("99+");
            likedCount.setVisibility(View.VISIBLE);
        } else if (count > 0) {
            likedCount.setText(String.valueOf(count));
            likedCount.setVisibility(View.VISIBLE);
        } else {
            likedCount.setVisibility(View.INVISIBLE);
        }

        if (!iconType) {
            if (showChanged) {
                likedIcon.setImageResource(R.drawable.icon_liked);
            } else {
                likedIcon.setImageResource(R.drawable.icon_unliked);
            }
        } else {
            if (showChanged) {
                likedIcon.setImageResource(R.drawable.pc_comment_like_menu_icon);
            } else {
                likedIcon.setImageResource(R.drawable.pc_comment_unlike_menu_icon);
            }
        }
    }

    /**
     * The collected flag picks one of two images, from the default or alternate set depending on
     * iconType.
     */
    public void setCollectState(boolean isCollected) {
        if (!iconType) {
            if (isCollected) {
                collectIcon.setImageResource(R.drawable.journal_icon_favorite);
            } else {
                collectIcon.setImageResource(R.drawable.journal_icon_unfavorite);
            }
        } else {
            if (isCollected) {
                collectIcon.setImageResource(R.drawable.icon_collected);
            } else {
                collectIcon.setImageResource(R.drawable.icon_uncollected);
            }
        }
    }

    private View.OnClickListener clickListener = new TitleMenuClickListener(this);

    private FollowResultListener popupListener = new PopupActionListener(this);

    public void setTitleMenuClickCallback(TitleMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * The index is stored before showing, so pendingPosition always holds the latest request. The
     * dialog is built once and reused; a call while it is open only updates pendingPosition.
     */
    final void showPopupMenu(int index) {
        pendingPosition = index;
        if (popupDialog == null) {
            popupDialog = new FindItemService(this.context, popupListener);
        }
        if (!popupDialog.isShowing()) {
            popupDialog.show();
        }
    }


}
