/*
 * Draws a rectangle outline from the left, top, right and bottom fields with a blue, 4-pixel,
 * anti-aliased paint, but only while visible is true.
 */
package nl.valraro.wmtlive.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ShapeView extends View {
    public ShapeView(Context context) {
        super(context);
        // Field initializers run before this call, so paint already exists even though it is
        // declared further down.
        initPaint();
    }

    public ShapeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public ShapeView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context,
              attributeSet,
              defStyle);
        initPaint();
    }

    private float top;
    private float right;
    private float bottom;
    private float left;

    private boolean visible;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Handler handler = new Handler();

    private void initPaint() {
        paint.setColor(Color.BLUE);
        // Stroke width is in pixels and is split evenly across each line's path.
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (visible) {
            // Four separate lines draw only the edges, clockwise from top-left; for example, left
            // 10, top 20, right 110 and bottom 70 give a 100 by 50 outline.
            canvas.drawLine(left, top, right, top, paint);
            canvas.drawLine(right, top, right, bottom, paint);
            canvas.drawLine(right, bottom, left, bottom, paint);
            canvas.drawLine(left, bottom, left, top, paint);
        }
    }
}
