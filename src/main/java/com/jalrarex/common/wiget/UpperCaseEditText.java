/*
 * An EditText whose setAllCaps also installs a display-only transformation that shows the text
 * upper-cased, or clears the transformation when turned off. The stored text is left as typed, and
 * the transformation ignores focus changes.
 */
package com.jalrarex.common.wiget;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class UpperCaseEditText extends EditText {
    final TransformationMethod transformationMethod = new TransformationMethod() {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // A null source stays null. toUpperCase uses the default locale.
            return source != null ? source.toString().toUpperCase() : null;
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    };

    public UpperCaseEditText(Context context) {
        super(context);
    }

    public UpperCaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public UpperCaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        if (allCaps) {
            setTransformationMethod(transformationMethod);
        } else {
            // Passing null removes any transformation method, including one set elsewhere.
            setTransformationMethod(null);
        }
    }
}
