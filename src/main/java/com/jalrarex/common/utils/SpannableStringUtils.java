/*
 * Builds styled text for TextViews by attaching Android spans to a SpannableString over start to
 * start + length, each exclusive at both ends so text typed at its edges does not take the style.
 * The static helpers attach one span each. SpannableStyle chains several setStyle calls on the one
 * SpannableString that createSpan makes, then apply sets it and, when a span object was added,
 * turns on link movement.
 */
package com.jalrarex.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/**
 * Styled text. Ranges are given as start and length.
 * Style codes: {@link #STYLE_COLOR} (value is a colour), {@link #STYLE_TYPEFACE} (value is a
 * Typeface style such as Typeface.BOLD), {@link #STYLE_SPAN} (a span object, e.g. a ClickableSpan).
 */
public class SpannableStringUtils {

    /**
     * Style codes read by setStyle; any other code adds no span.
     */
    public static final int STYLE_COLOR = 2;
    public static final int STYLE_TYPEFACE = 3;
    public static final int STYLE_SPAN = 7;

    public static void setText(TextView textView, CharSequence text, int style, int value, int start, int length) {
        // createSpan must come first, since setStyle writes into the SpannableString it makes.
        new SpannableStyle().createSpan(text).setStyle(style, value, start, length).apply(textView);
    }

    public static void setUnderlineSpan(TextView textView, CharSequence text, int start, int length) {
        SpannableString span = new SpannableString(text);
        // A start + length past the text's end makes setSpan throw an IndexOutOfBoundsException.
        span.setSpan(new UnderlineSpan(), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    public static SpannableString getColorSpannable(CharSequence text, int color, int start, int length) {
        return withSpan(text, new ForegroundColorSpan(color), start, length);
    }

    public static SpannableString getStyleSpannable(CharSequence text, int typefaceStyle, int start, int length) {
        return withSpan(text, new StyleSpan(typefaceStyle), start, length);
    }

    /**
     * size is in pixels.
     */
    public static SpannableString getTextSizeSpannable(CharSequence text, int size, int start, int length) {
        return withSpan(text, new AbsoluteSizeSpan(size), start, length);
    }

    private static SpannableString withSpan(CharSequence text, Object span, int start, int length) {
        // An existing SpannableString is styled in place and returned, so spans from earlier calls
        // stay; other text is copied into a new one.
        SpannableString result = text instanceof SpannableString ? (SpannableString) text : new SpannableString(text);
        result.setSpan(span, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Builds one text with several styled ranges, then sets it on a TextView.
     */
    public static class SpannableStyle {
        private SpannableString span;
        /**
         * Set once a STYLE_SPAN style is added; apply reads it to turn on link movement.
         */
        private boolean clickable;

        public SpannableStyle createSpan(CharSequence text) {
            span = new SpannableString(text);
            return this;
        }

        public SpannableStyle setStyle(int style, int value, int start, int length) {
            return setStyle(style, value, start, length, null);
        }

        public SpannableStyle setStyle(int style, int value, int start, int length, Object what) {
            Object s = null;
            if (style == STYLE_COLOR) {
                s = new ForegroundColorSpan(value);
            } else if (style == STYLE_TYPEFACE) {
                s = new StyleSpan(value);
            } else if (style == STYLE_SPAN) {
                // what may be null, in which case no span is set but clickable is still turned on.
                s = what;
                clickable = true;
            }
            if (s != null) {
                span.setSpan(s, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return this;
        }

        /**
         * A text with a span object gets link movement, so its ClickableSpans receive taps.
         */
        public void apply(TextView textView) {
            textView.setText(span);
            if (clickable) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
