/*
 * A RelativeLayout that sends a broadcast with a fixed action each time its size changes.
 */
package com.calvalia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VideoSurfaceLayout extends RelativeLayout {

    /**
     * Kept so that onSizeChanged can send the broadcast.
     */
    private Context context;

    public VideoSurfaceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public VideoSurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VideoSurfaceLayout(Context context) {
        super(context);
        this.context = context;
    }

    // Broadcasts that the layout size has changed.
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The intent carries only the action and no sizes, so receivers must read the new
        // dimensions themselves.
        Intent intent = new Intent();
        intent.setAction("com.calvalia.android.intent.action.SURFACE_LAYOUT_SIZE_IS_CHANGED");
        context.sendBroadcast(intent);
    }

}
