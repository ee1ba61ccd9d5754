package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused so that a marquee keeps scrolling.
 */
public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return true, to fool the TextView into thinking it's always focused, and perform marquee.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Only passes focus gains on to the superclass; focus losses are ignored.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Combined with isFocused always returning true, the view never sees itself lose focus.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Only passes window focus gains on to the superclass; window focus losses are ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Window focus gains still reach TextView, so its own handling on regaining focus still
        // runs.
        if (hasWindowFocus)
            super.onWindowFocusChanged(hasWindowFocus);
    }
}
