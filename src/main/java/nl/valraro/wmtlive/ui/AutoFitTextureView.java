/*
 * Sizes a TextureView so it fills its measured area at a chosen width-to-height ratio, growing one
 * side past the available space when needed. setAspectRatio stores the ratio and asks for a new
 * layout, and onMeasure applies it.
 */
package nl.valraro.wmtlive.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    /**
     * Ratio terms are both zero until set; while either is zero, onMeasure keeps the measured size
     * unchanged.
     */
    private int ratioWidth;
    private int ratioHeight;


    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context) {
       this(context, null);
    }

    public final void setAspectRatio(int width, int height) {
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        this.ratioWidth = width;
        this.ratioHeight = height;
        this.requestLayout();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Grows one side so the view covers the whole measured area at the set aspect ratio.
        if(0 == this.ratioWidth || 0 == this.ratioHeight) {
            this.setMeasuredDimension(width, height);
        } else if(width < height * this.ratioWidth / this.ratioHeight) {
            // Example: 1080x1920 available at ratio 4:3 gives 1920*4/3 = 2560, which is wider than
            // 1080, so the view measures 2560x1920; integer division drops fractions.
            this.setMeasuredDimension(height * this.ratioWidth / this.ratioHeight, height);
        } else {
            this.setMeasuredDimension(width, width * this.ratioHeight / this.ratioWidth);
        }
    }
}
