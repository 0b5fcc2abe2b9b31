/*
 * Sets text size, line spacing and max lines on a TextView from the device type and the text
 * length. Tablets always get 18sp, whatever the length.
 */
package com.instabug.survey.helpers;

import android.util.TypedValue;
import android.widget.TextView;

import com.instabug.library.internal.device.InstabugDeviceProperties;

public class TextSizeAdjuster {

    /**
     *
     * Adjusts text's size corresponding to character's count value.
     * Also adjusts line spacing and allowed {@link TextView#setMaxLines(int)}.
     *
     * @param textView object that will be adjusted.
     */
    public static void adjustTextSize(TextView textView) {
        if (InstabugDeviceProperties.isTablet(textView.getContext())) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setLineSpacing(1, 1.2f);
            textView.setMaxLines(4);
        } else if (textView.getText().toString().length() > 150) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setLineSpacing(1, 1.1f);
            textView.setMaxLines(5);
        } else if (textView.getText().toString().length() > 100) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLineSpacing(1, 1.2f);
            textView.setMaxLines(4);
        } else if (textView.getText().toString().length() < 150) {
            // Short text is adjusted only after layout, since getLineCount is only meaningful once
            // the view has been laid out; a single line keeps its current size.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // Three or more lines shrink to 16sp and two lines to 17sp, both capped at 2
                    // lines.
                    if (textView.getLineCount() > 2) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        textView.setLineSpacing(1, 1.1f);
                        textView.setMaxLines(2);
                    } else if (textView.getLineCount() > 1) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        textView.setLineSpacing(1, 1.1f);
                        textView.setMaxLines(2);
                    }
                }
            });
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setLineSpacing(1, 1.2f);
            textView.setMaxLines(4);
        }
    }
}
