/*
 * A VideoView whose measured size is the width and height last passed to setDimensions, whatever
 * the parent's measure specs are; until that call both are 0.
 */
package com.lorrovio.bac;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

    private int mForceHeight = 0;
    private int mForceWidth = 0;

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setDimensions(int w, int h) {
        this.mForceHeight = h;
        this.mForceWidth = w;
    }


    /**
     * Does not call super, so neither the video's aspect ratio nor the parent's constraints affect
     * the size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("@@@@", "onMeasure");
        setMeasuredDimension(mForceWidth, mForceHeight);
    }
}
