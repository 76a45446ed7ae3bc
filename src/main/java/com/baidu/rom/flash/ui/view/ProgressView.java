/*
 * Draws a filled pie wedge over the image content, inset two pixels from each edge of the view.
 * onDraw recomputes ArcBounds from the current size on every pass, then sweeps progress percent of
 * a circle clockwise from startAngle.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.rom.flash.R;

public class ProgressView extends ImageView {

    private int progress;
    private int arcColor;

    /**
     * 270 puts the start at the top, because Android angles grow clockwise from the 3 o'clock
     * direction.
     */
    private float startAngle = 270f; // 开始角度
    private Paint arcPaint = new Paint();
    private ArcBounds arcBounds;

    public ProgressView(Context context) {
        super(context);

        arcPaint.setAntiAlias(true);
        arcBounds = new ArcBounds();
        arcColor = context.getResources().getColor(R.color.custom_progress_color);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setAntiAlias(true);
        arcBounds = new ArcBounds();
        arcColor = context.getResources().getColor(R.color.custom_progress_color);
    }

    private void drawProgress(Canvas canvas) {
        arcPaint.setColor(arcColor); // 设置圆环的颜色
        RectF rect = new RectF(arcBounds.left, arcBounds.top, arcBounds.right,
                               arcBounds.bottom);

        // Integer math: progress 25 gives 25*360/100 = 90 degrees, a quarter circle. Values
        // outside 0 to 100 are passed through unclamped.
        int userAngle = progress * 360 / 100; // 获取当前角度
        // With useCenter true the arc is closed to the centre, which gives a filled wedge.
        canvas.drawArc(rect, startAngle, userAngle, true, arcPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        arcBounds.top = 2.0f;
        arcBounds.left = 2.0f;
        arcBounds.bottom = getHeight() - 2;
        arcBounds.right = getWidth() - 2;
        drawProgress(canvas);
    }

    /**
     * Only stores the value; the new arc appears on the next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public void setArcColor(int color) {
        arcColor = color;
    }
}
