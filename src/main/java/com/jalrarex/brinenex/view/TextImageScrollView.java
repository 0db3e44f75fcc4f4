/*
 * Edits a document that mixes text and images, shown as a vertical LinearLayout of EditText
 * editors and image views inside a pull-to-refresh scroll view. Content is exchanged as one string
 * in which each image URL is wrapped in <img>…</img>. setContent splits that string into pending
 * segments, which become views only after the container's first global layout, and getContent
 * serializes either those pending segments or the live children. Editors write their focus index
 * and selection into shared fields, which insertImage, handleBackspace and the delete dialog read
 * to decide where an image goes or which image to remove. Children removed through removeEditorAt
 * leave their text or URL in a list that flushRemovedTexts hands to the image cache manager.
 */
package com.jalrarex.brinenex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.manager.ImageCacheManager;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Along the paths shown, formatContent and insertImage keep a text editor as the first child and
 * put an empty editor between any two neighbouring images, so the user always has a text field to
 * type into.
 */
public class TextImageScrollView extends PullToRefreshScrollView {

    private static final String TAG = TextImageScrollView.class.getSimpleName();

    /**
     * Kept from construction and used for inflation, system services and creating every child
     * view.
     */
    private Context context;

    /**
     * Holds only Item children (TextEditor or ImageItem); getContent and the removal code cast
     * every child to Item.
     */
    LinearLayout container;

    /**
     * Set by insertImage and by any editor text change after the editor's first one; nothing shown
     * resets it.
     */
    boolean contentChanged = false;

    /**
     * Container index of the editor that last gained focus, or -1 initially and after an image
     * tap; it is not updated when children shift unless code sets it again.
     */
    int focusedIndex = -1;

    /**
     * Last selection start reported by any editor; insertImage and handleBackspace treat 0 as the
     * cursor being at the start of the focused editor.
     */
    private int selectionStart = -1;

    private int selectionEnd = -1;

    /**
     * Incremented by the layout listener, which removes itself after its first call, so in
     * practice this is 0 before the first layout and 1 after; rebuildViews does nothing while it
     * is 0.
     */
    int initialized = 0;

    /**
     * Y of the latest ACTION_DOWN, reset to -1 by j().
     */
    float touchY = -1;

    /**
     * Receives readText() of each child removed through removeEditorAt: the URL for an image, the
     * typed text for an editor.
     */
    private final List<String> removedTexts = new ArrayList<String>();

    /**
     * When false, new editors are not focusable and a tap on the container only calls j().
     */
    private boolean editable = true;

    /**
     * Common view of container children: type 1 is a text editor, type 2 an image, and readText
     * returns the editor text or the image URL.
     */
    interface Item {

        int getType();

        CharSequence readText();

        void addText(CharSequence text);

        void clear();

    }

    private ContentListener eventListener;

    /**
     * Created on first use and reused for every later delete prompt.
     */
    private ConfirmDialog deleteDialog;

