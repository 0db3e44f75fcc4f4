/*
 * Edits mixed text-and-image content as a vertical LinearLayout of EditText and image children
 * inside a pull-to-refresh scroll view. Content moves in and out as a string in which each image
 * name is wrapped in <img></img> tags. setContent parses that string into ListItem entries and
 * caches them until the container's width is known; innerSetContentByContentCache then builds the
 * children, and getContent turns the cache or the children back into the tagged string. Focus and
 * selection callbacks from the edit texts record the current child and cursor, which image
 * insertion and delete-key handling use to split text, place images or offer to delete the
 * preceding image. Names of removed images accumulate until save() hands them to ImageUploader for
 * deletion.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every child of mContainer must implement ItemView, because getContent, removeChildView and clear
 * cast each child to it without checking.
 */
public class TextImageScrollView extends PullToRefreshScrollView {
    private static final String tag = "TextImageScrollView";
    /**
     * The lazy .*? makes each tag pair match on its own, so "<img>a</img>x<img>b</img>" gives two
     * matches instead of one spanning both images.
     */
    private static final String REGULAR_EXPRESSION = "<img>.*?</img>"; //正则表达式
    private static final String IMAGE_SPAN_TAG_START = "<img>";
    private static final String IMAGE_SPAN_TAG_END = "</img>";
    /**
     * These values are used both for ListItem.type and for ItemView.getType, so parsed items and
     * live children share one type scheme.
     */
    private static final int TYPE_TEXT = 0x1;
    private static final int TYPE_IMAGE = 0x2;
    private Context mContext;
    private LinearLayout mContainer;
    private CommonDialog mDialog;
    private EventListener mEventListener;
    private boolean mIsContentChanged = false;
    /**
     * Index of the focused edit text in mContainer, or -1 when none; MyEditText.onFocusChanged
     * sets it, and onImageClicked resets it to -1.
     */
    private int mCurrentEditTextIndex = -1;
    /**
     * Cursor range last reported by any MyEditText; image insertion and delete handling read these
     * to decide where the cursor sits.
     */
    private int mCurrentEditTextSelStart = -1;
    private int mCurrentEditTextSelEnd = -1;
    /**
     * Usable child width in pixels, the container width minus two 16dp side margins; it stays 0
     * until the first layout pass, and rendering is refused while it is 0.
     */
    private int mChildMaxWidth = 0;
    /**
     * Y of the last ACTION_DOWN, or -1 after onScroll; the container click listener ignores clicks
     * while it is not positive.
     */
    private float mTouchDownY = -1f;
    /**
     * Image names taken out of the container; save() passes this list on for deletion.
     */
    private final List<String> mRemovedImageUuids = new ArrayList<>();
    private boolean mEditable = true;
    /**
     * Parsed items waiting to be rendered; while it is non-empty, getContent reads from it instead
     * of from the children.
     */
    private final List<ListItem> mCachedContent = new ArrayList<>();
    private ViewTreeObserver.OnGlobalLayoutListener mChildContainerGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first so it runs once; e.g. a 1080px container at
            // density 3 gives 1080 - 48 * 2 = 984.
            Utils.removeGlobalLayoutListenerOfView(mContainer, this);
            mChildMaxWidth = mContainer.getWidth() - ViewUtils.getPixels(16) * 2;
            innerSetContentByContentCache();
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles only taps below the last child, opening the keyboard on that child when it
            // is an edit text, with the cursor at its end.
            if (mTouchDownY <= 0) {
                return;
            }
            if (mContainer.getChildCount() > 0) {
                int bottom = mContainer.getChildAt(mContainer.getChildCount() - 1).getBottom();
                if (mTouchDownY < bottom) {
                    return;
                } else {
                    View view = mContainer.getChildAt(mContainer.getChildCount() - 1);
                    if (view instanceof MyEditText) {
                        MyEditText editText = (MyEditText) view;
                        // Integer.MAX_VALUE is clamped to the text length by showInputMethod,
                        // which puts the cursor at the end.
                        showInputMethod(editText, Integer.MAX_VALUE);
                    }
                }
            }
        }
    };

    public TextImageScrollView(Context context) {
        super(context);
        // In the layout editor preview the inflation and listeners are skipped.
        if (isInEditMode()) {
            return;
        }
        init(context);
    }

    public TextImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.text_image_scroll_view_layout, this, true);
        mContainer = (LinearLayout) findViewById(R.id.text_image_view_container);
        // Rendering waits on this listener, because mChildMaxWidth is unknown until the container
        // is laid out.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mChildContainerGlobalLayoutListener);
        mContainer.setOnClickListener(mOnClickListener);
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public boolean contentChanged() {
        return mIsContentChanged;
    }

    /**
     * Appends the parsed items to whatever is already cached, then renders them if the width is
     * known. The returned string comes from the cache when rendering was deferred, and from the
     * children otherwise; null or empty input still yields one empty text item.
     */
    public String setContent(String content) {
        if (StrUtils.isEmpty(content)) {
            content = "";
        }
        mCachedContent.addAll(formatContent(content));
        innerSetContentByContentCache();
        return getContent();
    }

    private void innerSetContentByContentCache() {
        // Returns early while the width is unknown; the global layout listener calls this again
        // once the width is set.
        if (mChildMaxWidth <= 0 || Utils.emptyCollection(mCachedContent)) {
            return;
        }
        while (mContainer.getChildCount() > 0) {
            // Margins are not adjusted while clearing, since every child is replaced anyway.
            removeChildView(0, false);
        }
        for (int i = 0, size = mCachedContent.size(); i < size; ++i) {
            ListItem item = mCachedContent.get(i);
            if (item.type == TYPE_TEXT) {
                if (item.content == null) {
                    item.content = "";
                }
                MyEditText editText = createEditText(item.content);
                editText.requestFocus();
                addChild2Container(editText, null);
            } else if (item.type == TYPE_IMAGE) {
                InnerBaseSimpleDraweeView drawee = new InnerBaseSimpleDraweeView(mContext, item.content);
                // Shown again, so it is kept though the clearing above recorded it as removed.
                mRemovedImageUuids.remove(item.content);
                addChild2Container(drawee, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageUtil.displayImage(item.content, drawee, drawee, null);
            }
        }
        // Sets the first child's 16dp top margin again after the build.
        if (mContainer.getChildCount() > 0) {
            View child = mContainer.getChildAt(0);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.topMargin = ViewUtils.getPixels(16);
            child.setLayoutParams(params);
        }
        // Clearing the cache makes getContent read from the children and lets the next setContent
        // start from an empty cache.
        mCachedContent.clear();
    }

    public void save() {
        // The list is passed as it stands and is not cleared here.
        ImageUploader.getInstance().deleteUserImage(mRemovedImageUuids);
    }

    /**
     * Builds the tagged string from the cache when it has items, otherwise from the children. Null
     * cached items and empty children add nothing; e.g. children [text "a", image "x", text ""]
     * give "a<img>x</img>".
     */
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        if (!Utils.emptyCollection(mCachedContent)) {
            for (ListItem item : mCachedContent) {
                if (item.content == null) {
                    sb.append("");
                    continue;
                }
                if (item.type == TYPE_IMAGE) {
                    sb.append(IMAGE_SPAN_TAG_START);
                    sb.append(item.content);
                    sb.append(IMAGE_SPAN_TAG_END);
                } else {
                    sb.append(item.content);
                }
            }
            return sb.toString();
        }
        int childCount = mContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                // The cast holds only because every child added by this class implements ItemView.
                ItemView itemView = (ItemView) mContainer.getChildAt(i);
                if (TextUtils.isEmpty(itemView.getContent())) {
                    sb.append("");
                } else {
                    if (itemView.getType() == TYPE_IMAGE) {
                        sb.append(IMAGE_SPAN_TAG_START);
                        sb.append(itemView.getContent());
                        sb.append(IMAGE_SPAN_TAG_END);
                    } else {
                        sb.append(itemView.getContent());
                    }
                }

            }
        }
        return sb.toString();
    }

    /**
     * Copies the file under a random name, starts its upload, then inserts an image child under
     * that name; an empty path does nothing.
     */
    public void addImage2CurrentPosition(String path, boolean deleteSrc) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String pictureName = FileUtil.generateRandomFileName(path);
        ImageUtil.ForUser.copyAsUserImage(path, pictureName, deleteSrc);
        ImageUploader.getInstance().uploadSavedUserImage(1, null, pictureName);
        addImage2CurrentPosition(pictureName);
    }

    /**
     * Chooses the child index for the image from the current edit text and cursor, inserting or
     * splitting edit texts so that text stays editable before and after the image. It then moves
     * focus to the child after the image and marks the content as changed.
     */
    private void addImage2CurrentPosition(String pictureName) {
        int insertPosition;
        // With no valid current edit text, an empty edit text is appended, and the image goes at
        // its index, which places it just before that empty text.
        if (mCurrentEditTextIndex < 0 || mCurrentEditTextIndex >= mContainer.getChildCount()) {
            addChild2Container(createEditText(""), null);
            insertPosition = mContainer.getChildCount() - 1;
        } else {
            MyEditText currentEditText = (MyEditText) mContainer.getChildAt(mCurrentEditTextIndex);
            // An empty edit text counts as having its cursor at the start, so the image goes
            // before it.
            if (TextUtils.isEmpty(currentEditText.getContent())) {
                mCurrentEditTextSelStart = 0;
            }
            if (mCurrentEditTextSelStart == 0) {
                insertPosition = mCurrentEditTextIndex;
            } else if (mCurrentEditTextSelStart == currentEditText.getContent().length()) {
                if (mCurrentEditTextIndex == mContainer.getChildCount() - 1) {
                    MyEditText editText = createEditText("");
                    editText.setText("");
                    addChild2Container(editText, null);
                    insertPosition = mContainer.getChildCount() - 1;
                } else {
                    ItemView itemView = (ItemView) mContainer.getChildAt(mCurrentEditTextIndex + 1);
                    // When the next child is already an image, an empty edit text is slipped in
                    // first so the new image does not sit right against it.
                    if (itemView.getType() == TYPE_IMAGE) {
                        MyEditText editText = createEditText("");
                        editText.setText("");
                        addChild2Container(mCurrentEditTextIndex + 1, editText);
                    }
                    // 在下一个位置插入图片
                    insertPosition = mCurrentEditTextIndex + 1;
                }
            } else {
                // Cursor in the middle: the text is split at the cursor, and the image goes
                // between the halves; e.g. "hello" with cursor 2 gives "he", image, "llo".
                String before = currentEditText.getText().toString();
                String after = before.substring(mCurrentEditTextSelStart);
                before = before.substring(0, mCurrentEditTextSelStart);
                currentEditText.setText(before);
                MyEditText editText = createEditText(after);
                if (mCurrentEditTextIndex == mContainer.getChildCount() - 1) {
                    addChild2Container(editText, null);
                } else {
                    addChild2Container(mCurrentEditTextIndex + 1, editText);
                }
                // 在下一个位置插入图片
                insertPosition = mCurrentEditTextIndex + 1;
            }
        }
        // 前一个是图片时，先插入一个空的 EditText 用于继续编辑
        if (insertPosition - 1 >= 0 && insertPosition - 1 < mContainer.getChildCount()) {
            ItemView currentEditText = (ItemView) mContainer.getChildAt(insertPosition - 1);
            if (currentEditText.getType() == TYPE_IMAGE) {
                addChild2Container(insertPosition, createEditText(""));
                insertPosition += 1;
            }
        }
        //  放置图片
        InnerBaseSimpleDraweeView imageView = new InnerBaseSimpleDraweeView(mContext, pictureName);
        addChild2Container(insertPosition, imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageUtil.displayImage(pictureName, imageView, imageView, null);

        // Points the current index at the child after the image, which is the following edit text
        // in each branch above, and puts its cursor at the start.
        mCurrentEditTextIndex = mContainer.indexOfChild(imageView) + 1;
        mCurrentEditTextSelEnd = 0;
        mCurrentEditTextSelStart = 0;
        View editText = mContainer.getChildAt(mCurrentEditTextIndex);
        if (editText instanceof MyEditText) {
            editText.requestFocus();
            ((MyEditText) editText).setSelection(0);
        }
        mIsContentChanged = true;
        //  最后一个子视图让底下多留一些空白
        View endView = mContainer.getChildAt(mContainer.getChildCount() - 1);
        LayoutParams params = (LayoutParams) endView.getLayoutParams();
        params.bottomMargin = ViewUtils.getPixels(100);
        endView.setLayoutParams(params);
        // 第一个子视图底下留一些空白
        View startView = mContainer.getChildAt(0);
        params = (LayoutParams) startView.getLayoutParams();
        params.bottomMargin = ViewUtils.getPixels(16);
        startView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded before children see the event, so the container click listener can compare
            // it with the last child's bottom.
            mTouchDownY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showInputMethod(MyEditText editText, int selection) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        if (editText.getText() == null) {
            editText.setSelection(0);
        } else {
            // Clamps the requested cursor to [0, length]; e.g. 500 on a 12-character text gives
            // 12.
            editText.setSelection(Math.max(0, Math.min(selection, editText.getText().length())));
        }
    }

    protected void onScroll() {
        // Resetting the touch Y makes the container click listener ignore a click that follows a
        // scroll.
        mTouchDownY = -1;
        // Index bounds are checked because the current index can be -1 or stale after children
        // were removed.
        if (mCurrentEditTextIndex < 0
                || mContainer.getChildCount() <= 0
                || mCurrentEditTextIndex >= mContainer.getChildCount()) {
            return;
        }
        View editText = mContainer.getChildAt(mCurrentEditTextIndex);
        if (editText != null && editText instanceof MyEditText) {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Splits tagged content into alternating text and image items. Text between tags becomes a
     * text item, and an empty text item is inserted between two images that have no text between
     * them and after a trailing image. E.g. "ab<img>x1y2</img><img>z9w8</img>" gives text "ab",
     * image "x1y2", text "", image "z9w8", text "".
     */
    private List<ListItem> formatContent(String content) {
        Logger.d(tag, "formatContent");
        List<ListItem> items = new ArrayList<>();
        if (content != null) {
            int prePosition = 0;
            int currentType = 0;
            Pattern pattern = Pattern.compile(REGULAR_EXPRESSION);
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                int position = matcher.start();
                if (prePosition < position) {
                    ListItem item = new ListItem();
                    item.type = TYPE_TEXT;
                    item.content = content.substring(prePosition, position);
                    items.add(item);
                    currentType = TYPE_TEXT;
                }
                String string = matcher.group();
                // Tags are 5 + 6 characters, so a match shorter than 14 characters, i.e. an image
                // name under three characters, is dropped; e.g. "<img>ab</img>" is 13 characters
                // long and vanishes.
                if (string.length() < IMAGE_SPAN_TAG_START.length() + IMAGE_SPAN_TAG_END.length() + 3) {
                    prePosition = matcher.end();
                    continue;
                }
                if (currentType == TYPE_IMAGE) {
                    ListItem item = new ListItem();
                    item.type = TYPE_TEXT;
                    item.content = "";
                    items.add(item);
                }
                prePosition = matcher.end();
                ListItem item = new ListItem();
                item.type = TYPE_IMAGE;
                item.content = string.substring(IMAGE_SPAN_TAG_START.length(), string.length() - IMAGE_SPAN_TAG_END.length());
                items.add(item);
                currentType = TYPE_IMAGE;
            }
            if (prePosition < content.length()) {
                ListItem item = new ListItem();
                item.type = TYPE_TEXT;
                item.content = content.substring(prePosition, content.length());
                items.add(item);
                currentType = TYPE_TEXT;
            }
            if (currentType == TYPE_IMAGE) {
                ListItem item = new ListItem();
                item.type = TYPE_TEXT;
                // Here prePosition equals the content length, so this adds an empty text item
                // after a trailing image.
                item.content = content.substring(prePosition, content.length());
                items.add(item);
            }
        }
        // Ensures the list is never empty and starts with a text item, so there is always
        // somewhere to type before the first image.
        if (items.size() == 0 || items.get(0).type == TYPE_IMAGE) {
            ListItem item = new ListItem();
            item.type = TYPE_TEXT;
            item.content = "";
            items.add(0, item);
        }
        return items;
    }

    /**
     * Runs before the edit text handles the delete key, so it sees the cursor position before the
     * deletion. It acts only when the cursor is at position 0 with no selection, and then asks for
     * confirmation if the previous child is an image.
     */
    private void onDelKeyPressed() {
        if (mCurrentEditTextIndex < 0 || mCurrentEditTextIndex >= mContainer.getChildCount()) {
            return;
        }
        if (TextUtils.isEmpty(((ItemView) mContainer.getChildAt(mCurrentEditTextIndex)).getContent())) {
            // An empty edit text counts as having its cursor at 0.
            mCurrentEditTextSelStart = mCurrentEditTextSelEnd = 0;
        }
        if (mCurrentEditTextSelStart != 0 || mCurrentEditTextSelStart != mCurrentEditTextSelEnd) {
            return;
        }
        int previousEditTextIndex = mCurrentEditTextIndex - 1;
        // For index 0 this reads index -1, for which ViewGroup.getChildAt returns null, so neither
        // instanceof check matches and nothing happens.
        View previousView = mContainer.getChildAt(previousEditTextIndex);
        if (previousView instanceof MyEditText) {
            return;
        }
        if (previousView instanceof InnerBaseSimpleDraweeView) {
            showDialog();
        }
    }

    private void showDialog() {
        // A single dialog is created lazily and reused; its tip text asks the user to confirm
        // deleting the image.
        if (mDialog == null) {
            mDialog = new CommonDialog(mContext);
            mDialog.setHasTitleBar(false);
            mDialog.setTip("确认删除图片？");
            mDialog.setConfirmButtonClickListener(mDialogConfirmListener);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }

    /**
     * Removes the image before the current edit text, and then, if an edit text now precedes the
     * current one, merges it in. E.g. [text "ab", image, text "cd"] with current index 2 becomes
     * [text "abcd"] with current index 0.
     */
    private CommonDialog.OnClickListener mDialogConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object value) {
            mIsContentChanged = true;
            int previousEditTextIndex = mCurrentEditTextIndex - 1;

            // removeChildView records the image name for save().
            removeChildView(previousEditTextIndex, true);
            --mCurrentEditTextIndex;

            previousEditTextIndex -= 1;
            if (previousEditTextIndex >= 0
                    && previousEditTextIndex < mContainer.getChildCount()
                    && mContainer.getChildAt(previousEditTextIndex) instanceof MyEditText) {
                MyEditText view = (MyEditText) mContainer.getChildAt(previousEditTextIndex);
                ((MyEditText) mContainer.getChildAt(mCurrentEditTextIndex)).getText().insert(0, view.getContent());
                removeChildView(previousEditTextIndex, true);
                --mCurrentEditTextIndex;
            }
        }
    };

    private void addChild2Container(int position, View view) {
        addChild2Container(position, view, null);
    }

    /**
     * Appends a child: the previous last child drops to a 4dp bottom margin, and the new child
     * gets 16dp sides and bottom, plus a 16dp top when it is the first child. The params passed in
     * are modified in place.
     */
    private void addChild2Container(View view, LayoutParams params) {
        if (mContainer.getChildCount() > 0) {
            View lastChild = mContainer.getChildAt(mContainer.getChildCount() - 1);
            LayoutParams lastChildParams = (LayoutParams) lastChild.getLayoutParams();
            lastChildParams.bottomMargin = ViewUtils.getPixels(4);
            lastChild.setLayoutParams(lastChildParams);
        }
        if (params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = ViewUtils.getPixels(16);
        params.rightMargin = ViewUtils.getPixels(16);
        params.bottomMargin = ViewUtils.getPixels(16);
        if (mContainer.getChildCount() == 0) {
            params.topMargin = ViewUtils.getPixels(16);
        }
        mContainer.addView(view, params);
    }

    /**
     * Inserts at a position from 0 to the child count; other positions are ignored silently.
     * Margins are adjusted so only the first child has a 16dp top margin and the last child a 16dp
     * bottom margin, while inner children get 4dp.
     */
    private void addChild2Container(int position, View view, LayoutParams params) {
        if (position < 0 || position > mContainer.getChildCount()) {
            return;
        }
        if (params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = ViewUtils.getPixels(16);
        params.rightMargin = ViewUtils.getPixels(16);
        if (position == 0) {
            if (mContainer.getChildCount() == 0) {
                // An empty container at position 0 is handled by the append form with fresh
                // params.
                addChild2Container(view, null);
                return;
            } else {
                View child = mContainer.getChildAt(0);
                LayoutParams childParams = (LayoutParams) child.getLayoutParams();
                childParams.topMargin = 0;
                child.setLayoutParams(childParams);
                params.bottomMargin = ViewUtils.getPixels(4);
                params.topMargin = ViewUtils.getPixels(16);
            }
        } else if (position == mContainer.getChildCount()) {
            View lastChild = mContainer.getChildAt(mContainer.getChildCount() - 1);
            LayoutParams lastChildParams = (LayoutParams) lastChild.getLayoutParams();
            lastChildParams.bottomMargin = ViewUtils.getPixels(4);
            lastChild.setLayoutParams(lastChildParams);
            params.bottomMargin = ViewUtils.getPixels(16);
        } else {
            params.bottomMargin = ViewUtils.getPixels(4);
        }
        mContainer.addView(view, position, params);
    }

    /**
     * Every removed image name is recorded for save(); a re-render takes back those it shows again.
     * With updateMargin, the new first child gets its 16dp top margin back and the new last child
     * its 16dp bottom margin.
     */
    private void removeChildView(int childIndex, boolean updateMargin) {
        ItemView view = (ItemView) mContainer.getChildAt(childIndex);
        mContainer.removeViewAt(childIndex);

        // Recycles the child before the removed image is recorded.
        view.recycle();
        // 只记录被移除的图片
        if (view.getType() == TYPE_IMAGE && view.getContent() != null) {
            mRemovedImageUuids.add(view.getContent().toString());
        }

        // Margins are left as they are when the caller rebuilds everything or the container is now
        // empty.
        if (!updateMargin || mContainer.getChildCount() <= 0) {
            return;
        }
        if (childIndex == 0) {
            View child = mContainer.getChildAt(0);
            LayoutParams childParams = (LayoutParams) child.getLayoutParams();
            childParams.topMargin = ViewUtils.getPixels(16);
            child.setLayoutParams(childParams);
        } else if (childIndex == mContainer.getChildCount()) {
            View editText = mContainer.getChildAt(mContainer.getChildCount() - 1);
            LayoutParams params = (LayoutParams) editText.getLayoutParams();
            params.bottomMargin = ViewUtils.getPixels(16);
            editText.setLayoutParams(params);
        }
    }

    /**
     * Hides the keyboard and clears the current index, so an image inserted next is appended at
     * the end; then passes the image name to the listener.
     */
    private void onImageClicked(InnerBaseSimpleDraweeView draweeView) {
        Logger.d(tag, "onImageClicked");
        View editText;
        if (mCurrentEditTextIndex >= 0 && mCurrentEditTextIndex < mContainer.getChildCount()) {
            editText = mContainer.getChildAt(mCurrentEditTextIndex);
            editText.clearFocus();
            editText = mContainer.getChildAt(mCurrentEditTextIndex);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        mCurrentEditTextIndex = -1;
        if (mEventListener != null && draweeView.getContent() != null) {
            mEventListener.onImageClicked(draweeView.getContent().toString());
        }
    }

    /**
     * The setText here is the first text change the new MyEditText sees, which its justCreated
     * flag ignores, so building views does not mark the content as changed.
     */
    private MyEditText createEditText(CharSequence text) {
        MyEditText editText = new MyEditText(mContext);
        editText.setBackgroundColor(0);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setTextColor(mContext.getResources().getColor(R.color.common_black));
        editText.setPadding(0, 0, 0, 0);
        editText.setLineSpacing(ViewUtils.getPixels(2), 1.0f);
        editText.setText(text);
        return editText;
    }

    /**
     * Removes every child without recording removed image names and without touching the cache or
     * the current index.
     */
    public void clear() {
        while (mContainer.getChildCount() > 0) {
            ItemView view = (ItemView) mContainer.getChildAt(0);
            mContainer.removeViewAt(0);
            if (view != null) {
                view.recycle();
            }
        }
    }

    /**
     * The common view of each child: text or image name as content, plus its TYPE_ constant.
     */
    private interface ItemView {
        CharSequence getContent();

        void appendContent(CharSequence content);

        void recycle();

        int getType();
    }

    /**
     * One parsed piece of content: type is TYPE_TEXT or TYPE_IMAGE, and content is either the text
     * or the image name without tags.
     */
    private class ListItem {
        private int type;
        private String content;

        @Override
        public String toString() {
            return type + ", " + content;
        }
    }

    /**
     * An edit text that reports its focus, selection and delete key presses into the outer view's
     * shared fields.
     */
    private class MyEditText extends EditText implements ItemView, TextWatcher {
        /**
         * Swallows the first text change, the one from createEditText's setText.
         */
        private boolean justCreated = true;

        public MyEditText(Context context) {
            super(context);
            addTextChangedListener(this);
            // When editing is off, the edit text cannot take focus, so it never becomes the
            // current edit text.
            if (!mEditable) {
                setFocusable(false);
                setFocusableInTouchMode(false);
            }
        }

        @Override
        public int getType() {
            return TYPE_TEXT;
        }

        @Override
        public CharSequence getContent() {
            return getText();
        }

        @Override
        public void appendContent(CharSequence content) {
            append(content);
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            // Any edit text's selection change, not only the focused one's, overwrites the shared
            // cursor fields.
            mCurrentEditTextSelStart = selStart;
            mCurrentEditTextSelEnd = selEnd;
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            Logger.d(tag, "onFocusChanged: " + focused);
            if (focused) {
                // indexOfChild gives -1 when this view is not in the container.
                mCurrentEditTextIndex = mContainer.indexOfChild(this);
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                onDelKeyPressed();
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (justCreated) {
                justCreated = false;
                return;
            }
            // Every later edit, including the text merge after an image is deleted, marks the
            // content as changed.
            mIsContentChanged = true;
        }

        @Override
        public void recycle() {

        }
    }

    /**
     * An image child holding its image name; it starts at a 1.5 aspect ratio and is resized once
     * the bitmap loads. Clicks go to onImageClicked unless mMoved is set.
     */
    private class InnerBaseSimpleDraweeView extends BaseSimpleDraweeView implements ItemView, View.OnClickListener, View.OnLongClickListener, ImageUtil.Callback {
        private final String mUuidName;
        private boolean mMoved = false;

        public InnerBaseSimpleDraweeView(Context context, String uuidName) {
            super(context);
            mUuidName = uuidName;
            GenericDraweeHierarchy hierarchy = ImageUtil.createDraweeHierarchyOfCommonProperties(getResources(), false, false);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            setHierarchy(hierarchy);
            setAspectRatio(1.5f);
            setBackgroundColor(0);
            setOnClickListener(this);
        }

        @Override
        public int getType() {
            return TYPE_IMAGE;
        }

        @Override
        public CharSequence getContent() {
            return mUuidName;
        }

        @Override
        public void appendContent(CharSequence content) {

        }

        @Override
        public void recycle() {

        }

        @Override
        public void onClick(View v) {
            Logger.d(tag, "onClick");
            // mMoved keeps its initial false in this class, so every click is forwarded.
            if (!mMoved) {
                onImageClicked(this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        /**
         * Resizes the view on the UI thread once the bitmap is known. A bitmap up to 280px wide is
         * shown at its pixel size; a wider one fills the row with its aspect ratio kept, e.g.
         * 1200x800 with mChildMaxWidth 984 gives a height of 984 * 800 / 1200 = 656.
         */
        @Override
        public void onSuccess(Object obj, final Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            if (width > 0 && height > 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = getLayoutParams();
                        if (width <= 280) {
                            params.width = width;
                            params.height = height;
                            setLayoutParams(params);
                        } else {
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = (int) ((float) (mChildMaxWidth * height) / width);
                            setLayoutParams(params);
                        }
                    }
                });

            }
        }

        @Override
        public void onFail(Object obj) {

        }
    }

    /**
     * Receives the name of the image the user tapped.
     */
    public interface EventListener {
        void onImageClicked(String uuidName);
    }
}
