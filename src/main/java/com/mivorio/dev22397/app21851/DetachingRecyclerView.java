/*
 * Subclasses RecyclerView so that leaving the window also removes its adapter, and it adds nothing
 * else; the three constructors only pass their arguments to the superclass.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DetachingRecyclerView(Context context,
                                 AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Swapping in a null adapter with true removes and recycles the current item views, so the
        // old adapter is not left attached.
        swapAdapter(null, true);
    }
}