    public TextImageScrollView(Context context) {
        super(context);
        // Skipped in the layout editor preview, so no layout is inflated and container stays null
        // there.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public TextImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        // Inflates the layout into this view, then registers the one-shot layout listener that
        // builds the first views and the container tap handler.
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.text_image_scroll_view_layout, this, true);
        this.container = (LinearLayout) findViewById(R.id.text_image_view_container);
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        this.container.setOnClickListener(clickListener);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEventListener(ContentListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Null or empty input becomes "". Segments are appended to any still pending rather than
     * replacing them; if the first layout has passed they are turned into views right away. The
     * return value is the re-serialized content, e.g. "<img>ab</img>" comes back as "" because
     * tags whose URL is under three characters are dropped.
     */
    public String setContent(String content) {
        content = StringUtils.isEmpty((CharSequence) content) ? "" : content;
        this.segments.addAll(formatContent(content));
        rebuildViews();

        return getContent();
    }

    /**
     * 根据 segments 重建视图
     */
    final void rebuildViews() {
        // Does nothing before the first layout; the layout listener calls this again once the
        // container exists.
        if (this.initialized > 0
                && !ListUtils.isEmpty(segments)) {
            // 移除所有视图
            while (this.container.getChildCount() > 0) {
                // Removal without margin changes since every child goes; each removed child's text
                // still lands in removedTexts.
                this.removeEditorAt(0, false);
            }

            for (int i = 0, cnt = this.segments.size(); i < cnt; i++) {
                Segment segment = segments.get(i);
                if (segment.type == 1) {
                    if (segment.text == null) {
                        // A null text becomes "" so the editor starts empty.
                        segment.text = "";
                    }
                    TextEditor tmp = createEditor(segment.text);
                    tmp.requestFocus();
                    appendView(tmp, null);
                }
                else if (segment.type == 2) {
                    ImageItem imageItem = new ImageItem(context, segment.text);
                    // Shown again, so it is kept though the clearing above recorded it as removed.
                    this.removedTexts.remove(segment.text);
                    // Images span the full width; their height follows from the aspect ratio set
                    // in ImageItem.
                    appendView(imageItem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    ImageLoader.load(segment.text, imageItem, imageItem, null);
                }
            }

            if (this.container.getChildCount() > 0) {
                // Restores the 16dp top margin on the first child after the rebuild.
                View firstChild = this.container.getChildAt(0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstChild.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dpToPx(16f);
                firstChild.setLayoutParams(layoutParams);
            }

            // 清空所有块
            this.segments.clear();
        }
    }

    /**
     * Passes the whole list; it is not cleared here, so a second call passes the same entries
     * again.
     */
    public void flushRemovedTexts() {
        ImageCacheManager.getInstance().removeImages(this.removedTexts);
    }

    /**
     * Reads the pending segments while they exist (before the first layout), otherwise walks the
     * children in order. Example: children [editor "hi", image "u.png", editor ""] give
     * "hi<img>u.png</img>".
     */
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        String content;
        if (!ListUtils.isEmpty(this.segments)) {
            for (Segment segment : this.segments) {
                if (segment.text == null) {
                    // A segment without text contributes nothing.
                    sb.append("");
                    continue;
                }

                if (segment.type == 2) {
                    sb.append("<img>").append(segment.text).append("</img>");
                }
                else {
                    sb.append(segment.text);
                }
            }

            content = sb.toString();
        }
        else {
            int cnt = this.container.getChildCount();
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    // Safe cast only because every child added by this class implements Item.
                    Item item = (Item) this.container.getChildAt(i);

                    // Empty children contribute nothing, so blank separator editors disappear from
                    // the output.
                    if (TextUtils.isEmpty(item.readText())) {
                        sb.append("");
                    }
                    else if (item.getType() == 2) {
                        sb.append("<img>").append(item.readText()).append("</img>");
                    }
                    else {
                        sb.append(item.readText());
                    }
                }
            }

            content = sb.toString();
        }

        return content;
    }

    public void insertText(String filename, boolean isFromAlbum) {
        // An empty filename is ignored. Otherwise the file name is turned into an image URI,
        // registered in the local image cache with its album flag and with the cache manager, and
        // inserted as an image.
        if (!TextUtils.isEmpty(filename)) {
            String imageUrl = FileUtil.buildImageUri(filename);
            ImageLoader.LocalImageCache.put(filename, imageUrl, isFromAlbum);
            ImageCacheManager.getInstance().addImage(1, null, imageUrl);
            insertImage(imageUrl);
        }
    }

