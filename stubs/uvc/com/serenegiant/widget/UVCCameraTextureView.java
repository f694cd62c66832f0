/*
 * Stand-in for the USB (UVC) camera library, which is not on any registry. UVCCameraTextureView
 * is a plain TextureView (inflatable from XML) that keeps the aspect ratio it is given when
 * measured. getSurfaceTexture() is TextureView's own: null until the view has a texture (under
 * Robolectric a test sets one with setSurfaceTexture(new SurfaceTexture(0))).
 */
package com.serenegiant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
    private int ratioWidth;
    private int ratioHeight;

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    /** Nothing to do: the texture follows the view's own lifecycle. */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (ratioWidth > 0 && width > 0 && height > 0) {
            if ((long) width * ratioHeight > (long) height * ratioWidth) {
                width = height * ratioWidth / ratioHeight;
            } else {
                height = width * ratioHeight / ratioWidth;
            }
            setMeasuredDimension(width, height);
        }
    }
}
