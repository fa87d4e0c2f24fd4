/*
 * Shows a new heading by setting the text fully transparent and fading it in over 300 ms.
 */
package com.pelnotra.online.offline.bestquality.views.HTextViewOverriden;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Heading text view that fades in each new heading.
 */
public class HTextView extends TextView {

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        setText(text);
        setAlpha(0f);
        animate().alpha(1f).setDuration(300).start();
    }
}