    private void insertImage(String filename) {
        // Chooses importIndex, the container position for the new image, from the focused editor
        // and the last reported cursor position.
        int importIndex = -1;
        // 如果当前有焦点，插入到焦点之后
        // 如果没有焦点插入到最后一个上下文之后
        // 先保存焦点 view 的位置，这样可以在插入图片之后进行还原
        if (this.focusedIndex >= 0
                && this.focusedIndex < this.container.getChildCount()) {
            // The child at focusedIndex is taken to be an editor, as focusedIndex is only set by
            // editors, by insertImage to the child after an image, or to -1.
            TextEditor editor = (TextEditor) this.container.getChildAt(focusedIndex);

            if (TextUtils.isEmpty(editor.readText())) {
                // An empty editor is handled like a cursor at its start, so the image goes before
                // it.
                this.selectionStart = 0;
            }

            switch (this.selectionStart) {
                case 0:
                    // 光标在编辑框起始位置
                    // 则直接在其位置插入可以了
                    importIndex = focusedIndex;
                    break;

                default:
                    // Cursor at the end: the image must go after the focused editor.
                    if (this.selectionStart == editor.readText().length()) {
                        // 光标在末尾
                        // 需要另起一行
                        // 如果光标是在最后一行，直接追加一个空编辑框
                        if (this.focusedIndex == this.container.getChildCount() - 1) {
                            // Appending an empty editor and targeting its index places the image
                            // between the focused text and that new editor.
                            TextEditor separator = createEditor("");
                            separator.setText("");
                            appendView(separator, null);
                            importIndex = this.container.getChildCount() - 1;
                        }
                        else {
                            Item item = (Item) this.container.getChildAt(this.focusedIndex + 1);
                            // If an image already follows, an empty editor goes in first; the new
                            // image then lands at focusedIndex + 1, ahead of that editor, which
                            // keeps the two images apart.
                            if (item.getType() == 2) {
                                TextEditor separator = createEditor("");
                                separator.setText("");
                                insertView(this.focusedIndex + 1, separator);
                            }
                            importIndex = this.focusedIndex + 1;
                        }
                    }
                    else {
                        //截断当前文字切为两半, 并把后一半作为单独的段插入到当前文字下面
                        String focusedStr = editor.getText().toString();
                        String latterStr = focusedStr.substring(this.selectionStart);

                        // 截取之前的文字
                        editor.setText(focusedStr.substring(0, this.selectionStart));

                        // 后面的部分作为新的编辑框插入到中间
                        TextEditor latterSegment = createEditor(latterStr);

                        if (this.focusedIndex == this.container.getChildCount() - 1) {
                            // 最后一个 View 直接追加
                            appendView(latterSegment, null);
                        }
                        else {
                            // 插入到正中间
                            insertView(this.focusedIndex + 1, latterSegment);
                        }

                        importIndex = this.focusedIndex + 1;
                    }
                    break;
            }
        }
        else {
            // No valid focus: an empty editor is appended and the image is placed at its index,
            // just before it at the end.
            TextEditor editor = createEditor("");
            appendView(editor, null);
            importIndex = this.container.getChildCount() - 1;
        }

        // If the child just before the target is an image, an empty editor is inserted first and
        // the index advances. Example: children [editor, image] with no focus become [editor,
        // image, editor, new image, editor].
        if (importIndex - 1 >= 0 && importIndex - 1 < container.getChildCount()) {
            Item item = (Item)this.container.getChildAt(importIndex - 1);
            if (item.getType() == 2) {
                insertView(importIndex, createEditor(""));
                importIndex ++;
            }
        }

        // 创建图片控件
        ImageItem imageItem = new ImageItem(context, filename);
        // insertViewAt returns without adding if importIndex is outside 0..childCount.
        insertViewAt(importIndex, imageItem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageLoader.load(filename, imageItem, imageItem, null);

        // Focus moves to the child after the new image, an editor on every path above, with the
        // cursor and saved selection at 0.
        this.focusedIndex = this.container.indexOfChild(imageItem) + 1;
        this.selectionEnd = 0;
        this.selectionStart = 0;

        View focusedView = container.getChildAt(this.focusedIndex);

        if (focusedView instanceof TextEditor) {
            focusedView.requestFocus();
            ((TextEditor) focusedView).setSelection(0);
        }

        // Reached on every insertion path, so any added image marks the content as changed.
        this.contentChanged = true;

        // The last child gets the 16dp bottom margin that closes the list.
        View leastChild = container.getChildAt(container.getChildCount() - 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leastChild.getLayoutParams();
        layoutParams.bottomMargin = DensityUtil.dpToPx(16f);
        leastChild.setLayoutParams(layoutParams);

        View firstChild = container.getChildAt(0);
        layoutParams = (LinearLayout.LayoutParams) firstChild.getLayoutParams();
        layoutParams.bottomMargin = DensityUtil.dpToPx(16f);
        firstChild.setLayoutParams(layoutParams);
    }

    /**
     * 记录按下时的 Y 坐标
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down position is stored; every event is still passed on unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 对指定编辑框显示输入法并定位光标
     */
    private void focusEditor(TextEditor editor, int index) {
        // Requests focus and asks the input method to show the keyboard for this editor.
        editor.requestFocus();
        InputMethodManager manager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);

        if (editor.getText() == null) {
            editor.setSelection(0);
        }
        else {
            // Clamps the cursor to 0..length, e.g. index 10 on "abc" gives 3.
            editor.setSelection(Math.max(0, Math.min(index, editor.getText().length())));
        }
    }

    /**
     * 重置触摸坐标，收起键盘
     */
    @Override
    protected void j() {
        // 应该重置一下 touch 坐标
        this.touchY = -1;

        // 收起键盘，清空焦点
        if (this.focusedIndex >= 0
                && this.container.getChildCount() > 0
                && this.focusedIndex < this.container.getChildCount()) {
            View view = this.container.getChildAt(this.focusedIndex);

            if (view != null
                    && view instanceof TextEditor) {
                TextEditor otherEditor = (TextEditor) view;
                otherEditor.clearFocus();
                InputMethodManager manager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(otherEditor.getWindowToken(), 0);
            }
        }
    }

    /**
     * 创建文本编辑框
     */
    private TextEditor createEditor(CharSequence text) {
        // 初始化编辑框
        final int viewPadding = 0;
        // Editors are transparent, 14sp, unpadded, with 2dp of extra line spacing. setText runs
        // after the editor's text watcher is attached, so that first change is the one its
        // ignoreChange flag swallows.
        TextEditor editor = new TextEditor(this.context);
        editor.setBackgroundColor(Color.TRANSPARENT);
        editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editor.setTextColor(this.context.getResources().getColor(R.color.common_black));
        editor.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
        editor.setLineSpacing(DensityUtil.dpToPx(2f), 1);
        editor.setText(text);
        return editor;
    }

    /**
     * Parsed content waiting for the views to be built; filled by setContent and emptied by
     * rebuildViews.
     */
    private final List<Segment> segments = new ArrayList<Segment>();

    /**
     * One piece of parsed content: type 1 holds plain text, type 2 holds an image URL without its
     * tags.
     */
    private class Segment {
        private int type;
        private String text;

        @Override
        public String toString() {
            return this.type + ", " + this.text;
        }
    }

    /**
     * Splits content into alternating text and image segments, e.g.
     * "a<img>u1.png</img><img>u2.png</img>" gives text "a", image "u1.png", text "", image
     * "u2.png", text "".
     */
    private List<Segment> formatContent(String content) {
        Logger.debug(TAG, "formatContent");
        List<Segment> results = new ArrayList<Segment>();

        if (content != null) {
            // The non-greedy match pairs each <img> with the nearest </img>; since '.' does not
            // match line terminators, a tag with a line break inside stays in the text.
            Pattern pattern = Pattern.compile("<img>.*?</img>");
            final Matcher matcher = pattern.matcher(content);

            int lastEndIndex = 0;
            Segment segment;
            String group;
            int lastClipType = 0;
            int imageStartTagLen = "<img>".length();
            int imageEndTagLen = "</img>".length();
            // This is the length of the pattern source, 14 characters, so a match shorter than
            // that (an URL under three characters, including an empty tag) is skipped below.
            int imageTagLen = "<img>.*?</img>".length();
            while (matcher.find()) {
                int start = matcher.start();
                // Any text between the previous match and this tag becomes a text segment first.
                if (lastEndIndex < start) {
                    segment = new Segment();
                    segment.type = 1;
                    segment.text = content.substring(lastEndIndex, start);
                    results.add(segment);
                    lastClipType = 1;
                }

                group = matcher.group();
                if (group.length() < imageTagLen) {
                    // A skipped tag is dropped from the output, and lastClipType is left as it
                    // was.
                    lastEndIndex = matcher.end();
                    continue;
                }

                // 连续两张图片之间插入空文本块
                if (lastClipType == 2) {
                    segment = new Segment();
                    segment.type = 1;
                    segment.text = "";
                    results.add(segment);
                }

                lastEndIndex = matcher.end();
                segment = new Segment();
                segment.type = 2;
                // Strips "<img>" and "</img>" to keep just the URL.
                segment.text = group.substring(imageStartTagLen, group.length() - imageEndTagLen);
                results.add(segment);
                lastClipType = 2;
            }

            // Text after the last tag becomes the final text segment.
            if (lastEndIndex < content.length()) {
                segment = new Segment();
                segment.type = 1;
                segment.text = content.substring(lastEndIndex, content.length());
                results.add(segment);
                lastClipType = 1;
            }

            // 以图片结尾时插入空文本块，便于继续编辑
            if (lastClipType == 2) {
                segment = new Segment();
                segment.type = 1;
                // lastEndIndex already equals content.length() here, so this substring is always
                // "".
                segment.text = content.substring(lastEndIndex, content.length());
                results.add(segment);
            }
        }

        // 第一个总是文本块
        if (results.size() == 0 || results.get(0).type == 2) {
            // Empty input ends up as a single empty text segment, so an editor always exists.
            Segment segment = new Segment();
            segment.type = 1;
            segment.text = "";
            results.add(0, segment);
        }

        return results;
    }

    /**
     * Called from onKeyDown before the editor handles the delete, so the selection fields still
     * describe the cursor before deletion.
     */
    private void handleBackspace() {
        if (focusedIndex >= 0
                && focusedIndex < this.container.getChildCount()) {
            Item item = (Item) this.container.getChildAt(focusedIndex);
            if (TextUtils.isEmpty(item.readText())) {
                // An empty editor counts as a cursor at its start.
                this.selectionEnd = 0;
                this.selectionStart = 0;
            }

            if (this.selectionStart == 0 && this.selectionStart == this.selectionEnd) {
                // 光标位于编辑框开头
                int preIndex = focusedIndex - 1;
                // For the first child preIndex is -1, getChildAt returns null, and no prompt
                // appears.
                View preView = this.container.getChildAt(preIndex);
                if (!(preView instanceof TextEditor) && preView instanceof ImageItem) {
                    // 弹确认层删除
                    showDeleteDialog();
                }
            }
        }
    }

    private void showDeleteDialog() {
        // The dialog is built once without a cancel button and ignores taps outside it.
        if (this.deleteDialog == null) {
            this.deleteDialog = new ConfirmDialog(context);
            this.deleteDialog.setShowCancel(false);
            this.deleteDialog.setMessage("确认删除图片？");
            this.deleteDialog.setListener(dialogListener);
            this.deleteDialog.setCanceledOnTouchOutside(false);
        }
        this.deleteDialog.show();
    }

    /**
     * A confirmed delete removes the image before the focused editor and merges the two editors
     * around it.
     */
    private ConfirmDialog.ChatListHelperListener dialogListener = new ConfirmDialog.ChatListHelperListener() {
        @Override
        public void onClick(Dialog dialog, boolean isSure) {
            dialog.dismiss();
            if (isSure) {
                // The image sits at focusedIndex - 1, between the editor before it (pre) and the
                // focused editor (middle). Both lookups return null when out of range. Without
                // middle the merge ends; without pre the image is first and is simply removed.
                TextEditor pre = (TextEditor) container.getChildAt(focusedIndex - 2);
                TextEditor middle = (TextEditor) container.getChildAt(focusedIndex);
                if (middle == null) {
                    return;
                }
                if (pre == null) {
                    removeEditorAt(focusedIndex - 1, true);
                    focusedIndex = container.indexOfChild(middle);
                    middle.requestFocus();
                    middle.setSelection(0);
                    return;
                }

                // 移除图片
                removeEditorAt(focusedIndex - 1, true);

                // 将 middle 的文本合并到 pre
                CharSequence chars = middle.getText();
                removeEditorAt(focusedIndex - 1, true);
                // Example: pre "ab" and middle "cd" give "abcd".
                pre.setText(pre.getText().append(chars));

                pre.requestFocus();
                // Places the cursor at the join, 4 - 2 = 2 in the example above.
                pre.setSelection(pre.getText().length() - chars.length());
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs once: the listener removes itself, so initialized reaches 1 and later layouts
            // never rebuild.
            initialized++;

            // 移除当前监听事件
            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (initialized == 1) {
                // 恢复内容
                if (segments.size() > 0) {
                    // Content set before layout is built now; otherwise a single empty editor
                    // starts the document.
                    rebuildViews();
                }
                else {
                    TextEditor textEditor = createEditor("");
                    appendView(textEditor, null);
                }
            }
        }
    };

    private void insertView(int position, View view) {
        // Inserts with default full-width, wrap-height parameters.
        insertViewAt(position, view, null);
    }

    private void appendView(View view, LinearLayout.LayoutParams lp) {
        // 如果之前已经有元素了，需要调整最后一个元素的 margin
        if (this.container.getChildCount() > 0) {
            View last = this.container.getChildAt(this.container.getChildCount() - 1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) last.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dpToPx(4f);
            last.setLayoutParams(layoutParams);
        }

        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // Every child gets 16dp side margins and, as the new last child, a 16dp bottom margin; the
        // first child also gets a 16dp top margin. A passed lp object is changed in place.
        lp.leftMargin = DensityUtil.dpToPx(16f);
        lp.rightMargin = DensityUtil.dpToPx(16f);
        lp.bottomMargin = DensityUtil.dpToPx(16f);

        if (this.container.getChildCount() == 0) {
            lp.topMargin = DensityUtil.dpToPx(16f);
        }
        this.container.addView(view, lp);
    }

    private void insertViewAt(int position, View view, LinearLayout.LayoutParams lp) {
        // Positions outside 0..childCount are silently ignored.
        if (position < 0
                || position > this.container.getChildCount()) {
            return;
        }

        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        lp.leftMargin = DensityUtil.dpToPx(16f);
        lp.rightMargin = DensityUtil.dpToPx(16f);

        // 修改相邻元素
        if (position == 0) {
            // 插入到首部，相应更改其它元素位置
            if (this.container.getChildCount() == 0) {
                // Inserting into an empty container is an append; the lp prepared above is not
                // used on this path.
                appendView(view, null);
                return;
            }

            View firstPre = this.container.getChildAt(0);
            LinearLayout.LayoutParams firstLayoutParams = (LinearLayout.LayoutParams) firstPre.getLayoutParams();
            // The old first child loses its top margin, which the new first child takes over.
            firstLayoutParams.topMargin = 0;
            firstPre.setLayoutParams(firstLayoutParams);

            lp.bottomMargin = DensityUtil.dpToPx(4f);
            lp.topMargin = DensityUtil.dpToPx(16f);
        }
        else if (position == this.container.getChildCount()) {
            // 插入到末尾
            View preLast = this.container.getChildAt(this.container.getChildCount() - 1);
            LinearLayout.LayoutParams preLayoutParams = (LinearLayout.LayoutParams) preLast.getLayoutParams();
            // The old last child gets the 4dp gap and the new view takes the 16dp closing margin.
            preLayoutParams.bottomMargin = DensityUtil.dpToPx(4f);
            preLast.setLayoutParams(preLayoutParams);

            lp.bottomMargin = DensityUtil.dpToPx(16f);
        }
        else {
            // 插入到所有元素中间, 不用对其它元素做更改
            lp.bottomMargin = DensityUtil.dpToPx(4f);
        }

        this.container.addView(view, position, lp);
    }

    private void removeEditorAt(int position, boolean adjustMargin) {
        // 移除元素
        Item item = (Item) container.getChildAt(position);
        // The child's text is read after it has been detached and cleared; neither Item shown
        // changes its text in clear().
        container.removeViewAt(position);
        item.clear();
        CharSequence charSequence = item.readText();
        if (charSequence != null) {
            this.removedTexts.add(item.readText().toString());
        }

        // Margins are only patched when asked and when children remain.
        if (adjustMargin && container.getChildCount() > 0) {
            if (position == 0) {
                View firstPre = this.container.getChildAt(0);
                LinearLayout.LayoutParams firstLayoutParams = (LinearLayout.LayoutParams) firstPre.getLayoutParams();
                firstLayoutParams.topMargin = DensityUtil.dpToPx(16f);
                firstPre.setLayoutParams(firstLayoutParams);
            }
            else if (position == this.container.getChildCount()) {
                // 移除的是末尾元素
                View preLast = this.container.getChildAt(this.container.getChildCount() - 1);
                LinearLayout.LayoutParams preLayoutParams = (LinearLayout.LayoutParams) preLast.getLayoutParams();
                preLayoutParams.bottomMargin = DensityUtil.dpToPx(16f);
                preLast.setLayoutParams(preLayoutParams);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 尝试为最后一个元素获得焦点
            if (editable) {
                // On an empty container this is -1 and the tap falls through to j().
                int lastIndex = container.getChildCount() - 1;
                if (lastIndex >= 0 && lastIndex < container.getChildCount()) {
                    View lastView = container.getChildAt(lastIndex);
                    if (lastView instanceof TextEditor) {
                        TextEditor lastEditor = (TextEditor) lastView;
                        lastEditor.requestFocus();
                        // Focuses the last editor with the cursor at its end and shows the
                        // keyboard.
                        focusEditor(lastEditor, lastEditor.getText().length());
                    }
                    else {
                        // 最后一个不是编辑框
                        TextEditor separator = createEditor("");
                        appendView(separator, null);
                        separator.requestFocus();
                        separator.setSelection(0);
                    }
                    return;
                }
            }

            j();
        }
    };

    private void onImageClicked(ImageItem item) {
        Logger.debug(TAG, "onImageClicked");
        // 隐去所有其它可能的激活状态和焦点
        if (this.focusedIndex >= 0 && this.focusedIndex < this.container.getChildCount()) {
            // Clears focus and hides the keyboard for whatever child focusedIndex names, then
            // forgets the focus.
            this.container.getChildAt(this.focusedIndex).clearFocus();

            InputMethodManager manager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(this.container.getChildAt(this.focusedIndex).getWindowToken(), 0);
        }
        this.focusedIndex = -1;

        // The listener receives the image URL.
        if (this.eventListener != null && item.readText() != null) {
            this.eventListener.onImageSelected(item.readText().toString());
        }
    }

    public void clearViews() {
        // Unlike removeEditorAt, records nothing in removedTexts, leaves margins untouched and
        // keeps focusedIndex.
        while (this.container.getChildCount() > 0) {
            Item item = (Item) this.container.getChildAt(0);
            this.container.removeViewAt(0);
            if (item != null) {
                item.clear();
            }
        }
    }

    /**
     * Image child whose readText is its URL; tapping it reports the URL through onImageClicked.
     */
    class ImageItem extends BaseSimpleDraweeView implements View.OnClickListener, View.OnLongClickListener, ImageLoader.BitmapLoadListener, Item {

        private final String imageUrl;

        private boolean locked = false;

        public ImageItem(Context context, String imageUrl) {
            super(context);
            this.imageUrl = imageUrl;
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = ImageLoader.createHierarchy(getResources(), false, false);
            hierarchy.setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);
            setHierarchy(hierarchy);
            // Width-to-height of 1.5 until the real bitmap size is known.
            setAspectRatio(1.5f);
            setBackgroundColor(Color.TRANSPARENT);
            setOnClickListener(this);
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public CharSequence readText() {
            return imageUrl;
        }

        @Override
        public void clear() {

        }

        @Override
        public void addText(CharSequence text) {

        }

        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "onClick");
            // Taps are forwarded only while locked is false.
            if (!this.locked) {
                onImageClicked(this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        @Override
        public void onBitmapLoaded(Object id, Bitmap bitmap) {
            // Resizes to the bitmap's own proportions, e.g. 800x600 gives 1.33; sizes of zero or
            // less are ignored.
            if (bitmap != null) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();

                if (width <= 0 || height <= 0) {
                    return;
                }

                // The change is posted to the view's message queue rather than applied in the load
                // callback.
                ImageItem.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageItem.this.setAspectRatio((float) width / (float) height);
                    }
                });
            }
        }

        @Override
        public void onLoadFailed(Object id) {
        }
    }

    /**
     * Text child; it reports focus and selection to the outer view and routes the delete key to
     * handleBackspace.
     */
    class TextEditor extends EditText implements TextWatcher, Item {

        /**
         * Starts true so the first afterTextChanged, the initial setText from createEditor, does
         * not mark the content changed.
         */
        private boolean ignoreChange = true;

        public TextEditor(Context context) {
            super(context);
            this.addTextChangedListener(this);


            // In read-only mode the editor cannot take focus by key or touch.
            if (!editable) {
                setFocusable(false);
                setFocusableInTouchMode(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change after the first sets contentChanged.
            if (this.ignoreChange) {
                this.ignoreChange = false;
            }
            else {
                contentChanged = true;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The key is still passed on, so normal deletion runs after handleBackspace.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                handleBackspace();
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public CharSequence readText() {
            return getText();
        }

        @Override
        public void addText(CharSequence text) {
            append(text);
        }

        @Override
        public void clear() {

        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);

            // Every selection move overwrites the outer fields, whichever editor reports it.
            TextImageScrollView.this.selectionStart = selStart;
            TextImageScrollView.this.selectionEnd = selEnd;
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);

            Logger.debug(TAG, "onFocusChanged: " + focused);

            // focusedIndex is set on gaining focus only; losing focus leaves it as it was.
            if (focused) {
                TextImageScrollView.this.focusedIndex = TextImageScrollView.this.container.indexOfChild(this);
            }
        }
    }

    /**
     * Notified with the URL of an image the user taps.
     */
    public interface ContentListener {
        public void onImageSelected(String image);
    }
}
